/*
 * Shows an angle as a rotated pointer image and a one-decimal degree label, with a title taken
 * from the fragment arguments. Callers only store values through postDegrees. The PointerUpdater
 * runnable copies the stored value into the views: onResume posts it on a Handler created on the
 * calling thread, and it re-posts itself every 20 ms. onPause removes every pending callback on
 * that handler, which stops the loop until the next resume.
 */
package de.zalnenia.frontend.tools;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.zalnenia.R;

import java.lang.ref.WeakReference;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link AS5048XFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AS5048XFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Holds the fragment only weakly, so the self-reposting runnable does not keep a discarded
     * fragment reachable.
     */
    private final PointerUpdater uiRunner = new PointerUpdater(this);
    Handler mUiHandler;
    private String mParam1;
    private ImageView pointer;
    private TextView mTitle;
    /**
     * Last posted angle in degrees, read on each tick; Java's % keeps the sign, so posting -370
     * stores -10 and posting 725 stores 5.
     */
    private float mVal = 0.0f;
    private TextView mDegrees;

    public AS5048XFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment AS5048XFragment.
     */
    public static AS5048XFragment newInstance(String param1, String param2) {
        AS5048XFragment fragment = new AS5048XFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Title text from newInstance; stays null when the fragment was created without
            // arguments.
            mParam1 = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.as5048x_fragment, container, false);
        pointer = view.findViewById(R.id.myptr);
        mTitle = view.findViewById(R.id.title);
        mTitle.setText(mParam1);
        mDegrees = view.findViewById(R.id.myangle);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mUiHandler == null) {
            mUiHandler = new Handler();
        }

        mUiHandler.post(uiRunner);
    }

    @Override
    public void onPause() {
        super.onPause();
        mUiHandler.removeCallbacksAndMessages(null);
    }

    void updateDegrees() {
        float val = mVal;
        if (pointer != null) {
            pointer.setRotation(val);
        }
        if (mDegrees != null) {

            // Uses the default locale, so the decimal separator may be a comma; 12.34 is shown as
            // 12.3.
            mDegrees.setText(String.format("%.1f", val));
        }
    }

    public void setTitle(String flywheel) {
        if (mTitle != null) {
            mTitle.setText(flywheel);
        }
    }

    /**
     * Only stores the value; the views change on the next updater tick.
     */
    public void postDegrees(float input) {
        mVal = input % 360;
    }

    private static class PointerUpdater implements Runnable {
        private final WeakReference<AS5048XFragment> mThis;

        public PointerUpdater(AS5048XFragment mThis) {
            this.mThis = new WeakReference<AS5048XFragment>(mThis);
        }

        @Override
        public void run() {
            // Once the fragment has been collected, the loop ends here and nothing re-posts it.
            if (mThis != null) {
                if (mThis.get() != null) {
                    mThis.get().updateDegrees();
                    // Schedules the next tick 20 ms later, until onPause clears the handler.
                    mThis.get().mUiHandler.postDelayed(this, 20);
                }
            }
        }
    }
}
