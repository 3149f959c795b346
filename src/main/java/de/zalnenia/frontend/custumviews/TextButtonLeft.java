/*
 * A button that shows a text label and an image in the text_button_left layout. Every constructor
 * runs through the (Context, AttributeSet) one, which inflates the layout and looks up the views.
 * setText and setImage buffer a value in text or imgRessource while the views are still null, and
 * that constructor applies any buffered value once the views exist. Clicks go to the background
 * layout, not to the outer view.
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

public class TextButtonLeft extends LinearLayout {
    private String text;

    /**
     * Zero means no image has been buffered.
     */
    private int imgRessource = 0;

    private TextView textView;
    private ImageView imageView;

    /**
     * The view that setClickListener attaches to.
     */
    private View background;

    /**
     * A null img keeps the layout's own image.
     */
    public TextButtonLeft(Context context, AttributeSet attrs, String name, ImageView img) {
        this(context, attrs);
        textView.setText(name);
        if (img != null)
            imageView.setImageDrawable(img.getDrawable());
    }

    public TextButtonLeft(Context context, String name) {
        this(context, (AttributeSet) null);
        textView.setText(name);
    }

    public TextButtonLeft(Context context, ImageView img) {
        this(context, (AttributeSet) null);
        if (img != null)
            imageView.setImageDrawable(img.getDrawable());
    }

    /**
     * Looks up the child views; the other constructors go through this one.
     */
    public TextButtonLeft(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.text_button_left, this, true);

        background = findViewById(R.id.relativeLayout1);
        textView = (TextView) findViewById(R.id.statusText);
        imageView = (ImageView) findViewById(R.id.image);



        // Applies text or an image id buffered by setText or setImage before the views were found.
        if (text != null)
            textView.setText(text);

        if(imgRessource != 0)
            imageView.setImageResource(imgRessource);
    }

    /**
     * Writes to the view once it exists; before that, the value is held for the constructor to
     * apply.
     */
    public void setText(String text) {
        if (textView == null) {
            this.text = text;
        } else {
            textView.setText(text);
        }
    }

    /**
     * Before the image view exists, the id is held and applied only if it is not 0.
     */
    public void setImage(int img) {
        if (imageView == null) {
            this.imgRessource = img;
        } else {
            imageView.setImageResource(img);
        }
    }

    /**
     * Has no effect unless a constructor found the background view.
     */
    public void setClickListener(OnClickListener onClickListener) {
        if (background != null)
            background.setOnClickListener(onClickListener);
    }
}
