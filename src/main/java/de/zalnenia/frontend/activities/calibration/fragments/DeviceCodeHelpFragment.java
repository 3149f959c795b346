/*
 * Shows a help dialog from the device_code_help layout with an untitled header whose close button
 * dismisses the dialog. The background uses the application's blurred drawable when one exists,
 * and otherwise a fixed blue drawable.
 */
package de.zalnenia.frontend.activities.calibration.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.activities.ErgoDialogFragment;
import de.zalnenia.frontend.custumviews.DialogHeader;

public class DeviceCodeHelpFragment extends ErgoDialogFragment {
    public DeviceCodeHelpFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.device_code_help, container, false);

        DialogHeader header = ((DialogHeader) v.findViewById(R.id.dialogHeader));

        header.setCloseBtnOnClickListener(new ErgoOnClickListener() {
            @Override
            public void onClickEvent(View v) {
                // Qualified with the outer class, because a bare this would refer to the anonymous
                // listener.
                DeviceCodeHelpFragment.this.dismiss();
            }
        });
        header.setTitle("");

        RelativeLayout bgLayout = (RelativeLayout)v.findViewById(R.id.background);

        // Set fragment background
        Drawable blurredBackground = ErgoApplication.getBackgroundDrawableBlurred();
        // The blurred drawable wins when present. The fallback needs a context, so with no blurred
        // drawable and a detached fragment the layout keeps its own background.
        if(blurredBackground != null) {
            bgLayout.setBackground(blurredBackground);
        } else if(getContext() != null) {
            bgLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.background_blue_gauss2));
        }

        return v;
    }
}
