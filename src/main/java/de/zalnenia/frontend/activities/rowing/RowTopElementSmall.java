/*
 * A tappable tile that pages through value strings, each paired with a label. It shows the
 * selected pair in two text views and marks the selected page in a row of dot images. Values and
 * labels are stored per page index in two parallel lists; a tap or setPage picks the index, and
 * posted runnables read the lists when they run. setContentWithTimeout records a wall-clock
 * deadline per page and schedules a delayed check that greys the value once that deadline has
 * passed, and updateContentViewContent applies the same rule on each redraw. destroyView cancels
 * those checks, detaches the views and empties both lists.
 */
package de.zalnenia.frontend.activities.rowing;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import de.zalnenia.R;
import de.zalnenia.backend.tools.LogCatcher;
import de.zalnenia.frontend.ErgoOnClickListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import timber.log.Timber;

public class RowTopElementSmall extends LinearLayout {
    /**
     * Page values by index. A page can be reached by paging only when labels also has an entry at
     * that index, since paging wraps at the smaller of the two sizes.
     */
    final ArrayList<String> contents = new ArrayList<>();
    final ArrayList<String> labels = new ArrayList<>();
    /**
     * Index of the page on screen; posted runnables read it when they run, not when they are
     * posted.
     */
    int currentPosition = 0;
    TextView labelView;
    TextView contentView;
    /**
     * Maps a page index to the wall-clock time in milliseconds after which that page's value is
     * drawn in black_20.
     */
    HashMap<Integer, Long> timeoutTable;
    private LinearLayout pagesIndicator;

    /**
     * This constructor leaves timeoutTable null and sets no click listener, so every method that
     * uses it needs the AttributeSet constructor.
     */
    public RowTopElementSmall(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.rowing_top_element_small, this, true);
        contentView = findViewById(R.id.content);
        labelView = findViewById(R.id.label);
        pagesIndicator = findViewById(R.id.pages_indicator);
    }

    public RowTopElementSmall(final Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater
                .from(context)
                .inflate(R.layout.rowing_top_element_small, this, true);

        timeoutTable = new HashMap<>();
        contentView = findViewById(R.id.content);
        labelView = findViewById(R.id.label);
        pagesIndicator = findViewById(R.id.pages_indicator);

        setOnClickListener(new ErgoOnClickListener("row-top-element-small") {
            @Override
            public void onClickEvent(View view) {
                // Wraps to page 0 at the smaller list size. With three values and two labels, a
                // tap on page 1 gives 2, which is not below min(3, 2), so page 0 is shown.
                currentPosition++;
                if (contents.size() == 0 || labels.size() == 0) {
                    return;
                }
                if (Math.min(contents.size(), labels.size()) <= currentPosition) {
                    currentPosition = 0;
                }
                setActivePage(currentPosition);
                // Updates are posted and re-read the list at run time; the catch covers a list
                // that shrank meanwhile, as destroyView clears both.
                if (contents.get(currentPosition) != null) {
                    contentView.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                updateContentViewContent(contents.get(currentPosition));
                            } catch (IndexOutOfBoundsException e) {
                                Timber.e(e, "failed to load content");
                            }
                        }
                    });
                } else {
                    contentView.post(new Runnable() {
                        @Override
                        public void run() {
                            updateContentViewContent("");
                        }
                    });
                }
                if (labels.get(currentPosition) != null) {
                    labelView.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (labelView != null)
                                    labelView.setText(labels.get(currentPosition));
                            } catch (IndexOutOfBoundsException e) {
                                Timber.e(e, "failed to load content");
                            }
                        }
                    });
                    // Logs the tap with the label and index of the page now shown.
                    LogCatcher.dropBreadCrump(LogCatcher.BreadCrump.CLICK, labels.get(currentPosition), "row-top-element-small", currentPosition);
                } else {
                    labelView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (labelView != null)
                                labelView.setText("");
                        }
                    });
                    LogCatcher.dropBreadCrump(LogCatcher.BreadCrump.CLICK, "unnamed-position", "row-top-element-small", currentPosition);
                }
            }
        });
    }

    /**
     * Same selection as a tap, but to an explicit index; an index at or past the smaller list size
     * falls back to page 0. With either list empty, it only stores the index.
     */
    public void setPage(int pageId) {
        currentPosition = pageId;
        if (contents.size() == 0 || labels.size() == 0) {
            return;
        }
        if (Math.min(contents.size(), labels.size()) <= currentPosition) {
            currentPosition = 0;
        }
        setActivePage(currentPosition);
        if (contents.get(currentPosition) != null) {
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        updateContentViewContent(contents.get(currentPosition));
                    } catch (IndexOutOfBoundsException e) {
                        Timber.e(e, "failed to load content");
                    }
                }
            });
        } else {
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    updateContentViewContent("");
                }
            });
        }
        if (labels.get(currentPosition) != null) {
            labelView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        labelView.setText(labels.get(currentPosition));
                    } catch (IndexOutOfBoundsException e) {
                        Timber.e(e, "failed to load content");
                    }
                }
            });
        } else {
            labelView.post(new Runnable() {
                @Override
                public void run() {
                    labelView.setText("");
                }
            });
        }
    }

    //handler to reset coloring after a given timeout
    Handler mTimeoutHandler;
    //one token per position, so each position's delayed check can be replaced on its own
    private final HashMap<Integer, Object> timeoutTokens = new HashMap<>();
    //current main color of this element
    Integer mainColor;
    //holds the last content which is set on this element
    String lastContent;

    /**
     * Colours the value by the deadline of currentPosition, not by any page passed in. A deadline
     * already past gives black_20, and a future one or none gives black: deadline 1000 and now
     * 1200 means grey. Touches the view directly, so callers post it to the UI thread.
     */
    public void updateContentViewContent(String content) {
        if (mainColor == null) {
            mainColor = getResources().getColor(R.color.black);
        }
        if (contentView == null) {
            return;
        }
        if (contentView.getCurrentTextColor() != mainColor) {
            contentView.setTextColor(getResources().getColor(R.color.black));
        }
        contentView.setText(content);
        if (timeoutTable.containsKey(currentPosition) && timeoutTable.get(currentPosition) != null) {
            if (timeoutTable.get(currentPosition) < System.currentTimeMillis()) {
                this.contentView.setTextColor(this.getResources().getColor(R.color.black_20));
            } else {
                this.contentView.setTextColor(this.getResources().getColor(R.color.black));
            }
        } else {
            this.contentView.setTextColor(this.getResources().getColor(R.color.black));
        }
        lastContent = content;
    }

    /**
     * Greys the value only when position is on screen and leaves timeoutTable alone. The next
     * redraw through updateContentViewContent recolours by the stored deadline, so that redraw
     * turns it black again if the deadline is ahead or absent.
     */
    public void fadeSlotToStale(final int position) {
        if (this.currentPosition != position) {
            return;
        }
        if (this.contentView != null) {
            this.contentView.post(() -> {
                if (this.contentView != null) {
                    this.contentView.setTextColor(this.getResources().getColor(R.color.black_20));
                }
            });
        }
    }

    public void resetSlotForHrLoss(final int position) {
        applySlotPhase(position, "--", R.color.black_20);
    }

    public void setSlotToConnecting(final int position) {
        applySlotPhase(position, "--", R.color.black);
    }

    /**
     * Pads contents with empty strings so position becomes a valid index, then writes text there.
     * With size 1 and position 3, it adds "" at 1 and 2 and appends text at 3. labels is not
     * padded.
     */
    private void applySlotPhase(final int position, String text, int colorRes) {
        while (this.contents.size() < position) {
            this.contents.add("");
        }
        if (this.contents.size() == position) {
            this.contents.add(text);
        } else {
            this.contents.set(position, text);
        }
        // With no deadline stored, both a pending delayed check and later redraws through
        // updateContentViewContent draw this slot in black.
        this.timeoutTable.remove(position);
        updatePagesIndicator();
        if (this.currentPosition != position) {
            return;
        }
        if (this.contentView != null) {
            this.contentView.post(() -> {
                if (this.contentView != null) {
                    this.contentView.setText(text);
                    this.contentView.setTextColor(this.getResources().getColor(colorRes));
                }
            });
        }
    }

    /**
     * Shows a value without storing it in contents, so the next page change replaces it.
     */
    public void setContent(final String content) {
        if (content == null) {
            return;
        }
        contentView.post(new Runnable() {
            @Override
            public void run() {
                updateContentViewContent(content);
            }
        });
    }

    /**
     * Shows a label without storing it in labels; null is ignored.
     */
    public void setLabel(final String label) {
        if (label == null) {
            return;
        }
        if (labelView != null) {
            labelView.post(new Runnable() {
                @Override
                public void run() {
                    if (labelView != null)
                        labelView.setText(label);
                }
            });
        }
    }

    /**
     * Stores and shows the value, records a deadline of now plus timeout in wall-clock
     * milliseconds, and schedules a check on the uptime clock just after it. With timeout 3000, it
     * stores now+3000 and runs the check 3005 ms later; if position is still shown by then, the
     * value turns black_20. Touches contentView directly, so it expects the UI thread.
     */
    public void setContentWithTimeout(final String content, final int position, long timeout) {
        setContent(content, position);
        timeoutTable.put(position, System.currentTimeMillis() + timeout);

        if (mTimeoutHandler == null) {
            // new Handler() binds to the Looper of the calling thread, so the first call decides
            // where all checks run.
            mTimeoutHandler = new Handler();
        }

        if (mainColor == null) {
            mainColor = getResources().getColor(R.color.black);
        }
        if (contentView.getCurrentTextColor() != mainColor) {
            contentView.setTextColor(getResources().getColor(R.color.black));
        }
        // One delayed check is pending per position. A newer call for the same position replaces
        // that position's earlier check.
        Object token = timeoutTokens.get(position);
        // Tokens are created once per position and reused, because removeCallbacksAndMessages
        // matches the token by identity.
        if (token == null) {
            token = new Object();
            timeoutTokens.put(position, token);
        }
        mTimeoutHandler.removeCallbacksAndMessages(token);
        mTimeoutHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                // A check for a page not on screen does nothing; its deadline stays in
                // timeoutTable and is applied when updateContentViewContent next redraws that
                // page.
                if (currentPosition != position) {
                    return;
                }
                if (timeoutTable.containsKey(currentPosition) && timeoutTable.get(currentPosition) != null) {
                    if (timeoutTable.get(currentPosition) <= System.currentTimeMillis()) {
                        contentView.setTextColor(getResources().getColor(R.color.black_20));
                    } else {
                        contentView.setTextColor(getResources().getColor(R.color.black));
                    }
                } else {
                    contentView.setTextColor(getResources().getColor(R.color.black));
                }
            }
        }, token, SystemClock.uptimeMillis() + timeout + 5L);
    }

    /**
     * An index equal to the size appends, a smaller one overwrites, and a larger one makes
     * ArrayList.add throw IndexOutOfBoundsException, so pages are filled in order. The screen
     * changes only when position is shown: it sets the text and leaves the colour. Null content
     * stores nothing but still refreshes the dots.
     */
    public void setContent(final String content, int position) {
        if (content != null) {
            if (contents.size() <= position) {
                contents.add(position, content);
            } else {
                contents.set(position, content);
            }
            if (currentPosition == position) {
                contentView.post(new TextViewWrapper(contentView, content));
            }
        }
        updatePagesIndicator();
    }

    /**
     * Sets text on a view held through a WeakReference, so a queued runnable does not keep the
     * view alive; a collected view is skipped and any exception is logged.
     */
    private static class TextViewWrapper implements Runnable {
        private final WeakReference<TextView> self;
        private final String text;

        protected TextViewWrapper(final TextView refTarget, final String text) {

            this.self = new WeakReference<>(refTarget);
            this.text = text;
        }

        @Override
        public void run() {
            try {
                if (this.self.get() != null) {
                    this.self.get().setText(this.text);
                }
            } catch (Exception e) {
                Timber.w(e, "failed to update text");
            }
        }
    }

    /**
     * Same pattern for a text colour; the field named text holds the colour value.
     */
    private static class TextViewTextColorWrapper implements Runnable {
        private final WeakReference<TextView> self;
        private final int text;

        protected TextViewTextColorWrapper(final TextView refTarget, final int color) {
            this.self = new WeakReference<>(refTarget);
            this.text = color;
        }

        @Override
        public void run() {
            try {
                if (this.self.get() != null) {
                    this.self.get().setTextColor(this.text);
                }
            } catch (Exception e) {
                Timber.w(e, "failed to update text");
            }
        }
    }

    /**
     * Stores labels by the same index rule as setContent(String, int), but leaves the dots
     * unchanged.
     */
    public void setLabel(final String label, int position) {
        if (label == null) {
            return;
        }
        if (labels.size() <= position) {
            labels.add(position, label);
        } else {
            labels.set(position, label);
        }
        if (currentPosition == position) {
            labelView.post(new Runnable() {
                @Override
                public void run() {
                    labelView.setText(label);
                }
            });
        }
    }

    /**
     * No dots for a single page. At two pages both dots are added at once, then one per missing
     * page until the dot count matches contents.
     */
    private void updatePagesIndicator() {
        // Each pass adds dots and re-marks the active page. With contents of size 3 and no dots
        // yet, it adds one dot in each of three passes.
        while (contents.size() > 1 && contents.size() > pagesIndicator.getChildCount()) {
            if (contents.size() == 2) {
                ImageView imageView = new ImageView(getContext());
                imageView.setImageDrawable(
                        ResourcesCompat.getDrawable(getResources(), R.drawable.grey_circle_outline, null));
                RowTop.defaultPadding(imageView);
                pagesIndicator.addView(imageView);
                ImageView imageView2 = new ImageView(getContext());
                imageView2.setImageDrawable(
                        ResourcesCompat.getDrawable(getResources(), R.drawable.grey_circle_outline, null));
                RowTop.defaultPadding(imageView2);
                pagesIndicator.addView(imageView2);
            } else {
                ImageView imageView = new ImageView(getContext());
                imageView.setImageDrawable(
                        ResourcesCompat.getDrawable(getResources(), R.drawable.grey_circle_outline, null));
                RowTop.defaultPadding(imageView);
                pagesIndicator.addView(imageView);
            }
            setActivePage(currentPosition);
        }
    }

    /**
     * Fills the dot at id and outlines the others; an id outside the dot range leaves every dot
     * outlined. Each child is cast to ImageView.
     */
    public void setActivePage(int id) {
        for (int i = 0; i < pagesIndicator.getChildCount(); i++) {
            if (i == id) {
                ((ImageView) pagesIndicator.getChildAt(i)).setImageDrawable(
                        ResourcesCompat.getDrawable(getResources(), R.drawable.grey_circle_filled_xml, null));
            } else {
                ((ImageView) pagesIndicator.getChildAt(i)).setImageDrawable(
                        ResourcesCompat.getDrawable(getResources(), R.drawable.grey_circle_outline, null));
            }
        }
    }

    /**
     * A null token removes every pending timeout check. Nulling the views makes already-posted
     * runnables that check for null skip their updates. pagesIndicator is null afterwards.
     */
    public void destroyView() {
        setOnClickListener(null);
        removeAllViews();

        if (mTimeoutHandler != null) {
            mTimeoutHandler.removeCallbacksAndMessages(null);
        }
        this.contentView = null;
        this.labelView = null;

        pagesIndicator.removeAllViews();
        pagesIndicator = null;

        contents.clear();
        labels.clear();
    }

    /**
     * May exceed the list sizes, since setPage stores its argument unchanged while a list is
     * empty.
     */
    public int getPage() {
        return this.currentPosition;
    }
}
