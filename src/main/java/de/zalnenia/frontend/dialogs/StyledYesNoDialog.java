/*
 * Shows a dialog with no title bar that cannot be cancelled, with a heading, a message and
 * okay/cancel buttons. Both buttons go through one shared click listener, which dismisses the
 * dialog and then calls whichever optional listener was set through the chained setters.
 */
package de.zalnenia.frontend.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import de.zalnenia.R;

/**
 * Custom Dialog box to support various styling options along with ability
 * to have a ok and cancel options
 **/
public class StyledYesNoDialog extends Dialog {

	
	private View.OnClickListener positiveListener;
	private View.OnClickListener negativeListener;
	
	 /**
	  * Dismisses first, so the dialog closes on either button even when no listener has been set
	  * for it.
	  */
	 private final View.OnClickListener mLocalClickListener = new View.OnClickListener() {

	        @Override
	        public void onClick(View v) {

	            dismiss();

	            int id = v.getId();
	            if (id == R.id.tv_okay) {
					if (positiveListener!=null) {
						positiveListener.onClick(v);
					}
	            } else if (id == R.id.tv_cancel) {
					if (negativeListener!=null) {
						negativeListener.onClick(v);
					}
	            }
	        }
	    };


	    public StyledYesNoDialog(@NonNull final Context context, final String title, final String msg) {

	        super(context, R.style.DialogTheme);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
			// The back button and outside taps do not close the dialog, so the two buttons are the
			// only way out.
			setCancelable(false);
	        // A transparent window background lets the shape drawn by the layout show instead of
	        // the default dialog frame.
	        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	        setContentView(R.layout.dialog_gen);


	        final TextView okay = findViewById(R.id.tv_okay);
	        final TextView heading = findViewById(R.id.dialog_heading);
	        final TextView desc = findViewById(R.id.dialog_description);
	        final TextView cancel = findViewById(R.id.tv_cancel);
	        
	        heading.setText(title);
	        desc.setText(msg);
	        
	        okay.setOnClickListener(mLocalClickListener);
	        cancel.setOnClickListener(mLocalClickListener);

	    }

	    public StyledYesNoDialog(@NonNull final Context context, final int title, final int msg) {

	        // Resolves both string resources and then delegates to the String constructor.
	        this(context, context.getString(title), context.getString(msg));
	    }

	    /**
	     * Returns this for chaining; passing null makes cancel only dismiss.
	     */
	    public StyledYesNoDialog setCancelClickListener(View.OnClickListener mListener) {
	        this.negativeListener = mListener;
	        return this;
	    }

	    public StyledYesNoDialog setOkClickListener(View.OnClickListener mListener) {
	        this.positiveListener = mListener;
	        return this;
	    }

}
