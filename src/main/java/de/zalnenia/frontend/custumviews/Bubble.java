/*
 * Builds a round tile from the bubble layout that shows a picture, a name or in-bubble text, an
 * optional count badge and an optional activation circle. Every constructor inflates the layout
 * into this view and keeps the background layout. The constructors that take a name also keep the
 * name label, and click, long-click and String tag forwarding go only to those two child views.
 * Clicks pass through an internal handler that calls the caller's listener first and then logs the
 * click with the current label, activation state and a per-instance click count. The badge, small
 * in-bubble text and activation circle sit behind ViewStubs and are inflated on first use.
 */
package de.zalnenia.frontend.custumviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import de.zalnenia.R;
import de.zalnenia.backend.logging.Crashlytics;
import de.zalnenia.backend.logging.EventLogger;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.activities.tools.AsyncDrawableLoader;
import de.zalnenia.frontend.activities.tools.BitmapTools;

import timber.log.Timber;

public class Bubble extends LinearLayout {

    /**
     * Event name passed to EventLogger.logCustomEvent on every logged click.
     */
    private static final String EVENT_NAME_BUBBLE_CLICKED = "bubble_clicked";
    /**
     * Background layout that receives the click and long-click listeners; every constructor
     * assigns it, so it is null only if the layout lacks the bubbleBackground id.
     */
    private final RelativeLayout innerLayout;
    /**
     * Caller's listener, called before the click is logged; while it is null, clicks are still
     * logged.
     */
    private ErgoOnClickListener mOnClickListener;
    private RelativeLayout relativeLayout;
    /**
     * Only the constructors that take a name assign this, so after the first two constructors
     * click, long-click and tag forwarding reach the background alone.
     */
    private TextView nameTV;
    private int position;
    /**
     * Reported as "state" in every click log; only the activation setters change it.
     */
    private boolean mActivated = false;
    /**
     * Label used for click logging; setText and the in-bubble text setters overwrite it, and null
     * or empty logs as "unnamed".
     */
    private String text = "";
    /**
     * Incremented before the bundle is built, so the first click logs counter 1; it counts per
     * instance and is never reset.
     */
    private int totalClicks = 0;
    /**
     * Stays -1 until the constructor or setImage/setImageAsync records a resource id;
     * hasImageRessource compares against it.
     */
    private int mImgResID = -1;

    /**
     * Installed on the background and name views in place of the caller's listener, so logging
     * happens even when no outer listener is set.
     */
    private final ErgoOnClickListener mLocalClickHandler = new ErgoOnClickListener() {
        @Override
        public void onClickEvent(View v) {
            if (mOnClickListener != null){
                mOnClickListener.onClickEvent(v);
            }
            logClick(v);
        }
    };

    /**
     * The status text is hidden and no name is set, so clicks log as "unnamed" until a text setter
     * runs.
     */
    public Bubble(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.bubble, this, true);
        TextView tv = (TextView) findViewById(R.id.statusText);
        tv.setVisibility(GONE);
        relativeLayout = (RelativeLayout) findViewById(R.id.bubble_layout);
        innerLayout = (RelativeLayout) findViewById(R.id.bubbleBackground);
    }

    public Bubble(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.bubble, this, true);
        TextView tv = (TextView) findViewById(R.id.statusText);
        tv.setVisibility(GONE);
        relativeLayout = (RelativeLayout) findViewById(R.id.bubble_layout);
        innerLayout = (RelativeLayout) findViewById(R.id.bubbleBackground);
    }

    /**
     * Delegates with async false, so the drawable is loaded on the calling thread.
     */
    public Bubble(Context context, String name, int pictureResource) {
        this (context, name, pictureResource, false);
    }

    /**
     * The resource id is kept as the image view's tag and in mImgResID, so hasImageRessource
     * matches it whether the drawable is loaded right away through ResourcesCompat or handed to
     * AsyncDrawableLoader.
     */
    public Bubble(Context context, String name, int pictureResource, boolean async) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.bubble, this, true);
        TextView tv = (TextView) findViewById(R.id.statusText);
        ImageView picture = (ImageView) findViewById(R.id.bubble_image);

        picture.setTag(pictureResource);
        if (async) {
            AsyncDrawableLoader.loadInto(picture, pictureResource);
        } else {
            picture.setImageDrawable(ResourcesCompat.getDrawable(getResources(), pictureResource, null));
        }
        tv.setText(name);
        nameTV = tv;
        relativeLayout = (RelativeLayout) findViewById(R.id.bubble_layout);
        innerLayout = (RelativeLayout) findViewById(R.id.bubbleBackground);
        mImgResID = pictureResource;
        text = name;
    }

    /**
     * The picture's drawable must be a BitmapDrawable or the cast throws; the cropped bitmap
     * becomes the background of innerLayout rather than filling bubble_image, and mImgResID stays
     * -1.
     */
    public Bubble(Context context, String name, ImageView picture, Boolean activated) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.bubble, this, true);
        TextView tv = (TextView) findViewById(R.id.statusText);
        innerLayout = (RelativeLayout) findViewById(R.id.bubbleBackground);

        BitmapDrawable drawable = ((BitmapDrawable) picture.getDrawable());
        Bitmap bitmap = drawable.getBitmap();
        bitmap = BitmapTools.getCroppedBitmap(bitmap);
        drawable = new BitmapDrawable(getResources(), bitmap);
        innerLayout.setBackgroundDrawable(drawable);

        text = name;
        tv.setText(name);
        nameTV = tv;
        relativeLayout = (RelativeLayout) findViewById(R.id.bubble_layout);
    }

    /**
     * Builds the label by replacing spaces and hyphens with underscores, e.g. "Blood pressure-log"
     * becomes "Blood_pressure_log". It sends one bundle to both EventLogger calls and writes a
     * Crashlytics line and two Timber lines; any exception is caught and reported with Timber.wtf
     * so the click itself is not disturbed.
     */
    private void logClick(View v) {
        try {
            this.totalClicks++;

            String label = "unnamed";
            if (text != null && !text.equals("")) {
                label = text;
            }

            if (label.contains(" ")) {
                label = label.replace(" ", "_");
            }
            if (label.contains("-")) {
                label = label.replace("-", "_");
            }
            Bundle bundle = new Bundle();
            bundle.putLong("TIMESTAMP", System.currentTimeMillis());
            bundle.putInt("counter", totalClicks);
            bundle.putBoolean("state", this.mActivated);
            bundle.putString("name", label);
            bundle.putString("bubble_label", label);
            EventLogger.logClickEvent(getContext(), bundle);
            EventLogger.logCustomEvent(getContext(), EVENT_NAME_BUBBLE_CLICKED, bundle);
            Crashlytics.log(label + " clicked (" + totalClicks + ") state is " + (mActivated ? "active " : "inactive"));
            Timber.tag("ui_click").i(bundle.toString());
            Timber.i(bundle.toString());
        } catch (Exception e) {
            Timber.wtf(e, "Exception while reporting a click");
        }
    }

    /**
     * When numberCount is not found, its ViewStub is inflated and the result used. A null or
     * non-positive number hides the badge with INVISIBLE, so it keeps its space: 3 shows "3",
     * while 0 or null hide it.
     */
    public void setNumber(Integer number) {
        TextView notificationView = (TextView) findViewById(R.id.numberCount);
        if (notificationView == null) {
            ViewStub stubNumberCount = ((ViewStub) findViewById(R.id.stub_numberCount));
            notificationView = (TextView) stubNumberCount.inflate();
        }
        if (number != null && number > 0) {
            notificationView.setText(String.valueOf(number));
            notificationView.setVisibility(VISIBLE);
        } else {
            notificationView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Updates the tag and mImgResID together with the drawable, so later hasImageRessource checks
     * see the new id.
     */
    public void setImage(int resourceID) {
        ImageView imageView = (ImageView) findViewById(R.id.bubble_image);
        imageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), resourceID, null));
        imageView.setTag(resourceID);
        mImgResID = resourceID;
    }

    /**
     * Records the id before loading starts, so hasImageRessource is true at once even though the
     * drawable arrives later.
     */
    public void setImageAsync(int resourceID) {
        ImageView imageView = (ImageView) findViewById(R.id.bubble_image);
        imageView.setTag(resourceID);
        mImgResID = resourceID;
        AsyncDrawableLoader.loadInto(imageView, resourceID);
    }

    /**
     * Swaps the small image for the large one; the tag and mImgResID are not updated here.
     */
    public void setImageLarge(int resourceID) {
        ImageView smallImageView = (ImageView) findViewById(R.id.bubble_image);
        ImageView bigImageView = (ImageView) findViewById(R.id.bubble_image_large);

        smallImageView.setVisibility(INVISIBLE);
        bigImageView.setVisibility(VISIBLE);
        bigImageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), resourceID, null));
    }

    /**
     * Shows the large image view and returns it for the caller to fill, already set to FIT_CENTER.
     */
    public ImageView getLargeImageView(){
        ImageView smallImageView = (ImageView) findViewById(R.id.bubble_image);
        ImageView bigImageView = (ImageView) findViewById(R.id.bubble_image_large);

        smallImageView.setVisibility(INVISIBLE);
        bigImageView.setVisibility(VISIBLE);
        bigImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        return bigImageView;
    }

    /**
     * The corner radius is half the larger side of the large view, e.g. 200 by 160 px gives 100;
     * before layout both sides are 0, which gives a radius of 0.
     */
    public void setImageLarge(Bitmap bitmap) {
        ImageView smallImageView = (ImageView) findViewById(R.id.bubble_image);
        ImageView bigImageView = (ImageView) findViewById(R.id.bubble_image_large);
        RoundedBitmapDrawable roundedBitmap = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
        roundedBitmap.setCircular(true);
        roundedBitmap.setCornerRadius(Math.max(bigImageView.getWidth(), bigImageView.getHeight()) / 2.0f);
        smallImageView.setVisibility(INVISIBLE);
        bigImageView.setVisibility(VISIBLE);
        bigImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        bigImageView.setImageDrawable(roundedBitmap);
    }

    /**
     * Unlike setNumber, this does not inflate the badge stub when numberCount is missing, so
     * setNumber should run first. The text colour is forced to black to suit the new background.
     */
    public void setNotificationImage(int ressourceID) {
        TextView notification = (TextView) findViewById(R.id.numberCount);
        notification.setBackgroundResource(ressourceID);
        notification.setTextColor(getResources().getColor(R.color.black));
    }

    public void setNotificationClickListener(View.OnClickListener rowhandler){
        ((TextView) findViewById(R.id.numberCount)).setOnClickListener(rowhandler);
    }

    public TextView getNotificationTextView(){
        return findViewById(R.id.numberCount);
    }

    /**
     * Identity comparison, true only for this bubble's own badge view, so one shared badge
     * listener can tell which bubble was tapped.
     */
    public Boolean isRelatedNotification(TextView tv){
        return (tv == findViewById(R.id.numberCount));
    }

    /**
     * Attaches the listener to the background and name views instead of to the Bubble itself and
     * does not call super. A missing background is logged as an exception rather than thrown.
     */
    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        if (innerLayout  != null) {
            innerLayout.setOnLongClickListener(l);
            if (nameTV  != null) {
                nameTV.setOnLongClickListener(l);
            }
        } else {
            Crashlytics.logException(new NullPointerException("LinearLayout of Bubbles Background is null"));
        }
    }

    /**
     * The Bubble always keeps the tag, but only String tags are copied to the children, so a
     * listener that receives a child view can read the same tag.
     */
    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        if (tag instanceof String){
            if (innerLayout  != null) {
                innerLayout.setTag(tag);
            }
            if (nameTV  != null) {
                nameTV.setTag(tag);
            }
        }
    }

    /**
     * The caller's listener is stored only when the background exists, and the child views get the
     * local handler so that every click is also logged.
     */
    public void setClickListener(ErgoOnClickListener onClickListener) {
        if (innerLayout != null) {
            innerLayout.setOnClickListener(mLocalClickHandler);
            if (nameTV  != null) {
                nameTV.setOnClickListener(mLocalClickHandler);
            }
            mOnClickListener = onClickListener;
        } else {
            Crashlytics.logException(new NullPointerException("LinearLayout of Bubbles Background is null"));
        }
    }

    /**
     * Making the view VISIBLE inflates activated_circle if it is still a ViewStub.
     */
    public void setActivated() {
        View circle = relativeLayout.findViewById(R.id.activated_circle);
        circle.setVisibility(VISIBLE);
        mActivated = true;

    }

    /**
     * An uninflated stub means the circle was never shown, so the method returns without inflating
     * it and leaves mActivated as it is.
     */
    public void setDeActivated() {
        View circle = relativeLayout.findViewById(R.id.activated_circle);

        if(circle instanceof ViewStub){
            return;
        }
        circle.setVisibility(INVISIBLE);
        mActivated = false;

    }

    /**
     * Unboxes the argument, so null throws; both branches change visibility, so an uninflated stub
     * is inflated even when deactivating.
     */
    public void setActivated(Boolean setActivated){
        View circle = relativeLayout.findViewById(R.id.activated_circle);
        if(setActivated) {
            mActivated = true;
            circle.setVisibility(View.VISIBLE);
        } else{
            mActivated = false;
            circle.setVisibility(INVISIBLE);
        }
    }

    /**
     * Fades the status text to white at alpha 120 of 255 and the image to 70 of 255, about 27
     * percent. Both click targets, the background and the status text, are disabled, so the local
     * click handler no longer fires.
     */
    public void setDisabled() {
        RelativeLayout bg = findViewById(R.id.bubbleBackground);
        TextView text = findViewById(R.id.statusText);
        ImageView image = (ImageView) findViewById(R.id.bubble_image);

        text.setTextColor(Color.argb(120, 255, 255, 255));
        image.setAlpha(70);
        bg.setEnabled(false);
        text.setEnabled(false);
        setClickable(false);
    }

    /**
     * Also replaces the logging label, so later clicks are logged under this text.
     */
    public void setInBubbleText(String text){
        TextView textView = (TextView) findViewById(R.id.in_bubble_text);
        textView.setText(text);
        this.text = text;
    }

    /**
     * Same as setInBubbleText but fixes the size at 45 sp, the default unit of setTextSize(float).
     */
    public void setInBubbleTextMin(String text){
        TextView textView = (TextView) findViewById(R.id.in_bubble_text);
        textView.setTextSize(45);
        textView.setText(text);
        this.text = text;
    }

    /**
     * Null or empty text is ignored and the label is left unchanged; the small text view is
     * inflated from its stub on first use.
     */
    public void setInBubbleTextSmall(String text){
        if(text == null){
            return;
        }
        if(text.isEmpty()){
            return;
        }
        TextView textView = (TextView) findViewById(R.id.in_bubble_text_small);
        if(textView == null){
            ViewStub stubTextSmall = (ViewStub) findViewById(R.id.stub_in_bubble_text_small);
            textView = (TextView) stubTextSmall.inflate();
        }
        textView.setText(text);
        this.text = text;
    }

    /**
     * Replaces any background set before, including the cropped bitmap from the ImageView
     * constructor.
     */
    public void setBubbleBackgroundRessource(int resourceID){
        RelativeLayout bg = findViewById(R.id.bubbleBackground);
        bg.setBackgroundResource(resourceID);
    }

    /**
     * Reads the displayed status text, not the logging label, so the two differ after the
     * in-bubble text setters.
     */
    public String getText(){
        TextView t = (TextView) findViewById(R.id.statusText);
        return t.getText().toString();
    }

    /**
     * Makes the status text visible, since the first two constructors hide it.
     */
    public void setText(String newText) {
        TextView tv = (TextView) findViewById(R.id.statusText);
        tv.setVisibility(VISIBLE);
        tv.setText(newText);
        text = newText;
    }

    /**
     * Stores the listener even when setClickListener skips it because the background is missing.
     */
    public void setOnClickListener(ErgoOnClickListener onClickListener){
        mOnClickListener = onClickListener;
        setClickListener(onClickListener);
    }

    /**
     * Compares with the last recorded resource id; it is false while none is recorded (-1), and a
     * mismatch writes a debug log.
     */
    public boolean hasImageRessource(int resID){
        if (resID == mImgResID) {
            return true;
        }
        Timber.d("This bubble has not this image");
        return false;
    }

    public boolean getActivationState() {
        return mActivated;
    }
}
