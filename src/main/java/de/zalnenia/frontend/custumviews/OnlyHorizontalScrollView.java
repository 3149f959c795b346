/*
 * A HorizontalScrollView with only the XML attribute constructor, so it is built from layouts and
 * adds no behaviour of its own.
 */
package de.zalnenia.frontend.custumviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class OnlyHorizontalScrollView extends HorizontalScrollView {


    public OnlyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
