/*
 * Paged top tile that shows one page at a time, each made of a label plus either a text value or a
 * RelativeLayout, and moves to the next page on tap. The per-position lists isTextContents,
 * contentIndices and labels describe the pages, and contentIndices points into contentStrings or
 * contentNonStrings depending on the page kind. Setters that take a position update these lists
 * and redraw only when that position is currentPosition. The click listener and setPage pick a
 * page, mark its dot in pagesIndicator and post view updates; posted runnables check for null
 * because destroyView nulls the views.
 */
package de.zalnenia.frontend.activities.rowing;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import de.zalnenia.R;
import de.zalnenia.backend.tools.LogCatcher;
import de.zalnenia.frontend.ErgoOnClickListener;

import java.util.ArrayList;

import timber.log.Timber;

@SuppressWarnings("FieldCanBeLocal")
public class RowTopElementBigLeft extends LinearLayout {
    TextView contentView;
    TextView labelView;
    RelativeLayout notTextContentView;
    private LinearLayout pagesIndicator;
    /**
     * Index of the shown page; getPage returns it.
     */
    int currentPosition = 0;

    /**
     * One entry per page, true for text content; its size is the page count that setPage and
     * updatePagesIndicator use.
     */
    final ArrayList<Boolean> isTextContents = new ArrayList<>();
    /**
     * Per page, the index into contentStrings or contentNonStrings, depending on isTextContents at
     * the same position.
     */
    final ArrayList<Integer> contentIndices = new ArrayList<>();
    /**
     * Replacing a page with content of the same kind overwrites its entry in place; changing its
     * kind adds a new entry and repoints contentIndices, and the old entry stays until destroyView.
     */
    final ArrayList<String> contentStrings = new ArrayList<>();
    final ArrayList<RelativeLayout> contentNonStrings = new ArrayList<>();
    /**
     * Indexed by page position but filled separately from the content lists, so its size can
     * differ from the page count.
     */
    final ArrayList<String> labels = new ArrayList<>();

    public RowTopElementBigLeft(final Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.rowing_top_element_big_left, this, true);
        ConstraintLayout clickableView = findViewById(R.id.rowing_top_element_big_left_background);
        contentView = findViewById(R.id.content);
        labelView = findViewById(R.id.label);
        notTextContentView = findViewById(R.id.non_text_content);
        pagesIndicator = findViewById(R.id.pages_indicator);

        // The listener sits on the background layout inside this view, not on this view itself.
        clickableView.setOnClickListener(new ErgoOnClickListener("layout-button") {
            @Override
            public void onClickEvent(View clickedButton) {
                // Incremented before the empty checks, so a tap with no pages or no labels still
                // moves currentPosition forward.
                currentPosition++;
                if(isTextContents.size() == 0) return;
                if(labels.size() == 0) return;

                // Wraps at the smaller of page count and label count: with 3 pages and 2 labels,
                // taps go 0 → 1 → 0, and page 2 is never reached by tapping.
                if(Math.min(isTextContents.size(), labels.size()) <= currentPosition){
                    currentPosition = 0;
                }

                setActivePage(currentPosition);
                final int index = contentIndices.get(currentPosition);
                boolean isText = isTextContents.get(currentPosition);
                if(isText && contentStrings.get(index) != null){
                    contentView.post(new Runnable() {
                        @Override
                        public void run() {
                            // destroyView may null the views before this runnable runs.
                            if(contentView == null || notTextContentView == null) return;
                            contentView.setText(contentStrings.get(index));
                            notTextContentView.removeAllViews();
                        }
                    });
                    notTextContentView.post(new Runnable() {
                        @Override
                        public void run() {
                            if(notTextContentView != null)notTextContentView.removeAllViews();
                        }
                    });

                }else if(!isText && contentNonStrings.get(index) != null){
                    notTextContentView.post(new Runnable() {
                        @Override
                        public void run() {
                            if(notTextContentView == null) return;
                            notTextContentView.removeAllViews();
                            LinearLayout.LayoutParams paramsExample = new LinearLayout.LayoutParams(
                                    LayoutParams.MATCH_PARENT,
                                    LayoutParams.WRAP_CONTENT);
                            // The same stored RelativeLayout is added each time it is shown;
                            // removeAllViews first detaches it from this parent, since a view can
                            // have only one parent.
                            notTextContentView.addView(contentNonStrings.get(index), paramsExample);
                        }
                    });
                    contentView.post(new Runnable() {
                        @Override
                        public void run() {
                            if(contentView != null)contentView.setText("");
                        }
                    });
                }else{
                    contentView.post(new Runnable() {
                        @Override
                        public void run() {
                            if(contentView != null)contentView.setText("");
                        }
                    });
                    notTextContentView.post(new Runnable() {
                        @Override
                        public void run() {
                            if(notTextContentView != null)notTextContentView.removeAllViews();
                        }
                    });
                }
                if(labels.get(currentPosition) != null){
                    labelView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Reads currentPosition when the runnable runs, not when it is posted,
                            // so a later page change shows that page's label.
                            if(labelView != null)labelView.setText(labels.get(currentPosition));
                        }
                    });

                    LogCatcher.dropBreadCrump(LogCatcher.BreadCrump.CLICK, labels.get(currentPosition), "row-element-big-left", currentPosition);
                }else{
                    labelView.post(new Runnable() {
                        @Override
                        public void run() {
                            if(labelView != null)labelView.setText("");
                        }
                    });
                    LogCatcher.dropBreadCrump(LogCatcher.BreadCrump.CLICK, "unnamed-position", "row-element-big-left", currentPosition);
                }
            }
        });
}

    /** Sets the page to the given id
     *
     * @param id
     */
    public void setPage(int id){
        // Stored before the empty check, so with no pages getPage returns the requested id.
        currentPosition = id;
        if(isTextContents.size() == 0) return;

        // Only ids that are too large fall back to page 0, e.g. setPage(5) with 3 pages shows page
        // 0. id must not be negative.
        if(isTextContents.size() <= currentPosition){
            currentPosition = 0;
        }

        setActivePage(currentPosition);
        final int index = contentIndices.get(currentPosition);
        boolean isText = isTextContents.get(currentPosition);
        if(isText && contentStrings.get(index) != null){
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    if(contentView != null)contentView.setText(contentStrings.get(index));
                }
            });
            notTextContentView.post(new Runnable() {
                @Override
                public void run() {
                    if(notTextContentView != null)notTextContentView.removeAllViews();
                }
            });

        }else if(!isText && contentNonStrings.get(index) != null){
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    if(contentView != null)contentView.setText("");
                }
            });
            notTextContentView.post(new Runnable() {
                @Override
                public void run() {
                    if(notTextContentView == null) return;
                    notTextContentView.removeAllViews();
                    LinearLayout.LayoutParams paramsExample = new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT);
                    notTextContentView.addView(contentNonStrings.get(index), paramsExample);
                }
            });
        }else{
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    if(contentView != null)contentView.setText("");
                }
            });
            notTextContentView.post(new Runnable() {
                @Override
                public void run() {
                    if(notTextContentView != null)notTextContentView.removeAllViews();
                }
            });
        }
        // Unlike the tap path, this checks labels.size(), so a page with no label gets an empty
        // label.
        if(currentPosition < labels.size() && labels.get(currentPosition) != null){
            labelView.post(new Runnable() {
                @Override
                public void run() {
                    if(labelView != null)labelView.setText(labels.get(currentPosition));
                }
            });
        }else{
            labelView.post(new Runnable() {
                @Override
                public void run() {
                    if(labelView != null)labelView.setText("");
                }
            });
        }
    }

    /**
     * Shows content at once without storing it in the page lists, so the next page change replaces
     * it; the same holds for setContent(String) and setLabel(String).
     */
    public void setContent(final RelativeLayout content){
        if(!(content == null)){
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    if(contentView != null)contentView.setText("");
                }
            });
            notTextContentView.post(new Runnable() {
                @Override
                public void run() {
                    if(notTextContentView == null) return;
                    notTextContentView.removeAllViews();
                    LinearLayout.LayoutParams paramsExample = new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT);
                    notTextContentView.addView(content, paramsExample);
                }
            });
        }
    }

    public void setContent(final String content){
        if(!(content == null)){
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    if(contentView != null)contentView.setText(content);
                }
            });
            notTextContentView.post(new Runnable() {
                @Override
                public void run() {
                    if(notTextContentView != null)notTextContentView.removeAllViews();
                }
            });
        }
    }

    public void setLabel(final String label){
        if(!(label == null)){
            labelView.post(new Runnable() {
                @Override
                public void run() {
                    if(labelView != null)labelView.setText(label);
                }
            });
        }
    }

    /**
     * Appends a page when position equals the page count; ArrayList.add(position, …) throws for
     * any position above the count, so pages must be added in order.
     */
    public void setContent(final RelativeLayout content, int position){
        if(!(content == null)){
            if(isTextContents.size() <= position){
                isTextContents.add(position, false);
                // The content's future index in contentNonStrings, which is its size before the
                // add below.
                contentIndices.add(position, contentNonStrings.size()); //will only be used if false
                contentNonStrings.add(content);
            }else if(!isTextContents.get(position)){
                // Same kind: overwrites the stored layout in place.
                contentNonStrings.set(contentIndices.get(position), content);
            }else{
                isTextContents.set(position, false);
                contentIndices.set(position, contentNonStrings.size()); //will only be used if false
                contentNonStrings.add(content);        }

            // Only the shown page is redrawn; other pages appear on the next tap or setPage.
            if(currentPosition == position) {
                contentView.post(new Runnable() {
                    @Override
                    public void run() {
                        if(contentView != null)contentView.setText("");
                    }
                });
                notTextContentView.post(new Runnable() {
                    @Override
                    public void run() {
                        if(notTextContentView == null) return;
                        notTextContentView.removeAllViews();
                        LinearLayout.LayoutParams paramsExample = new LinearLayout.LayoutParams(
                                LayoutParams.MATCH_PARENT,
                                LayoutParams.WRAP_CONTENT);
                        notTextContentView.addView(content, paramsExample);
                    }
                });
            }
        }
        // Runs even for null content, which adds no page and so changes nothing.
        updatePagesIndicator();
    }

    /**
     * Same storage rules as the RelativeLayout variant, mirrored for text.
     */
    public void setContent(final String content, int position){
        if(!(content == null)){
            if(isTextContents.size() <= position){
                isTextContents.add(position, true);
                contentIndices.add(position, contentStrings.size()); //will only be used if true
                contentStrings.add(content);
            }else if(isTextContents.get(position)){
                contentStrings.set(contentIndices.get(position), content);
            }else{
                isTextContents.set(position, true);
                contentIndices.set(position, contentStrings.size()); //will only be used if true
                contentStrings.add(content);
            }

            if(currentPosition == position) {
                // Unlike the other setters, a null view is checked before posting and logged.
                if(contentView!= null) contentView.post(new Runnable() {
                    @Override
                    public void run() {
                        if(contentView != null)contentView.setText(content);
                    }
                }); else {
                    Timber.e("Content view is null");
                }
                if(notTextContentView != null) notTextContentView.post(new Runnable() {
                    @Override
                    public void run() {
                        if(notTextContentView != null)notTextContentView.removeAllViews();
                    }
                }); else{
                    Timber.e("notTextContentView is null !");
                }
            }
        }
        updatePagesIndicator();
    }

    /**
     * Labels follow the same in-order append rule as content, but in their own list; the label
     * count also limits how far taps can cycle.
     */
    public void setLabel(final String label, int position){
        if(!(label == null)) {
            if(labels.size() <= position){
                labels.add(position, label);
            }else{
                labels.set(position, label);
            }

            if(currentPosition == position) {
                labelView.post(new Runnable() {
                    @Override
                    public void run() {
                        if(labelView != null)labelView.setText(label);
                    }
                });
            }
        }
    }

    /**
     * No dots for 0 or 1 page. When the second page arrives, two dots are added, because the first
     * page had none; after that, one dot per call while pages outnumber dots. Example: 1 page → 0
     * dots, 2 → 2, 3 → 3. The shown page is then marked.
     */
    private void updatePagesIndicator(){
        if(isTextContents.size() > 1) {
            if(isTextContents.size() > pagesIndicator.getChildCount()) {
                if(isTextContents.size() == 2){
                    ImageView page1 = new ImageView(getContext());
                    page1.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.grey_circle_outline, null));
                    RowTop.defaultPadding(page1);
                    pagesIndicator.addView(page1);

                    ImageView page2 = new ImageView(getContext());
                    page2.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.grey_circle_outline, null));
                    RowTop.defaultPadding(page2);
                    pagesIndicator.addView(page2);
                }else {
                    ImageView page = new ImageView(getContext());
                    page.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.grey_circle_outline, null));
                    RowTop.defaultPadding(page);
                    pagesIndicator.addView(page);
                }
                setActivePage(currentPosition);
            }
        }
    }

    /**
     * Gives the dot at id the filled drawable and every other dot the outline. An id at or past
     * the dot count leaves all dots outlined. Every child is cast to ImageView, which holds
     * because updatePagesIndicator adds only ImageViews.
     */
    public void setActivePage(int id){
        int count = pagesIndicator.getChildCount();
        for (int i = 0; i < count; i++) {
            if (i == id) {
                Drawable d = ResourcesCompat.getDrawable(getResources(), R.drawable.grey_circle_filled_xml, null);
                ImageView imageView = ((ImageView) pagesIndicator.getChildAt(i));
                imageView.setImageDrawable(d);
            } else {
                ImageView imageView = ((ImageView) pagesIndicator.getChildAt(i));
                imageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.grey_circle_outline, null));
            }
        }
    }

    /**
     * Nulls the views so that runnables already posted become no-ops, and empties every page list,
     * so the page count drops to 0.
     */
    public void destroyView(){
        setOnClickListener(null);
        removeAllViews();
        contentView = null;
        labelView = null;
        pagesIndicator.removeAllViews();
        pagesIndicator = null;

        labels.clear();
        contentNonStrings.clear();
        notTextContentView = null;
        isTextContents.clear();
        contentIndices.clear();
        contentStrings.clear();
    }

    public int getPage() {
        return currentPosition;
    }
}
