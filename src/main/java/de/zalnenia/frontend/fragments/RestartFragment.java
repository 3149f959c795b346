/*
 * Dialog offering a restart: the header's close button dismisses it, and the restart button
 * records reboot and screen flags and clears calibration data. It then either asks an updater
 * package to run a system reboot when isEightPro is true, or restarts the app.
 */
package de.zalnenia.frontend.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.persistence.ApplicationLevelStorage;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.activities.ErgoDialogFragment;
import de.zalnenia.frontend.custumviews.DialogHeader;

import timber.log.Timber;

public class RestartFragment extends ErgoDialogFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.restart_fragment, container, false);

		DialogHeader dh = view.findViewById(R.id.dialogHeader1);
		dh.setCloseBtnOnClickListener(new ErgoOnClickListener("close-dialog") {
			@Override
			public void onClickEvent(View view) {
				RestartFragment.this.dismiss();
			}
		});

		((TextView) view.findViewById(R.id.restart_btn)).setOnClickListener(new ErgoOnClickListener("restart") {
			@Override
			public void onClickEvent(View view) {
				// Without the application instance the handler does nothing, since every later
				// step depends on it.
				if(ErgoApplication.getInstance() ==null) {
					return;
				}
				// These flags are stored before any restart begins, so they are already set when
				// it starts.
				ApplicationLevelStorage.setRebooted(true);
				ApplicationLevelStorage.wasScreenOff(
						!ErgoApplication.getInstance().isScreenOn());
				ErgoApplication.clearCalibrationData("Nightly restart",false);
				if(ErgoApplication.isEightPro()) {
					// for the eight pro, we do a system restart instead
					try {
						Timber.d("trying to reboot now");
						// getLaunchIntentForPackage returns null when that package is not
						// installed, so putExtra then throws and the catch falls back to an app
						// restart.
						Intent intent =
								ErgoApplication.getInstance().getPackageManager()
										.getLaunchIntentForPackage("tools.augletics.ergoupdater");
						intent.putExtra("tools.ergoupdater.shell",true);
						// The extras ask the updater to run the su and reboot commands in a shell.
						intent.putExtra("tools.ergoupdater.commands",new String[]{"su","reboot"});

						// The device is unlocked before the updater activity is launched.
						ErgoApplication.unlockDevice();
						ErgoApplication.getInstance().startActivity(intent);
					} catch(Exception e) {
						// fail silently and try an app restart at least
						Timber.d("reboot failed");
						ErgoApplication.restartApp("Scheduled restart with missing updater");
					}
				} else {
					ErgoApplication.restartApp("Scheduled restart");
				}
			}
		});
		return view;
	}

	public void doNothing(View view) {
		/*  keep it empty please */
	}
}
