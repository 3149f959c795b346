/*
 * Inflates a middle-button layout into itself and sets its label, switching the text to black when
 * isWhite is false and using 23sp text for titles longer than 10 characters.
 */
package de.zalnenia.frontend.custumviews;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.zalnenia.R;

public class NewHeaderMiddleBtn extends LinearLayout {

    public NewHeaderMiddleBtn(Context context, String title, Boolean isWhite) {
        super(context);
        inflate(getContext(), R.layout.newheader_middle_btn, this);

        TextView tv = this.findViewById(R.id.textView1);

        if (!isWhite) {
            tv.setTextColor(getResources().getColor(R.color.black));
        }
        tv.setText(title);
        if (title.length() > 10) {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
        }
    }

}
