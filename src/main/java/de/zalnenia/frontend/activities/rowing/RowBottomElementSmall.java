/*
 * Compound view with a small value-and-label layout whose two text views are updated through
 * View.post, so the text changes on the UI thread even when the setter is called from another
 * thread.
 */
package de.zalnenia.frontend.activities.rowing;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.zalnenia.R;

public class RowBottomElementSmall extends LinearLayout {
    final TextView contentView;
    final TextView labelView;

    public RowBottomElementSmall(Context context, AttributeSet attrs){
        super(context, attrs);
        // attachToRoot true makes the layout's views children of this LinearLayout, so
        // findViewById below can find them.
        LayoutInflater.from(context).inflate(R.layout.rowing_bottom_element_small, this, true);
        contentView = findViewById(R.id.content);
        labelView = findViewById(R.id.label);
    }

    public RowBottomElementSmall(Context context){
        super(context);
        LayoutInflater.from(context).inflate(R.layout.rowing_bottom_element_small, this, true);
        contentView = findViewById(R.id.content);
        labelView = findViewById(R.id.label);
    }

    public void setContent(final String content){
        // A null value leaves the current text unchanged; the same applies in setLabel.
        if(!(content == null)){
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    contentView.setText(content);
                }
            });
        }
    }

    public void setLabel(final String label){
        if(!(label == null)){
            labelView.post(new Runnable() {
                @Override
                public void run() {
                    labelView.setText(label);
                }
            });
        }
    }
}
