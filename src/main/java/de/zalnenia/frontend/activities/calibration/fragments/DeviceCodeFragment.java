/*
 * The code runs through onCodeEntered: a simulator key pairs after a fixed delay, and any other
 * code must pass isValidCode. Next come the runtime permissions, whose request is answered through
 * onRequestPermissionsResult, and then startPairing, which starts BluetoothPairService. From there
 * mResultPoller polls on the main thread every 500 ms until the service reports a result.
 * mSearching blocks a second start while a search runs, and onDestroyView stops the polling. A
 * found board gets its MAC address passed to the connecting controller, and the host is told the
 * step is complete.
 */
package de.zalnenia.frontend.activities.calibration.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.hardware.bluetooth.BluetoothPairService;
import de.zalnenia.backend.hardware.controllers.HardwareControllerConnecting;
import de.zalnenia.backend.hardware.simulation.Simulator;
import de.zalnenia.databinding.FragmentDeviceCodeBinding;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.activities.calibration.InitState;

import timber.log.Timber;

/**
 * Pairing step: the user enters the 4-character code of the board. The code names the board's
 * Bluetooth name and PIN ({@link BluetoothPairService#isValidCode}); {@link BluetoothPairService}
 * searches and bonds it. A simulator key pairs the simulated board instead.
 */
public class DeviceCodeFragment extends StartFragment {

	/** CalibrationActivity forwards permission results of this request code. */
	public static final int PERMISSION_REQUEST_CODE = 100;
	private static final long POLL_INTERVAL = 500L;

	private FragmentDeviceCodeBinding binding;
	/**
	 * Kept so that pairing can begin with this code once the permission result arrives.
	 */
	private String mPendingCode;
	private boolean mSearching = false;

	private final Runnable mResultPoller = new Runnable() {
		@Override
		public void run() {
			Context context = getContext();
			// Polling stops once the fragment is detached or the search has ended, for example
			// after onDestroyView.
			if (context == null || !mSearching) return;
			Intent result = BluetoothPairService.parseIntentIfDeviceWasFound(context);
			// A null result means the service has not reported yet, so the poller posts itself
			// again 500 ms later.
			if (result == null) {
				mUIHandler.postDelayed(this, POLL_INTERVAL);
			} else if (result.getBooleanExtra(BluetoothPairService.ACTION_ERGO_NOT_FOUND, false)) {
				onDeviceNotFound();
			} else {
				onDeviceFound(result.getStringExtra(BluetoothPairService.KEY_LAST_DEVICE),
						result.getStringExtra(BluetoothPairService.KEY_EXTRA_ERGO_ID));
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		binding = FragmentDeviceCodeBinding.inflate(inflater, container, false);
		binding.progressBar.setVisibility(View.INVISIBLE);
		binding.okButton.setOnClickListener(new ErgoOnClickListener("device-code-ok") {
			@Override
			public void onClickEvent(View v) {
				hideKeyboard();
				// Surrounding spaces are trimmed before the code is checked.
				onCodeEntered(binding.codeInput.getText().toString().trim());
			}
		});
		binding.hideKeyboard.setOnClickListener(new ErgoOnClickListener("device-code-hide-keyboard") {
			@Override
			public void onClickEvent(View v) {
				hideKeyboard();
			}
		});
		binding.helpButton.setOnClickListener(new ErgoOnClickListener("device-code-help") {
			@Override
			public void onClickEvent(View v) {
				new DeviceCodeHelpFragment().show(getChildFragmentManager(), "device-code-help");
			}
		});
		return binding.getRoot();
	}

	void onCodeEntered(String code) {
		// Input is ignored while a search runs, so the service is never started twice.
		if (mSearching) return;
		if (Simulator.isSimulationKey(code)) {
			Timber.i("Simulator key entered, pairing the simulated board");
			setSearching(true);
			// After PAIRING_SIMULATION_TIME, the simulated pairing result is created and the
			// poller runs at once. If it finds nothing, it keeps polling at the normal interval.
			mUIHandler.postDelayed(() -> {
				Simulator.createPairedIntent(code);
				mResultPoller.run();
			}, Simulator.PAIRING_SIMULATION_TIME);
			return;
		}
		if (!BluetoothPairService.isValidCode(code)) {
			binding.codeInput.setError(getString(R.string.device_code_invalid));
			return;
		}
		mPendingCode = code;
		String[] missing = missingPermissions();
		if (missing.length > 0) {
			// the host forwards the result (CalibrationActivity.onRequestPermissionsResult)
			ActivityCompat.requestPermissions(requireActivity(), missing, PERMISSION_REQUEST_CODE);
		} else {
			startPairing(code);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Other request codes are ignored, as are results that arrive when no code is waiting.
		if (requestCode != PERMISSION_REQUEST_CODE || mPendingCode == null) return;
		// Permissions are checked again instead of reading grantResults, so pairing starts only
		// when every required permission is really granted.
		if (missingPermissions().length == 0) {
			startPairing(mPendingCode);
		} else {
			Timber.w("Bluetooth permissions denied, cannot pair");
			binding.codeInput.setError(getString(R.string.device_code_not_found));
		}
	}

	private String[] missingPermissions() {
		List<String> required = new ArrayList<>();
		required.add(Manifest.permission.ACCESS_COARSE_LOCATION);
		required.add(Manifest.permission.ACCESS_FINE_LOCATION);
		// Location is always required, and the Bluetooth scan and connect permissions are added on
		// Android 12 (API level S) and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			required.add(Manifest.permission.BLUETOOTH_SCAN);
			required.add(Manifest.permission.BLUETOOTH_CONNECT);
		}
		List<String> missing = new ArrayList<>();
		for (String permission : required) {
			if (ContextCompat.checkSelfPermission(requireContext(), permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		return missing.toArray(new String[0]);
	}

	private void startPairing(String code) {
		Timber.i("Starting board pairing");
		setSearching(true);
		Intent intent = new Intent(requireContext(), BluetoothPairService.class);
		intent.putExtra(BluetoothPairService.KEY_EXTRA_ERGO_ID, code);
		requireContext().startService(intent);
		// The first poll runs one interval after the service has started.
		mUIHandler.postDelayed(mResultPoller, POLL_INTERVAL);
	}

	private void onDeviceFound(String mac, String ergoId) {
		Timber.i("Board found: %s", mac);
		setSearching(false);
		if (ErgoApplication.getHardware() != null) {
			HardwareControllerConnecting controller = ErgoApplication.getHardware().getBackgroundThread().getConnectingController();
			// The MAC address is set only when the controller has none (null or empty), so an
			// address that is already set is kept.
			if (controller != null && (controller.getMacAddress() == null || controller.getMacAddress().equals(""))) {
				controller.setMacAdress(mac);
			}
		}
		// The ergo ID is stored here only for a simulation key.
		if (Simulator.isSimulationKey(ergoId)) {
			ErgoApplication.setErgoID(requireContext().getApplicationContext(), ergoId);
		}
		if (mCallback != null) {
			mCallback.onStepCompletion(true, InitState.QueryingKeyCodeForDeviceBonding);
		}
	}

	private void onDeviceNotFound() {
		Timber.w("Board not found");
		setSearching(false);
		// The view may have been destroyed by the time the result arrives, so the error is shown
		// only when the binding still exists.
		if (binding != null) {
			binding.codeInput.setError(getString(R.string.device_code_not_found));
		}
	}

	private void setSearching(boolean searching) {
		mSearching = searching;
		if (binding != null) {
			binding.progressBar.setVisibility(searching ? View.VISIBLE : View.INVISIBLE);
			binding.okButton.setEnabled(!searching);
			binding.codeInput.setEnabled(!searching);
		}
	}

	private void hideKeyboard() {
		if (binding == null) return;
		InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(binding.codeInput.getWindowToken(), 0);
		}
	}

	@Override
	public void onDestroyView() {
		// With mSearching cleared, even a poll that is already queued returns at once, and
		// removeCallbacks drops the pending one.
		mSearching = false;
		mUIHandler.removeCallbacks(mResultPoller);
		binding = null;
		super.onDestroyView();
	}
}
