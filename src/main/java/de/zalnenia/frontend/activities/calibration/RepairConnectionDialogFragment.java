/*
 * Confirmation dialog that asks whether to repair a connection and runs the supplied Confirmable
 * off the main thread when the user agrees. The repair button starts a new RepairTask on the heavy
 * background executor. Its onPreExecute swaps the buttons for the progress bar on the main thread,
 * and doInBackground calls onConfirmation. Nothing restores the buttons when the task ends, so the
 * owner calls hideLoading once the repair is over. setConfirmable must be called before the click,
 * otherwise the task does nothing.
 */
package de.zalnenia.frontend.activities.calibration;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import de.zalnenia.R;
import de.zalnenia.backend.network.DefaultExecutorSupplier;
import de.zalnenia.backend.tools.LogCatcher;
import de.zalnenia.frontend.activities.ErgoDialogFragment;

import timber.log.Timber;

public class RepairConnectionDialogFragment extends ErgoDialogFragment implements View.OnClickListener {

    private ImageButton shutDown;
    private ImageButton cancel;
    private Confirmable confirmable;
    private ProgressBar mBar;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.repairconnection_dialog, null);
        shutDown = view.findViewById(R.id.repair);
        shutDown.setOnClickListener(this);
        cancel = view.findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        mBar = view.findViewById(R.id.progressBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.repair_confirmation_text).setView(view).setCancelable(false);
        // DialogFragment applies its own cancelable flag to the dialog, so this call, not only the
        // builder's, keeps back presses and outside touches from closing it, leaving the cancel
        // button as the dialog's own way to close.
        setCancelable(false);
        return builder.create();
    }

    public void hideLoading() {
        mBar.setVisibility(View.GONE);
        cancel.setVisibility(View.VISIBLE);
        shutDown.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.repair:
                // Exceptions from starting the task are caught and logged, and the click
                // breadcrumb below is written either way.
                try {
                    onConfirmationClick();
                } catch(Exception e) {
                    Timber.wtf("Cant repair");
                }
                LogCatcher.dropBreadCrump(LogCatcher.BreadCrump.CLICK,  "repair", "repair-connection", view.getId());
                break;
            case R.id.cancel:
                dismiss();
                LogCatcher.dropBreadCrump(LogCatcher.BreadCrump.CLICK, "exit", "repair-connection", view.getId());
                break;

        }
    }

    private void onConfirmationClick() {
        // A new task is built for each click because an AsyncTask instance can execute only once.
        new RepairTask(confirmable, new RepairTask.ViewCallback() {
            @Override
            public void changeVisibility() {
                mBar.setVisibility(View.VISIBLE);
                cancel.setVisibility(View.GONE);
                shutDown.setVisibility(View.GONE);

            }
        }).executeOnExecutor(DefaultExecutorSupplier.getInstance().forHeavyBackgroundTasks());
    }

    public void setConfirmable(Confirmable confirmable) {
        this.confirmable = confirmable;
    }

    public interface Confirmable {
        void onConfirmation();
    }

    private static class RepairTask extends AsyncTask<Void, Void, Void> {

        private final Confirmable confirmable;
        private final RepairTask.ViewCallback myCallback;

        RepairTask(Confirmable confirmable, RepairTask.ViewCallback mCallback) {
            this.confirmable = confirmable;
            myCallback = mCallback;
        }

        @Override
        protected void onPreExecute() {
            myCallback.changeVisibility();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // With a null Confirmable the task has no effect apart from the progress bar already
            // shown by onPreExecute.
            if(confirmable != null) {
                confirmable.onConfirmation();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

        }

        interface ViewCallback {
            void changeVisibility();
        }
    }
}
