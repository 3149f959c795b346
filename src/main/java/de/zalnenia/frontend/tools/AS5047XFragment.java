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
 * Use the {@link AS5047XFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AS5047XFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * The updater holds this fragment only weakly, so a queued tick never keeps a destroyed
     * fragment alive.
     */
    private final PointerUpdater uiRunner = new PointerUpdater(this);
    Handler mUiHandler;
    private String mParam1;
    private ImageView pointer;
    private TextView mTitle;
    private float mVal = 0.0f;
    private TextView mDegrees;
    /**
     * The last text written to the angle label. It is compared before setText, so the label is
     * touched only when the one-decimal text changes.
     */
    private String mLastRenderedDegrees;

    public AS5047XFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment AS5047XFragment.
     */
    public static AS5047XFragment newInstance(String param1, String param2) {
        AS5047XFragment fragment = new AS5047XFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.as5047x_fragment, container, false);
        pointer = view.findViewById(R.id.myptr);
        mTitle = view.findViewById(R.id.title);
        mTitle.setText(mParam1);
        mDegrees = view.findViewById(R.id.myangle);
        mLastRenderedDegrees = null;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is created on the first resume, on the thread that calls onResume, and
        // reused on every later resume.
        if (mUiHandler == null) {
            mUiHandler = new Handler();
        }

        // This starts the polling loop. run() posts itself again, so the loop only ends when
        // onPause removes it or the fragment is collected.
        mUiHandler.post(uiRunner);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A null token removes every pending callback on this handler, including the
        // self-reposting updater.
        mUiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Runs on the handler's thread. mVal is read once, so the rotation and the label always show
     * the same value.
     */
    void updateDegrees() {
        float val = mVal;
        if (pointer != null) {
            pointer.setRotation(val);
        }

        if (mDegrees != null) {
            // reduce unneccesary re-formatting
            String formatted = String.format("%.1f", val);
            // For example, 12.34 and 12.31 both format as "12.3", so the second value skips
            // setText. String.format uses the default locale, so the separator may be a comma.
            if (!formatted.equals(mLastRenderedDegrees)) {
                mLastRenderedDegrees = formatted;
                mDegrees.setText(formatted);
            }
        }
    }

    public void setTitle(String flywheel) {
        if (mTitle != null) {
            mTitle.setText(flywheel);
        }
    }

    public void postDegrees(float input) {
        // Java's % keeps the sign of the dividend: 370 gives 10, 720.5 gives 0.5 and -30 stays
        // -30. Results lie between -360 and 360, exclusive.
        mVal = input % 360;
    }

    /**
     * lightweight updater that can be paused / resumed from a LifeCycle event
     */
    private static class PointerUpdater implements Runnable {
        /**
         * update period for when the View is visible and its underlying activity resumed
         */
        private static final int VISIBLE_PERIOD_MS = 20;

        /**
         * update period for when the View is hidden
         */
        private static final int HIDDEN_PERIOD_MS = VISIBLE_PERIOD_MS * 25;

        private final WeakReference<AS5047XFragment> mThis;

        public PointerUpdater(AS5047XFragment mThis) {
            this.mThis = new WeakReference<AS5047XFragment>(mThis);
        }

        @Override
        public void run() {
            AS5047XFragment instance = mThis.get();
            // The fragment was collected, so return without reposting, which ends the loop.
            if (instance == null) {
                return;
            }

            // see if the visibility is toggled on the View -or- the Activity
            // that the view is embedded in
            boolean viewShown = instance.getView() != null && instance.getView().isShown();
            // While hidden, drawing is skipped but polling continues at the slower rate: 20 ms
            // when shown, 20 * 25 = 500 ms when hidden.
            if (viewShown) {
                instance.updateDegrees();
            }

            instance.mUiHandler.postDelayed(this, viewShown ? VISIBLE_PERIOD_MS : HIDDEN_PERIOD_MS);
        }

    }
}
