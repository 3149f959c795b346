/*
 * Defines one row of an IntervalOption tile, holding a left and a right text. The second
 * constructor builds the row and fills both texts in one step, while the first leaves them to the
 * setters.
 */
package de.zalnenia.frontend.activities.interval;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.zalnenia.R;

public class IntervalOptionListItem extends RelativeLayout {

    private final TextView leftTextView;
    private final TextView rightTextView;

    public IntervalOptionListItem(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.inerval_option_list_item, this, true);
        leftTextView = findViewById(R.id.interval_option_list_left_item);
        rightTextView = findViewById(R.id.interval_option_list_right_item);
    }

    /**
     * Same inflation as the first constructor, followed by setting both texts.
     */
    public IntervalOptionListItem(Context context, CharSequence left, CharSequence right) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.inerval_option_list_item, this, true);
        leftTextView = findViewById(R.id.interval_option_list_left_item);
        rightTextView = findViewById(R.id.interval_option_list_right_item);
        setLeftListItem(left);
        setRightListItem(right);
    }

    public void setLeftListItem(CharSequence text) {
        // Ignored if the layout lacks the left text view.
        if (leftTextView != null)
            leftTextView.setText(text);
    }

    public void setRightListItem(CharSequence text) {
        if (rightTextView != null)
            rightTextView.setText(text);
    }

}
