/*
 * Draws one workout tile in the interval list, with a colored title box, a title, a top-right
 * label, an image, a pin mark and rows of left and right text. It runs its own touch handling on
 * the tile and its three inner boxes. A press marks all three boxes as pressed and schedules a
 * long-press check after the system timeout. A release inside the touched view fires a normal
 * click, unless a long click has already fired. Click and long-click listeners are passed on to
 * the inner boxes, so those boxes are the views that react to the clicks.
 */
package de.zalnenia.frontend.activities.interval;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.zalnenia.R;

import timber.log.Timber;

/**
 * Tile view that is also the touch listener for itself and its inner boxes.
 */
public class IntervalOption extends RelativeLayout implements View.OnTouchListener {

    public enum IntervalColor {
        GREEN, YELLOW, ORANGE, RED, SMURF
    }

    private final TextView titleTextView;
    private final TextView topRightTextView;
    private final ImageView imageView;
    private final LinearLayout listLayout;
    private final RelativeLayout topBox;
    private final RelativeLayout bottomBox;

    /**
     * Kept apart from the TextView so getTitle can return the value last set.
     */
    private String title;

    /**
     * Touch state: whether a press is in progress, whether its long click has fired, and which
     * view the press started on.
     */
    private boolean clickOngoing = false;
    private boolean wasLongClick = false;
    private View viewPressed = null;

    private ImageView pinView = null;
    private boolean pinned = false;


    public IntervalOption(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.inerval_option, this, true);

        topBox = findViewById(R.id.top_box);
        bottomBox = findViewById(R.id.interval_option_bottom_box);
        listLayout = findViewById(R.id.interval_option_list);

        titleTextView = findViewById(R.id.title_textview);
        topRightTextView = findViewById(R.id.top_right_textview);
        imageView = findViewById(R.id.imageview);

        setOnTouchListener(this);
        topBox.setOnTouchListener(this);
        bottomBox.setOnTouchListener(this);
        listLayout.setOnTouchListener(this);

        pinView = findViewById(R.id.top_left_img);
    }

    /**
     * Appends one row below any rows already added; rows are never removed here.
     */
    public void addListItem(CharSequence left, CharSequence right) {
        IntervalOptionListItem item = new IntervalOptionListItem(this.getContext());
        item.setLeftListItem(left);
        item.setRightListItem(right);
        listLayout.addView(item);
    }

    public void setTitle(String title) {
        this.title = title;
        if (titleTextView != null)
            titleTextView.setText(title);
    }

    public void setTopRightText(String text) {
        if (topRightTextView != null)
            topRightTextView.setText(text);
    }

    /**
     * A bad resource id is logged as a warning instead of crashing the list.
     */
    public void setImageRes(int imageRes) {
        if (imageView != null) {
            try {
                imageView.setImageResource(imageRes);
            } catch (Exception e) {
                Timber.w(e.toString());
            }
        }
    }

    /**
     * The pin mark changes visibility only when the state actually flips, so setting the same
     * value twice does nothing.
     */
    public void setPinned(boolean pinned) {
        if (pinned && !this.pinned && pinView != null) {
            pinView.setVisibility(VISIBLE);
        } else if (!pinned && this.pinned) {
            if (pinView != null) {
                pinView.setVisibility(INVISIBLE);
            }
        }
        this.pinned = pinned;
    }

    /**
     * The SMURF value uses the blue box. A null color throws inside the switch and is caught and
     * logged like any other failure.
     */
    public void setColor(IntervalColor intervalColor) {
        if (topBox == null) {
            return;
        }
        try {
            switch (intervalColor) {
                case GREEN:
                    topBox.setBackgroundResource(R.drawable.interval_box_top_green);
                    break;
                case YELLOW:
                    topBox.setBackgroundResource(R.drawable.interval_box_top_yellow);
                    break;
                case ORANGE:
                    topBox.setBackgroundResource(R.drawable.interval_box_top_orange);
                    break;
                case RED:
                    topBox.setBackgroundResource(R.drawable.interval_box_top_red);
                    break;
                case SMURF:
                    topBox.setBackgroundResource(R.drawable.interval_box_top_blue);
                    break;
            }
        } catch (Exception e) {
            Timber.w(e, "setColor failed for %s", intervalColor);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Bound to the thread that built the tile, so the long-press check runs on that thread.
     */
    final Handler handler = new Handler();
    Runnable mLongPressed = new Runnable() {
        @Override
        public void run() {
            // The check is skipped if the press has ended, which covers a callback that runs after
            // it was meant to be removed.
            if (clickOngoing && viewPressed != null) {
                wasLongClick = true;
                Timber.d("long click");
                viewPressed.performLongClick();
            }
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {

            // Returning true claims the gesture so the later move and up events come back to this
            // listener.
            case MotionEvent.ACTION_DOWN:
                viewPressed = v;
                clickOngoing = true;
                wasLongClick = false;
                handler.postDelayed(mLongPressed, ViewConfiguration.getLongPressTimeout());
                setPressedViews(true);
                return true;
            case MotionEvent.ACTION_UP:
                // Removing the pending check here keeps a short tap from also firing a long click.
                handler.removeCallbacks(mLongPressed);
                setPressedViews(false);
                viewPressed = null;
                clickOngoing = false;
                int width = v.getWidth();
                int height = v.getHeight();
                // A release counts only when x and y lie within the width and height of the
                // touched view. After a long click the release is consumed without a click.
                if (event.getX() >= 0 && event.getY() >= 0
                        && event.getX() < width && event.getY() < height) {
                    if (wasLongClick) {
                        wasLongClick = false;
                        return true;
                    }
                    v.performClick();
                }
                // After a normal click or a release outside the view, false is returned.
                return false;
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(mLongPressed);
                viewPressed = null;
                clickOngoing = false;
                setPressedViews(false);
                return true;
            default:
                // Other actions such as moves go to the touched view's own handling.
                return v.onTouchEvent(event);
        }
    }

    /**
     * Changes the pressed states of each subview.
     */
    public void setPressedViews(boolean pressed) {
        // All three boxes share the pressed look, so pressing any part lights up the whole tile.
        topBox.setPressed(pressed);
        bottomBox.setPressed(pressed);
        listLayout.setPressed(pressed);
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener onLongClick) {
        // The listener is attached only to the inner boxes and never to the tile itself, matching
        // where performLongClick is called.
        topBox.setOnLongClickListener(onLongClick);
        bottomBox.setOnLongClickListener(onLongClick);
        listLayout.setOnLongClickListener(onLongClick);
    }

    @Override
    public void setOnClickListener(OnClickListener onClick) {
        topBox.setOnClickListener(onClick);
        bottomBox.setOnClickListener(onClick);
        listLayout.setOnClickListener(onClick);
    }

    /**
     * Never returns null: a tile whose title was never set gives an empty string.
     */
    public String getTitle() {
        if (title != null)
            return title;
        else
            return "";
    }

    public boolean isPinned() {
        return pinned;
    }
}
