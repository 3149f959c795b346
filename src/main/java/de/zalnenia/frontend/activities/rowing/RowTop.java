/*
 * Container that inflates the rowing top layout into itself, with a helper that clears an image's
 * padding and a method that removes all child views.
 */
package de.zalnenia.frontend.activities.rowing;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import de.zalnenia.R;

public class RowTop extends RelativeLayout {

    public RowTop(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.rowing_top, this, true);
    }

    /**
     * Used by RowTopElementBigLeft to give each page-indicator dot zero padding.
     */
    public static void defaultPadding(ImageView view){
        view.setPadding(0,0,0,0);
    }

    public void destroyView(){
        removeAllViews();
    }
}
