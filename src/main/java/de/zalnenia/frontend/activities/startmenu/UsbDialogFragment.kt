/*
 * Builds a non-cancelable, untitled dialog on a transparent window that shows a fixed error
 * heading and a USB error message; either button closes it and clears the USB error flag in
 * StartMenuStorage.
 */
package de.zalnenia.frontend.activities.startmenu

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Window
import androidx.fragment.app.DialogFragment
import de.zalnenia.R
import de.zalnenia.backend.persistence.StartMenuStorage
import de.zalnenia.databinding.DialogGenBinding

class UsbDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val binding = DialogGenBinding.inflate(LayoutInflater.from(requireContext()))
        val dialog = Dialog(requireContext(), R.style.DialogTheme)
        dialog.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            // Back presses and outside taps do not close it, so the buttons below are how it gets
            // dismissed and the flag cleared.
            setCancelable(false)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setContentView(binding.root)

            binding.dialogHeading.text = getString(R.string.something_went_wrong)
            binding.dialogDescription.text = getString(R.string.usb_error_event_message)

            // Both buttons end in the same state, with the dialog dismissed and the flag false;
            // only the order of the two calls differs.
            binding.tvOkay.setOnClickListener {
                dismiss()
                StartMenuStorage.setUsbError(false)
            }
            binding.tvCancel.setOnClickListener {
                StartMenuStorage.setUsbError(false)
                dismiss()
            }
        }

        return dialog
    }

}
