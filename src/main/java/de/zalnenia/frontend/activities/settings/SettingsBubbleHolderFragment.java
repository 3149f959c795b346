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
     * Holds every added bubble until it is removed. The list is never cleared, so each new view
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
     * The bubble is always added to bubbleList; with a live view it also goes straight to the table.
     */
    public void addSettingBubble(Bubble mDependenciesBubble) {

        bubbleList.add(mDependenciesBubble);
        if (rootView != null) {
            MultiLineBubbleTable multiBubbleTable = rootView.findViewById(R.id.multiLineBubbleTable1);
            multiBubbleTable.addBubble(mDependenciesBubble);
        }
    }

    /**
     * Removing from the list first keeps the bubble from being replayed. The table is then rebuilt
     * from bubbleList, which holds every remaining bubble.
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
