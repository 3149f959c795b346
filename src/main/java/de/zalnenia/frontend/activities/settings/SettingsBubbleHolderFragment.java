package de.zalnenia.frontend.activities.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import de.zalnenia.R;
import de.zalnenia.frontend.custumviews.Bubble;
import de.zalnenia.frontend.custumviews.MultiLineBubbleTable;

import java.util.ArrayList;

/**
 * Holds setting bubbles. Bubbles added before the view exists are buffered and replayed in
 * onCreateView.
 */
public class SettingsBubbleHolderFragment extends Fragment {

    private ViewGroup rootView;

    /**
     * Holds only bubbles added while rootView is null. The list is never cleared, so each new view
     * replays them.
     */
    private final ArrayList<Bubble> bubbleList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.settings_frag1, container, false);
        MultiLineBubbleTable multiBubbleTable = rootView.findViewById(R.id.multiLineBubbleTable1);
        for (int i = 0; i < bubbleList.size(); i++) {
            multiBubbleTable.addBubble(bubbleList.get(i));
        }
        init();
        return rootView;
    }

    public void setHost1() {
        init();
    }

    /**
     * With a live view the bubble goes straight to the table and is not added to bubbleList.
     */
    public void addSettingBubble(Bubble mDependenciesBubble) {

        if (rootView != null) {
            MultiLineBubbleTable multiBubbleTable = rootView.findViewById(R.id.multiLineBubbleTable1);
            multiBubbleTable.addBubble(mDependenciesBubble);
        } else {
            bubbleList.add(mDependenciesBubble);
        }
    }

    /**
     * Removing from the list first keeps the bubble from being replayed. The table is then rebuilt
     * only from bubbleList, so directly added bubbles are not restored.
     */
    public void removeBubble(Bubble mDependenciesBubble) {

        if (bubbleList != null) {
            bubbleList.remove(mDependenciesBubble);
        }
        if (rootView == null) {
            return;
        }
        MultiLineBubbleTable multiBubbleTable = rootView.findViewById(R.id.multiLineBubbleTable1);
        multiBubbleTable.deleteAllBubbles();
        for (int i = 0; i < bubbleList.size(); i++) {
            multiBubbleTable.addBubble(bubbleList.get(i));
        }
        multiBubbleTable.invalidate();
    }

    private void init() {

    }
}
