/*
 * A dialog that keeps the last reported progress in a field and mirrors it into the progress bar
 * once the view binding exists. setProgress may be called before the dialog is created: the value
 * is stored, and onCreate applies it after inflating, so no update is lost.
 */
package de.zalnenia.frontend.activities.tools;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import de.zalnenia.R;
import de.zalnenia.databinding.DialogFirmwareCheckBinding;

/**
 * Non-cancelable dialog shown while the board's firmware is flashed; the flashing controllers
 * report their progress (0..100) through {@link #setProgress(int)}.
 */
public class ErrorDialog extends Dialog {

    private DialogFirmwareCheckBinding binding;
    private int progress = 0;

    public ErrorDialog(Context context) {
        super(context);
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DialogFirmwareCheckBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.textMessage.setText(R.string.firmware_update_in_progress);
        binding.progressBar.setMax(100);
        binding.progressBar.setProgress(progress);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // binding stays null until onCreate has run, so before that only the field is updated.
        if (binding != null) {
            binding.progressBar.setProgress(progress);
        }
    }

    public int getProgress() {
        return progress;
    }
}
