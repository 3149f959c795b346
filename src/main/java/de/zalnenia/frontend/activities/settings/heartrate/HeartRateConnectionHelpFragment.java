/*
 * Shows the heart-rate monitor connection help as a dialog: it inflates the help layout, titles
 * the header and wires its close button to dismiss the dialog. The background is the app's blurred
 * background when one exists, with a fixed drawable as fallback.
 */
package de.zalnenia.frontend.activities.settings.heartrate;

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

public class HeartRateConnectionHelpFragment extends ErgoDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.hrm_connection_help, container, false);

        final DialogHeader dialogHeader = v.findViewById(R.id.dialogHeader);
        dialogHeader.setTitle(getString(R.string.hrm_help_title));
        // The close button in the header is the dialog's own way to dismiss itself.
        dialogHeader.setCloseBtnOnClickListener(new ErgoOnClickListener() {
            @Override
            public void onClickEvent(View view) {
                dismiss();
            }
        });

        // use the blurred app background, falling back to the default drawable
        RelativeLayout bgLayout = v.findViewById(R.id.background);
        Drawable backgroundDrawableBlurred = ErgoApplication.getBackgroundDrawableBlurred();
        if(backgroundDrawableBlurred != null){
            bgLayout.setBackground(backgroundDrawableBlurred);
        } else if(getContext() != null){
            bgLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.background_blue_gauss2));
        }


        return v;
    }
}
