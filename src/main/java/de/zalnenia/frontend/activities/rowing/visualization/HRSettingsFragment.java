/*
 * Shows the heart-rate monitor settings as a dimmed dialog. onCreateView inflates the frame and
 * header and picks the child HeartRateMonitorSettings; onViewCreated attaches that child to the
 * child container. The child calls back through onClose to dismiss the dialog. The header is
 * handed to the child, so both share one title bar.
 */
package de.zalnenia.frontend.activities.rowing.visualization;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import de.zalnenia.R;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.activities.ErgoDialogFragment;
import de.zalnenia.frontend.activities.settings.heartrate.HeartRateMonitorSettings;
import de.zalnenia.frontend.custumviews.NewHeader;

import timber.log.Timber;

public class HRSettingsFragment extends ErgoDialogFragment implements HeartRateMonitorSettings.OnDismissListener {
    private View view;
    private HeartRateMonitorSettings mMainFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.hr_settings_fragment, container, false);
        RelativeLayout background = view.findViewById(R.id.dialogBackground);
        try {
            // Black at alpha 200 of 255 dims what lies behind the dialog; a failure here is
            // ignored so the dialog still opens.
            background.setBackgroundColor(Color.argb(200, 0, 0, 0));
        } catch (Exception e) {
            //ignore
        }
        NewHeader header = view.findViewById(R.id.dialogHeader);
        header.setTitle(getString(R.string.hr_settings));

        header.setCloseBtnOnClickListener(new ErgoOnClickListener() {
            @Override
            public void onClickEvent(View v) {
                HRSettingsFragment.this.dismiss();
            }
        });
        // A child the child fragment manager already holds, as after recreation, is reused so no
        // second copy gets added.
        if (getChildFragmentManager().findFragmentById(R.id.child_fragment_container) instanceof HeartRateMonitorSettings) {
            mMainFragment = (HeartRateMonitorSettings) getChildFragmentManager().findFragmentById(R.id.child_fragment_container);
        } else {
            mMainFragment = new HeartRateMonitorSettings();
            Bundle args = new Bundle();
            args.putBoolean("autoClose", true);
            args.putBoolean("no_background", true);
            mMainFragment.setArguments(args);
        }
        mMainFragment.setHeader(header);
        mMainFragment.setOnDismissListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The child is added here, once the view exists, because its container lives inside the
        // inflated layout; a reused child that is already added is skipped.
        if (!mMainFragment.isAdded()) {
            getChildFragmentManager().beginTransaction().add(R.id.child_fragment_container, mMainFragment).commit();
        }
    }

    @Override
    public void onDestroyView() {
        // Dropping both references lets the view and the child be collected while the fragment
        // object lives on.
        view = null;
        mMainFragment = null;
        super.onDestroyView();
    }

    @Override
    public void onClose() {
        try {
            dismiss();
        } catch (Exception e) {
            Timber.e(e, "Failed to close HRSettingsFragment from internal override");
        }
    }

    @Override
    public View getView() {
        return view;
    }
}
