/*
 * Shows the same legal text and usage totals as About, but as a plain Fragment inside
 * MainSettingsActivity, with the ergo ID and a privacy policy button added. Both buttons delegate
 * to the host by casting getActivity() to MainSettingsActivity, so this fragment works only when
 * hosted there. onCreateView fills every text once and nothing in this class refreshes the values
 * afterwards. onResume logs a screen view.
 */
package de.zalnenia.frontend.activities.settings;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.logging.DeviceStatsHelper;
import de.zalnenia.backend.logging.EventLogger;
import de.zalnenia.frontend.ErgoOnClickListener;

import timber.log.Timber;

/**
 * Fragment to display legal information about the app, the ID and the total usage statistics
 */
public class AboutFragment extends Fragment {
   private static final String TAG = "AboutFragment";
   /**
    * Inflated root, returned by the getView override.
    */
   private View view;

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.settings_about, container, false);
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.dialogBackground);

        Button debugOptionsBtn = view.findViewById(R.id.debug_options_btn);
        debugOptionsBtn.setOnClickListener(new ErgoOnClickListener("debug-option-about-fragment-click") {
            @Override
            public void onClickEvent(View v) {
                openDebugOptionsFragment();
            }
        });
        // bringToFront moves the button to the end of its parent's child order, so it draws above
        // overlapping siblings; the privacy button below gets the same treatment.
        debugOptionsBtn.bringToFront();

        Button privacyPolicyBtn = view.findViewById(R.id.privacy_policy_btn);
        privacyPolicyBtn.setOnClickListener(new ErgoOnClickListener("privacy-policy-button-about-fragment") {
            @Override
            public void onClickEvent(View v) {
                // The activity is null while detached. A host that is not a MainSettingsActivity
                // would throw a ClassCastException here, and nothing catches it.
                if (getActivity() != null) {
                    ((MainSettingsActivity) getActivity()).showPrivacyPolicyFragment();
                }
            }
        });
        privacyPolicyBtn.bringToFront();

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
        for (String element : getResources().getStringArray(R.array.legal_rights_images)) {
            legalRights.append(element);
            legalRights.append("\n\n");
        }
        legalRightsTv.setText(legalRights.toString());

        int distance = DeviceStatsHelper.getDistance();
        /* duration is in minutes */
        float duration = DeviceStatsHelper.getDuration();
        TextView ergoID = view.findViewById(R.id.ergo_id);
        TextView distanceTv = view.findViewById(R.id.total_distance_text_view);
        TextView durationTV = view.findViewById(R.id.total_duration_text_view);

        // Falls back to a not-set message when no ID exists; getErgoID is read twice, once for the
        // test and once for the value.
        String ergoIdStr = ErgoApplication.getErgoID() != null ? ErgoApplication.getErgoID() : getString(R.string.about_ergoID_not_set);
        ergoID.setText(getString(R.string.about_ergoID, ergoIdStr));
        // The info texts are made non-clickable, unlike About, where the duration text reacts to
        // taps.
        ergoID.setClickable(false);
        float absDuration = Math.abs(duration / 60);
        // Example: 75 minutes gives 1.25 hours, so 1 hour and 15 minutes. absDuration is never
        // negative, so Math.max leaves the result unchanged.
        int durationHours = (int) Math.max(0, Math.floor(absDuration));
        int durationMinutes = (int) (Math.max(0, absDuration - durationHours) * 60);
        // Distance is shown divided by 1000, so 4200 appears as 4.2.
        distanceTv.setText(getString(R.string.about_distance, distance / 1000f));
        distanceTv.setClickable(false);
        durationTV.setText(getString(R.string.about_time, durationHours, durationMinutes));
        durationTV.setClickable(false);

        return view;
    }


    /**
     * Opens the debug options fragment through the settings activity
     */
    void openDebugOptionsFragment() {
        try {
           // A null activity or a host of another type throws here; the catch logs it at debug
           // level and nothing opens.
           MainSettingsActivity activity = (MainSettingsActivity) getActivity();
           activity.showDebugOptionsFragment();
        } catch (Exception e) {
            Timber.d(Log.getStackTraceString(e));
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The event is logged only while a context is available.
        if (getContext() != null) {
            Bundle screenbundle = new Bundle();
            screenbundle.putString("screen_class", "Fragment");
            screenbundle.putString("screen_name", "About");
            EventLogger.logCustomEvent(getContext(), "screen_view", screenbundle);

        }
    }

    /**
     * Returns the stored field, which is non-null once onCreateView has run.
     */
    @Override
    public View getView() {
        return view;
    }
}
