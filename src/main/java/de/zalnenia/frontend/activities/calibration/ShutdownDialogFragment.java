/*
 * Confirmation dialog for powering the device off. Confirming asks the package manager for the
 * launch intent of a separate updater package and adds extras requesting that it run the reboot -p
 * shell command. It then calls ErgoApplication.unlockDevice and starts that activity, while cancel
 * only dismisses.
 */
package de.zalnenia.frontend.activities.calibration;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.frontend.activities.ErgoDialogFragment;

import timber.log.Timber;

public class ShutdownDialogFragment extends ErgoDialogFragment implements View.OnClickListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.shutdown_dialog, null);
        ImageButton shutDown = view.findViewById(R.id.shutdown);
        shutDown.setOnClickListener(this);
        ImageButton cancel = view.findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Unlike the repair dialog, this one stays cancelable by back press or outside touch.
        builder.setTitle(R.string.shutdown_confirmation_text).setView(view).setCancelable(true);
        return builder.create();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.shutdown:
                try {
                    // If that package is not installed the launch intent is null, and the
                    // resulting exception is caught and logged instead of crashing the click.
                    Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage("tools.augletics.ergoupdater");
                    launchIntent.putExtra("tools.ergoupdater.shell", true);
                    launchIntent.putExtra("tools.ergoupdater.commands", new String[]{"reboot -p"});
                    ErgoApplication.unlockDevice();
                    startActivity(launchIntent);
                } catch(Exception e) {
                    Timber.wtf("Cant shutdown");
                }
                break;
            case R.id.cancel:
                dismiss();
                break;

        }
    }
}
