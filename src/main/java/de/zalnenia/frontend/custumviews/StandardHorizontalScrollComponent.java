/*
 * A horizontal scroll item that shows a label, an image copied from a given ImageView, and a count
 * badge that is visible only for positive numbers.
 */
package de.zalnenia.frontend.custumviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.zalnenia.R;

public class StandardHorizontalScrollComponent extends LinearLayout {
    public StandardHorizontalScrollComponent(Context context, AttributeSet attrs, String name, ImageView img) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.standard_horizontal_scroll_component, this, true);

        TextView sts = (TextView) findViewById(R.id.statusText);

        ImageView image = (ImageView) findViewById(R.id.bubble_image);
        // Reuses img's Drawable instance, so img must be non-null.
        image.setImageDrawable(img.getDrawable());

        sts.setText(name);
    }

    public StandardHorizontalScrollComponent(Context context, String name, ImageView img) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.standard_horizontal_scroll_component, this, true);

        TextView sts = (TextView) findViewById(R.id.statusText);

        ImageView image = (ImageView) findViewById(R.id.bubble_image);
        image.setImageDrawable(img.getDrawable());

        sts.setText(name);
    }

    /**
     * A count above zero shows the badge; zero or below hides it with INVISIBLE, which keeps its
     * space. A null Integer throws when unboxed.
     */
    public void setNumber(Integer i) {
        TextView e = (TextView) findViewById(R.id.numberCount);

        if (i > 0) {
            e.setText(String.valueOf(i));
            e.setVisibility(View.VISIBLE);
        } else
            e.setVisibility(View.INVISIBLE);

    }
}
