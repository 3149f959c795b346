/*
 * A bubble button with a label, an image and a small badge. Constructors fill one of two layouts
 * from a copied drawable, a resource id or a cropped bitmap. The badge (numberCount) shows counts
 * or short text, takes a notification background and its own click listener, and can be matched by
 * reference to find which button owns it. Click handling and the activation ring both go through
 * relativeLayout, and setDisabled turns that bubble area off. position is a value callers store
 * and read back.
 */
package de.zalnenia.frontend.custumviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import de.zalnenia.R;
import de.zalnenia.frontend.activities.tools.BitmapTools;

import timber.log.Timber;

/**
 * Bubble button with a label, an image and a small badge in numberCount. Constructors inflate
 * either slow_view_pager_button or bubble, and all of them set relativeLayout.
 */
public class SlowViewPagerButton extends LinearLayout {
    /**
     * Only stored and returned here, through setPostition and getPosition.
     */
    private int position;
    /**
     * Holds the main click listener and is the search root for activated_circle.
     */
    private RelativeLayout relativeLayout;

    public SlowViewPagerButton(Context context, AttributeSet attrs, String name, ImageView img) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.slow_view_pager_button, this, true);

        TextView sts = (TextView) findViewById(R.id.statusText);

        ImageView image = (ImageView) findViewById(R.id.bubble_image);
        // Takes the same Drawable instance that img holds, so img must be non-null and already
        // have a drawable.
        image.setImageDrawable(img.getDrawable());

        sts.setText(name);
        relativeLayout = (RelativeLayout) findViewById(R.id.bubble_layout);
    }

    public SlowViewPagerButton(Context context, String name, ImageView img) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.slow_view_pager_button, this, true);

        TextView sts = (TextView) findViewById(R.id.statusText);

        ImageView image = (ImageView) findViewById(R.id.bubble_image);
        image.setImageDrawable(img.getDrawable());

        sts.setText(name);
        relativeLayout = (RelativeLayout) findViewById(R.id.bubble_layout);
    }

    /**
     * A count above zero is shown; zero or a negative count hides the badge with INVISIBLE, which
     * keeps its space. A null Integer throws when unboxed.
     */
    public void setNumber(Integer i) {
        TextView e = (TextView) findViewById(R.id.numberCount);

        if (i > 0) {
            e.setText(String.valueOf(i));
            e.setVisibility(View.VISIBLE);
        } else
            e.setVisibility(View.INVISIBLE);
    }

    /**
     * An empty message hides the badge, like a zero count in setNumber.
     */
    public void setSmallBubbleText(String msg) {
        TextView e = (TextView) findViewById(R.id.numberCount);
        if (!msg.isEmpty()) {
            e.setText(msg);
            e.setVisibility(View.VISIBLE);
        } else {
            e.setVisibility(View.INVISIBLE);
        }

    }
    public TextView getSmallBubbleTextView(){
        return ((TextView) findViewById(R.id.numberCount));
    }
    public void setNotificationImage(int i) {
        TextView e = (TextView) findViewById(R.id.numberCount);
        e.setBackgroundResource(i);
        // Text is set to black so it reads on the new background.
        e.setTextColor(getResources().getColor(R.color.black));
    }
    public void setNotificationClickListener(View.OnClickListener rowhandler) {
        ((TextView) findViewById(R.id.numberCount)).setOnClickListener(rowhandler);
    }
    public TextView getNotificationTextView(){
        return (TextView) findViewById(R.id.numberCount);
    }
    /**
     * Compares by reference, so it is true only for this button's own badge view.
     */
    public Boolean isRelatedNotification(TextView other){
        TextView myTextView = (TextView) findViewById(R.id.numberCount);
        return (other == myTextView);
    }

    /**
     * Uses the bubble layout and loads the image from a drawable resource id.
     */
    public SlowViewPagerButton(final Context context, String name, final int imgid) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.bubble, this, true);

        TextView sts = (TextView) findViewById(R.id.statusText);

        ImageView image = (ImageView) findViewById(R.id.bubble_image);
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), imgid, null);
        image.setImageDrawable(drawable);
        sts.setText(name);
        relativeLayout = (RelativeLayout) findViewById(R.id.bubble_layout);
    }


    public SlowViewPagerButton(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.slow_view_pager_button, this, true);

        final TextView sts = (TextView) findViewById(R.id.statusText);
        // Without a name, the label is removed with GONE so it takes no space.
        sts.setVisibility(View.GONE);

        relativeLayout = (RelativeLayout) findViewById(R.id.bubble_layout);

    }

    public SlowViewPagerButton(Context context, String name, final ImageView img, Boolean something) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.bubble, this, true);

        TextView sts = (TextView) findViewById(R.id.statusText);

        RelativeLayout background = (RelativeLayout) findViewById(R.id.bubbleBackground);
        // The cast needs img to hold a BitmapDrawable. The cropped bitmap becomes the background
        // of bubbleBackground, and bubble_image is left unchanged.
        BitmapDrawable drawable = (BitmapDrawable) img.getDrawable();
        Bitmap bitmap;
        bitmap = drawable.getBitmap();
        bitmap = BitmapTools.getCroppedBitmap(bitmap);
        background.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));

        sts.setText(name);
        relativeLayout = (RelativeLayout) findViewById(R.id.bubble_layout);
    }

    public void setDisabled() {
        // This local shadows the field and refers to bubbleBackground; the field, bubble_layout,
        // is disabled separately below.
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.bubbleBackground);
        TextView groupText = (TextView) findViewById(R.id.statusText);
        ImageView back = (ImageView) findViewById(R.id.bubble_image);

        // White label at alpha 120 of 255, shown dimmed.
        groupText.setTextColor(Color.argb(120,255,255,255));

        // ImageView.setAlpha(int) uses a 0–255 scale, so 70 leaves the image mostly transparent.
        back.setAlpha(70);

        relativeLayout.setEnabled(false);
        // Disabling the layout that holds the click listener is what stops those clicks, since a
        // disabled view does not perform clicks.
        if (this.relativeLayout != null)
            this.relativeLayout.setEnabled(false);
        this.setClickable(false);
    }

    public void setImage(ImageView img) {
    }

    /**
     * With no bubble layout, the listener is dropped and only a log line is written.
     */
    public void setClickListener(View.OnClickListener onClickListener) {
        if (relativeLayout != null)
            relativeLayout.setOnClickListener(onClickListener);
        else
            Timber.i("LinearLayout of Bubbles Background is null");
    }

    /**
     * Shows the ring only; View's own activated state is untouched because these methods neither
     * override nor call setActivated(boolean).
     */
    public void setActivated() {
        ImageView activation = (ImageView) relativeLayout.findViewById(R.id.activated_circle);
        activation.setVisibility(View.VISIBLE);
    }

    public void setDeActivated() {
        ImageView activation = (ImageView) relativeLayout.findViewById(R.id.activated_circle);
        activation.setVisibility(View.INVISIBLE);
    }

    /**
     * The boxed parameter makes this an overload, not an override of View.setActivated(boolean),
     * and a null argument throws when unboxed.
     */
    public void setActivated(Boolean active) {
        ImageView activation = (ImageView) relativeLayout.findViewById(R.id.activated_circle);
        if (active)
            activation.setVisibility(View.VISIBLE);
        else
            activation.setVisibility(View.INVISIBLE);
    }

    public enum TrophyColor {
        PLATIN,
        GOLD,
        SILVER,
        BRONCE
    }

    public int getPosition() {
        return position;
    }

    /**
     * Stores the value returned by getPosition.
     */
    public void setPostition(int p) {
        position = p;
    }
}
