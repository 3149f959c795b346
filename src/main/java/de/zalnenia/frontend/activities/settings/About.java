/*
 * Builds a settings dialog that shows legal text, the device's accumulated distance and duration,
 * and a button that opens debug options. onCreateView inflates the layout into the view field and
 * concatenates string resources into the legal text. It also reads totals from DeviceStatsHelper
 * and converts the duration from minutes into hours and minutes. Taps on the duration text store
 * the tap time in lastTouchTime and post resetCounterRunnable on a lazily created Handler, delayed
 * by MAX_TOUCH_INTERVAL. The debug button adds a DebugOptionsFragment into the container that
 * holds this dialog's view, relying on the overridden getView, and onResume reports a screen view
 * through EventLogger.
 */
package de.zalnenia.frontend.activities.settings;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import de.zalnenia.R;
import de.zalnenia.backend.logging.DeviceStatsHelper;
import de.zalnenia.backend.logging.EventLogger;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.activities.ErgoDialogFragment;

import timber.log.Timber;

/**
 * Dialog to display legal information about the app and the total usage statistics
 */
public class About extends ErgoDialogFragment {
   /**
    * Inflated root, kept so getView and openDebugOptionsFragment can use it; it is null until
    * onCreateView runs.
    */
   private View view;
    //This is the max interval between two touches on the duration view.

    private static final long MAX_TOUCH_INTERVAL = 2000;

    //time in MS of the previous touch.
    long lastTouchTime;

    //Handler for the touch countdown task
    Handler mTaskHandler;

    //Runnable for the touch countdown task.
    final Runnable resetCounterRunnable = new Runnable() {
        @Override
        public void run() {
            if (lastTouchTime + MAX_TOUCH_INTERVAL < System.currentTimeMillis());
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.settings_about, container, false);
        // Prevent touches outside the UI to be executed
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.dialogBackground);
        // A no-op listener makes the background consume clicks, so taps on it do not reach views
        // beneath the dialog.
        layout.setOnClickListener(new ErgoOnClickListener() {
            @Override
            public void onClickEvent(View v) {
              // Do nothing
            }
        });

        Button debugOptionsBtn = view.findViewById(R.id.debug_options_btn);
        debugOptionsBtn.setOnClickListener(new ErgoOnClickListener("debug_option_button") {
            @Override
            public void onClickEvent(View v) {
                openDebugOptionsFragment();
            }
        });

        TextView legalRightsTv = view.findViewById(R.id.legal_rights_text_view);
        StringBuilder legalRights = new StringBuilder();
        legalRights.append(getString(R.string.about_company_name));
        legalRights.append("\n\n");
        legalRights.append(getString(R.string.about_company_adress));
        legalRights.append("\n\n");
        legalRights.append(getString(R.string.business_executives));
        legalRights.append(": ");
        legalRights.append(getString(R.string.about_company_business_executives));
        legalRights.append("\n\n\n");
        legalRights.append(getString(R.string.photo_rights));
        legalRights.append(":\n\n");
        // Each image-credit entry gets its own paragraph; an empty array leaves the text ending
        // right after the photo-rights heading.
        for (String element : getResources().getStringArray(R.array.legal_rights_images)) {
            legalRights.append(element);
            legalRights.append("\n\n");
        }
        legalRightsTv.setText(legalRights.toString());

        int distance = DeviceStatsHelper.getDistance();
        /* duration is in minutes */
        float duration = DeviceStatsHelper.getDuration();
        TextView distanceTv = view.findViewById(R.id.total_distance_text_view);
        TextView durationTV = view.findViewById(R.id.total_duration_text_view);
        // Duration arrives in minutes, so dividing by 60 gives hours: 135 minutes gives 2.25,
        // which shows as 2 hours and 0.25 × 60 = 15 minutes. Math.abs turns a negative total into
        // its positive value, and the int cast drops fractional minutes.
        float absDuration = Math.abs(duration / 60);
        int durationHours = (int) Math.floor(absDuration);
        int durationMinutes = (int) (Math.max(0, absDuration - durationHours) * 60);
        // Distance is divided by 1000 as a float, so 12345 becomes 12.345 before the string
        // resource formats it.
        distanceTv.setText(getString(R.string.about_distance, distance / 1000f));
        durationTV.setText(getString(R.string.about_time, durationHours, durationMinutes));
        durationTV.setOnClickListener(new ErgoOnClickListener("total_time_view") {
            @Override
            public void onClickEvent(View view) {
                long currentTimeMillis = System.currentTimeMillis();
                lastTouchTime = currentTimeMillis;
                //Create handler if it does not exist.
                if (mTaskHandler == null) {
                    // Handler() binds to the looper of the thread running the click, which is the
                    // main thread, and it is reused for later taps.
                    mTaskHandler = new Handler();
                }
                // Every tap posts another delayed run and earlier posts are not removed, so
                // several quick taps queue several runs.
                mTaskHandler.postDelayed(resetCounterRunnable, MAX_TOUCH_INTERVAL);
            }
        });

        return view;
    }

    /**
     * Opens the fragment with the debug options
     */
    void openDebugOptionsFragment() {
        try {
            DebugOptionsFragment fragment = new DebugOptionsFragment();
            // getFragmentManager returns null when the dialog is not attached; in that case only
            // an error is logged.
            if (getFragmentManager() != null) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                // The debug fragment goes into the parent of this dialog's view, using that
                // parent's id as the container, and addToBackStack lets Back remove it again. A
                // missing parent, or a parent that is not a ViewGroup, throws, and the catch below
                // logs it.
                ft.add(((ViewGroup) getView().getParent()).getId(), fragment, "DEBUG_OPTIONS_FRAGMENT").addToBackStack(null).commit();
            } else {
                Timber.e("No fragment manager can be loaded ! ");
            }
        } catch (Exception e) {
            // Any failure while opening is logged at debug level and otherwise ignored.
            Timber.d(Log.getStackTraceString(e));
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped when detached; screen_class is "Activity" here, while AboutFragment sends
        // "Fragment".
        if (getContext() != null) {
            Bundle screenbundle = new Bundle();
            screenbundle.putString("screen_class", "Activity");
            screenbundle.putString("screen_name", "About");
            EventLogger.logCustomEvent(getContext(), "screen_view", screenbundle);

        }
    }

    /**
     * Returns the field instead of the base class's view, so it is non-null as soon as
     * onCreateView has run.
     */
    @Override
    public View getView() {
        return view;
    }
}
