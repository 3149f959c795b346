/*
 * Shows one of several pages of a value and its label in a tile that can be flipped, with a row of
 * dots marking the current page. Callers store texts per page with setContent and setLabel taking
 * a position. Only the page at currentPosition is written to the views, and always through post so
 * the change lands on the UI thread. A click or setPage moves currentPosition and redraws from the
 * stored lists. A per-page absolute deadline in timeoutTable decides whether the shown text is
 * white or greyed out; it is checked when content is redrawn and by delayed runnables.
 */
package de.zalnenia.frontend;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.tools.LogCatcher;
import de.zalnenia.frontend.activities.rowing.RowTop;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import timber.log.Timber;

/**
 * An observable value display element for a TextView hosting a rower relevant value. Use the {@link #setContent(String)} method to update the content.
 * This element has the ability to be flipped through.
 */
public abstract class ServiceBottomTimeoutElement extends LinearLayout {

    /**
     * Index of the page on screen. The click listener, the setters and the posted runnables all
     * share it, and the runnables read it when they run, not when they were posted.
     */
    private int currentPosition=0;
    private final ArrayList<String> contents=new ArrayList<>();
    private final ArrayList<String> labels=new ArrayList<>();
    /**
     * Maps a page index to the absolute time in milliseconds, as from System.currentTimeMillis,
     * after which that page's value is drawn greyed out.
     */
    private HashMap<Integer,Long> timeoutTable;
    private TextView contentView;
    private TextView labelView;
    private LinearLayout pagesIndicator;
    /**
     * Created lazily by setContentWithTimeout. It holds at most one pending stale check, because
     * each call clears its queue first.
     */
    Handler mTimeoutHandler;
    /**
     * Filled lazily with the white colour the first time content is drawn or a timeout is set.
     */
    Integer mainColor;
    /**
     * Layout inflated by both constructors. It must contain views with the ids content, label and
     * pages_indicator, because they are looked up right after inflation.
     */
    abstract public int getLayoutFile();

    public ServiceBottomTimeoutElement(Context context){
        super(context);
        LayoutInflater.from(context).inflate(getLayoutFile(), this, true);
        timeoutTable=new HashMap<>();
        contentView=findViewById(( R.id.content));
        labelView=findViewById((R.id.label));
        pagesIndicator=findViewById(R.id.pages_indicator);
    }

    /**
     * Only this constructor installs the click listener, so an element built with the one-argument
     * constructor does not flip on tap.
     */
    public ServiceBottomTimeoutElement(Context context, AttributeSet attrs) {
        super(context,attrs);
        LayoutInflater.from(context).inflate(getLayoutFile(), this, true);
        timeoutTable=new HashMap<>();
        contentView=findViewById(( R.id.content));
        labelView=findViewById((R.id.label));
        pagesIndicator=findViewById(R.id.pages_indicator);
        // cycle through the pages on click
        setOnClickListener(new ErgoOnClickListener() {
            @Override
            public void onClickEvent(View v) {
                // The index is advanced before the empty check, so a tap with no pages still moves
                // it; the wrap below resets it once pages exist.
                currentPosition = currentPosition + 1;
                if(contents.size()==0||labels.size()==0)return;
                // Wraps at the shorter of the two lists, so the shown page has both a content and
                // a label entry. With 3 contents and 2 labels, a tap from page 1 gives 2, which
                // wraps to 0.
                if(Math.min(contents.size(),labels.size())<=currentPosition)currentPosition=0;
                setActivePage(currentPosition);
                if (contents.get(currentPosition) != null) {
                    contentView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checks the bound again because the list can change between posting
                            // and running.
                            if(currentPosition<contents.size()) updateContentViewContent(contents.get(currentPosition));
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
                            if(labelView!=null) labelView.setText(labels.get(currentPosition));
                        }
                    });
                    LogCatcher.dropBreadCrump(LogCatcher.BreadCrump.CLICK, labels.get(currentPosition), "row-top-element-small", currentPosition);
                } else {
                    labelView.post(new Runnable() {
                        @Override
                        public void run() {
                            if(labelView!=null) labelView.setText("");
                        }
                    });
                    LogCatcher.dropBreadCrump(LogCatcher.BreadCrump.CLICK, "unnamed-position", "row-top-element-small", currentPosition);
                }
            }
        });
    }

    /**
     * Jumps straight to pageId with the same steps as a tap. An index at or past the shorter list
     * falls back to page 0. With an empty list, the index is stored without redrawing.
     */
    public void setPage(int pageId){
        currentPosition = pageId;
        if(contents.size()==0||labels.size()==0)return;
        if(Math.min(contents.size(),labels.size())<=currentPosition)currentPosition=0;
        setActivePage(currentPosition);
        if (contents.get(currentPosition) != null) {
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    if(currentPosition<contents.size()) updateContentViewContent(contents.get(currentPosition));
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
                    if(labelView!=null) labelView.setText(labels.get(currentPosition));
                }
            });
        } else {
            labelView.post(new Runnable() {
                @Override
                public void run() {
                    if(labelView!=null) labelView.setText("");
                }
            });
        }
    }

    String lastContent;

    /**
     * Touches the views directly, so it must run on the UI thread; the other methods reach it
     * through post. It writes the text, then colours it from the current page's deadline: past the
     * deadline it greys, before it it stays white and schedules a TimeoutHandling for the
     * remaining time, and with no deadline it is white.
     */
    public void updateContentViewContent(String content){
        if(mainColor==null) mainColor = getResources().getColor(R.color.white);
        if(contentView == null){
            return;
        }
        if (contentView.getCurrentTextColor() != mainColor) {
            contentView.setTextColor(getResources().getColor(R.color.white));
        }
        contentView.setText(content);
        if(timeoutTable.containsKey(currentPosition) && timeoutTable.get(currentPosition)!=null){
            long timeout = timeoutTable.get(currentPosition);
            // With a deadline of 5000 and a current time of 3000, the text stays white and the
            // check is posted 2000 ms later.
            if(timeout<System.currentTimeMillis()){
                contentView.setTextColor(getResources().getColor(R.color.black_20));
            } else {
                contentView.setTextColor(getResources().getColor(R.color.white));
                TimeoutHandling timeoutHandling = new TimeoutHandling(contentView, currentPosition, this);

                // timeout is an absolute time, the handler needs the remaining delay
                contentView.postDelayed(timeoutHandling, timeout - System.currentTimeMillis());
            }
        }else{
            contentView.setTextColor(getResources().getColor(R.color.white));
        }
        lastContent = content;
    }

    /**
     * Draws text on the current page without storing it in contents, so a later flip or setPage
     * replaces it with the stored value. Null is ignored.
     */
    public void setContent(final String text){
        if(text!=null) {
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    updateContentViewContent(text);
                }
            });
        }
    }


    public void setLabel(final String text) {
        if(text!=null) {
            labelView.post(new Runnable() {
                @Override
                public void run() {
                    if(labelView!=null) labelView.setText(text);
                }
            });
        }
    }

    /**
     * Greys out the slot at {@code position} when it is currently on screen. Idempotent.
     */
    public void fadeSlotToStale(final int position) {
        // The check happens before posting, so a slot that becomes current later is not greyed by
        // this call.
        if(currentPosition != position) return;
        if(contentView == null) return;
        contentView.post(() -> {
            // destroyView may null the view before the posted block runs.
            if(contentView == null) return;
            contentView.setTextColor(getResources().getColor(R.color.black_20));
        });
    }

    /**
     * Replaces the content of the slot with "--" and greys it out.
     */
    public void resetSlotForHrLoss(final int position) {
        applySlotPhase(position, "--", R.color.black_20);
    }

    public void setSlotToConnecting(final int position) {
        applySlotPhase(position, "--", R.color.white);
    }

    /**
     * Stores text for position and draws it in colorRes only if that page is on screen. Padding
     * makes the index exist: with 1 stored page and position 3, empty pages are added at 1 and 2,
     * then text at 3. Removing the deadline stops the timeout logic from recolouring this slot
     * later.
     */
    private void applySlotPhase(final int position, final String text, final int colorRes) {
        // Write the text into the contents list, padding it up to the position.
        while (contents.size() < position) {
            contents.add("");
        }
        if (contents.size() == position) {
            contents.add(text);
        } else {
            contents.set(position, text);
        }
        if(timeoutTable != null) {
            timeoutTable.remove(position);
        }
        updatePagesIndicator();
        if(currentPosition != position) return;
        if(contentView == null) return;
        contentView.post(() -> {
            if(contentView == null) return;
            contentView.setText(text);
            contentView.setTextColor(getResources().getColor(colorRes));
        });
    }

    /**
     * Stores text for position and sets its deadline to now plus timeout milliseconds, then
     * schedules one check shortly after that deadline. Clearing the handler queue first means only
     * the newest timeout is checked, and a pending check for an earlier page is dropped.
     */
    public void setContentWithTimeout(final String text, int position, long timeout){
        setContent(text,position);
        timeoutTable.put(position,System.currentTimeMillis()+timeout);

        if(mTimeoutHandler==null) mTimeoutHandler=new Handler();
        if(mainColor==null) mainColor = getResources().getColor(R.color.white);
        if (contentView.getCurrentTextColor() != mainColor) {
            contentView.setTextColor(getResources().getColor(R.color.white));
        }
        mTimeoutHandler.removeCallbacksAndMessages(null);
        // The extra 5 ms lets the deadline pass before the check runs. A timeout of 3000 set at
        // time 1000 gives deadline 4000; the check runs near 4005 and greys the text if the same
        // page is still shown and the deadline was not renewed.
        mTimeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(currentPosition!=position)return;
                if(!timeoutTable.containsKey(currentPosition)||timeoutTable.get(currentPosition)==null){
                    return;
                }
                if(timeoutTable.get(currentPosition)<=System.currentTimeMillis()){
                    contentView.setTextColor(getResources().getColor(R.color.black_20));
                }
                else{
                    contentView.setTextColor(getResources().getColor(R.color.white));
                }
            }
        }, timeout+5);
    }

    /**
     * Stores text at position and draws it only if that page is on screen. The dot row is
     * refreshed even when text is null.
     */
    public void setContent(final String text, int position){
        if(text!=null) {
            if(contents.size()<=position){
                contents.add(position,text);
            }else{
                contents.set(position,text);
            }

            if(currentPosition==position){
                contentView.post(new TextViewWrapper((contentView),
                text));
            }
        }

        updatePagesIndicator();
    }

    /**
     * Delayed check posted by updateContentViewContent. Weak references let the view and the
     * element be collected while the delay is pending. It greys the text only when its page is
     * still current and a heart rate monitor exists and is not connected.
     */
    private static class TimeoutHandling implements Runnable {

        private final WeakReference<TextView> mRef;
        int target;
        private final WeakReference<ServiceBottomTimeoutElement> instanceRef;

        public TimeoutHandling(TextView target, int targetPos, ServiceBottomTimeoutElement ref) {
            this.mRef = new WeakReference<>(target);
            this.target=targetPos;
            this.instanceRef=new WeakReference<>(ref);

        }

        @Override
        public void run() {
            if(instanceRef.get()==null)return;
            if(mRef.get()==null)return;
            if(instanceRef.get().currentPosition!=target)return;


            // grey out the text if the heart rate monitor is disconnected
            if(ErgoApplication.getHeartRateMonitor()!=null&&!ErgoApplication.getHeartRateMonitor().isConnected()) {
                mRef.get().setTextColor(instanceRef.get().getResources().getColor(R.color.black_20));
            }
        }
    }

    /**
     * Stores labels by the same rule as setContent with a position, but leaves the dot row alone.
     */
    public void setLabel(final String text, int position){
        if(text!=null) {
            if(labels.size()<=position){
                labels.add(position,text);
            }else {
                labels.set(position,text);

            }
            if(currentPosition==position){
                labelView.post(new Runnable() {
                    @Override
                    public void run() {
                        if(labelView!=null) labelView.setText(text);
                    }
                });
            }
        }
    }

    /**
     * Sets a text on the view if the view still exists when run. Failures are logged with Timber
     * instead of being thrown on the UI thread.
     */
    private static class TextViewWrapper implements Runnable{
        private final WeakReference<TextView> self;
        private final String text;

        protected TextViewWrapper(TextView refTarget,String update){
            self = new WeakReference<>(refTarget);
            this.text = update;
        }

        @Override
        public void run() {
            try {
                if(self.get()!=null) {
                    self.get().setText(text);
                }
            }catch(Exception e){
                Timber.w(e,"failed to update text");
            }
        }
    }

    private void updatePagesIndicator() {
        // Dots appear only once there are two or more pages. When the second page arrives, two
        // dots are added at once, because the first page never got its own. After that, dots are
        // added until there is one per page.
        if(contents.size()>1&&contents.size()>pagesIndicator.getChildCount()){
            if(contents.size()==2){
                Drawable circle_outline = ResourcesCompat.getDrawable(getResources(), R.drawable.white_circle_outline, null);
                {
                    ImageView image = new ImageView(getContext());

                    image.setImageDrawable(circle_outline);
                    RowTop.defaultPadding(image);
                    pagesIndicator.addView(image);
                }
                {
                    ImageView image2 = new ImageView(getContext());

                    image2.setImageDrawable(circle_outline);
                    RowTop.defaultPadding(image2);
                    pagesIndicator.addView(image2);
                }
            }else{
                while(contents.size()>pagesIndicator.getChildCount()) {
                    ImageView image = new ImageView(getContext());
                    image.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.white_circle_outline, null));
                    RowTop.defaultPadding(image);
                    pagesIndicator.addView(image);
                }
            }
            // New dots are drawn as outlines, so the current page's dot is filled again
            // afterwards.
            setActivePage(currentPosition);
        }
    }

    /**
     * Fills the dot at index id and outlines all the others. An id outside the dot range leaves
     * every dot outlined.
     */
    public void setActivePage(int id) {
        int size = pagesIndicator.getChildCount();
        for (int i = 0; i < size; i++) {
            if (i == id) {
                ((ImageView) pagesIndicator.getChildAt(i)).setImageDrawable(getResources().getDrawable(R.drawable.white_circle_filled_xml));
            } else {
                ((ImageView) pagesIndicator.getChildAt(i)).setImageDrawable(getResources().getDrawable(R.drawable.white_circle_outline));
            }
        }
    }

    public int getPage() {
        return currentPosition;
    }

    /**
     * Clears the handler queue so that no stale check runs on a detached view. Blocks that were
     * already posted check labelView and contentView for null and end quietly once these are
     * cleared.
     */
    public void destroyView() {
        setOnClickListener(null);
        removeAllViews();
        if(mTimeoutHandler!=null)mTimeoutHandler.removeCallbacksAndMessages(null);
        labelView = null;
        contentView = null;
        pagesIndicator.removeAllViews();
        pagesIndicator = null;
        contents.clear();
        labels.clear();
    }
}
