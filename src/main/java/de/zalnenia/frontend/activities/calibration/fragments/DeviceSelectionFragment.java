/*
 * Lets the user pick one of three device models, stores the choice through
 * ErgoApplication.setDeviceType and reports the DeviceSelection step to mCallback. When there is
 * no valid ID but stored factory data exists, onResume skips the manual choice. It shows a loading
 * text, disables the buttons and, two seconds later, applies the stored model itself. The view
 * references are set in onCreateView and cleared in onDestroyView, so code that touches them must
 * run in between.
 */
package de.zalnenia.frontend.activities.calibration.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.hardware.config.device.DeviceModel;
import de.zalnenia.backend.logging.EventLogger;
import de.zalnenia.backend.logging.persistence.LocalErgoIDStorage;
import de.zalnenia.backend.tools.LogCatcher;
import de.zalnenia.frontend.activities.calibration.InitState;

import timber.log.Timber;

public class DeviceSelectionFragment extends StartFragment implements View.OnClickListener {
	private TextView mHeader;
	/**
	 * Assigned in onCreateView and nulled in onDestroyView. This fragment is the click listener of
	 * all three, and onClick tells them apart by view id.
	 */
	ImageButton eightButton, eightProButton, eightPro2019Button;

	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}


	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View v = inflater.inflate(R.layout.fragment_ergo_device_selection, container, false);


		eightButton = (ImageButton) v.findViewById(R.id.ibEight);
		eightProButton = (ImageButton) v.findViewById(R.id.ibEightPro);
		eightPro2019Button = v.findViewById(R.id.ibEightPro2019);

		eightButton.setOnClickListener(this);
		eightProButton.setOnClickListener(this);
		eightPro2019Button.setOnClickListener(this);

		mHeader = v.findViewById(R.id.description_text_selector);

		return v;
	}
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();

		EventLogger.setCurrentScreen(this.getActivity(), "Device_Selection", null);

		// With a valid ID nothing is changed, so the buttons stay enabled and the user chooses by
		// hand.
		if(ErgoApplication.hasValidErgoID()) {
			Timber.i("No factory data present. Displaying UI");
		} else {
			final LocalErgoIDStorage.ErgoIDJsonDTO factoryData = LocalErgoIDStorage.getErgoData();
			if(factoryData == null) {
				Timber.i("No factory data found");
			} else {
				mHeader.setText(R.string.factory_settings_loading);
				disableClickables();
				// Runs 2000 ms later on the UI handler. The stored deviceOrdinal indexes
				// DeviceModel.values(), so it must match the enum's declaration order, or the
				// lookup throws ArrayIndexOutOfBoundsException.
				mUIHandler.postDelayed(() -> {
					// Restore the device model from the stored factory data
					ErgoApplication.setDeviceType(DeviceModel.values()[factoryData.deviceOrdinal]);
					mCallback.onStepCompletion(true, InitState.DeviceSelection);
				}, 2000);
			}
		}
	}

	private void enableClickables() {
		eightButton.setEnabled(true);
		eightProButton.setEnabled(true);
		eightPro2019Button.setEnabled(true);
	}

	private void disableClickables() {
		eightButton.setEnabled(false);
		eightProButton.setEnabled(false);
		eightPro2019Button.setEnabled(false);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
			// Only EIGHT reports the step with true. Both pro models report false.
			case R.id.ibEight:
				LogCatcher.dropBreadCrump(LogCatcher.BreadCrump.CLICK,"ergoSelecetion","eight",0);
				ErgoApplication.setDeviceType(DeviceModel.EIGHT);
				mCallback.onStepCompletion(true, InitState.DeviceSelection);
				break;
			case R.id.ibEightPro:
				LogCatcher.dropBreadCrump(LogCatcher.BreadCrump.CLICK,"ergoSelecetion","eightPro",0);
				ErgoApplication.setDeviceType(DeviceModel.EIGHT_PRO);
				mCallback.onStepCompletion(false, InitState.DeviceSelection);
				break;
			case R.id.ibEightPro2019:
				LogCatcher.dropBreadCrump(LogCatcher.BreadCrump.CLICK,"ergoSelecetion","eightPro2019",0);
				ErgoApplication.setDeviceType(DeviceModel.EIGHT_PRO_2019);
				mCallback.onStepCompletion(false, InitState.DeviceSelection);
				break;
		}

	}

	/**
	 * Releases the view references so they can be garbage collected.
	 */
	@Override
	public void onDestroyView() {
		mHeader = null;
		eightButton = null;
		eightProButton = null;
		eightPro2019Button = null;
		super.onDestroyView();
	}

	public void setInitializingMessage() {
		// mHeader is null before onCreateView and after onDestroyView, so a call outside the
		// view's lifetime does nothing.
		if (mHeader != null) {
			mHeader.setText(R.string.initializing_v5_ergo);
		}
	}
}
