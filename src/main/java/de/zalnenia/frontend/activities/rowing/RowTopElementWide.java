/*
 * A tappable tile that pages through stored values and labels, without timeouts or colour changes.
 * Parallel lists hold a value and a label per page. A tap or setPage picks an index, wraps it to 0
 * at the smaller list size and posts text updates that re-read the lists when they run. Each
 * posted update checks its view for null, because destroyView nulls both views while updates may
 * still be queued.
 */
package de.zalnenia.frontend.activities.rowing;

import android.content.Context;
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

import java.util.ArrayList;

public class RowTopElementWide extends LinearLayout {
    final ArrayList<String> contents = new ArrayList<>();
    final ArrayList<String> labels = new ArrayList<>();
    /**
     * Page on screen; posted updates read it when they run.
     */
    int currentPosition = 0;
    TextView labelView;
    TextView contentView;
    private LinearLayout pagesIndicator;

    /**
     * Inflates the small layout with no click listener, so paging by tap needs the AttributeSet
     * constructor.
     */
    public RowTopElementWide(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.rowing_top_element_small, this, true);
        contentView = findViewById(R.id.content);
        labelView = findViewById(R.id.label);
        pagesIndicator = findViewById(R.id.pages_indicator);
    }

    public RowTopElementWide(final Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater
                .from(context)
                .inflate(R.layout.rowing_top_element_wide, this,true);

        contentView = findViewById(R.id.content);
        labelView = findViewById(R.id.label);
        pagesIndicator = findViewById(R.id.pages_indicator);

        setOnClickListener(new ErgoOnClickListener("row-top-element") {
            @Override
            public void onClickEvent(View view) {
                // Advances and wraps at the smaller list size: with two values and two labels, a
                // tap on page 1 returns to page 0.
                currentPosition++;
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
                            if (contentView != null) {
                                contentView.setText(contents.get(currentPosition));
                            }
                        }
                    });
                } else {
                    contentView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (contentView != null) {
                                contentView.setText("");
                            }
                        }
                    });
                }
                if (labels.get(currentPosition) != null) {
                    labelView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (labelView != null) {
                                labelView.setText(labels.get(currentPosition));
                            }
                        }
                    });
                    // Breadcrumb records the label and index of the page now shown.
                    LogCatcher.dropBreadCrump(LogCatcher.BreadCrump.CLICK, labels.get(currentPosition), "row-top-element-wide", currentPosition);
                } else {
                    labelView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (labelView != null) {
                                labelView.setText("");
                            }
                        }
                    });
                    LogCatcher.dropBreadCrump(LogCatcher.BreadCrump.CLICK, "unnnamed-position", "row-top-element-wide", currentPosition);
                }
            }
        });
    }

    /**
     * Selects a page directly. An index at or past the smaller list size falls back to 0, and with
     * either list empty only the index is stored.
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
        // The view checks let this run after destroyView has nulled the views without posting
        // anything.
        if (contents.get(currentPosition) != null && contentView != null) {
            contentView.post(() -> {
                if (contentView != null) {
                    contentView.setText(contents.get(currentPosition));
                }
            });
        } else {
            if (contentView != null) {
                contentView.post(() -> {
                    if (contentView != null) {
                        contentView.setText("");
                    }
                });
            }
        }
        if (labels.get(currentPosition) != null && labelView != null) {
            labelView.post(() -> {
                if (labelView != null) {
                    labelView.setText(labels.get(currentPosition));
                }
            });
        } else {
            if (labelView != null) {
                labelView.post(() -> {
                    if (labelView != null) {
                        labelView.setText("");
                    }
                });
            }
        }
    }

    /**
     * Shows a value without storing it, so the next page change replaces it.
     */
    public void setContent(final String content) {
        if (content == null || contentView == null) {
            return;
        }
        contentView.post(() -> {
            if (contentView != null) {
                contentView.setText(content);
            }
        });
    }

    public void setLabel(final String label) {
        if (label == null || labelView == null) {
            return;
        }
        labelView.post(() -> {
            if (labelView != null) {
                labelView.setText(label);
            }
        });
    }

    /**
     * Stores nothing once destroyView has nulled the views. Otherwise an index equal to the size
     * appends, a smaller one overwrites and a larger one makes ArrayList.add throw. Null content
     * only refreshes the dots.
     */
    public void setContent(final String content, int position) {
        if (contentView == null) {
            return;
        }
        if (content != null) {
            if (contents.size() <= position) {
                contents.add(position, content);
            } else {
                contents.set(position, content);
            }
            if (currentPosition == position) {
                contentView.post(() -> {
                    if (contentView != null) {
                        contentView.setText(content);
                    }
                });
            }
        }
        updatePagesIndicator();
    }

    /**
     * Stores labels by the same index rule; labelView is checked only inside the posted update,
     * not before storing.
     */
    public void setLabel(final String label, int position) {
        if (label != null) {
            if (labels.size() <= position) {
                labels.add(position, label);
            } else {
                labels.set(position, label);
            }
            if (currentPosition == position) {
                labelView.post(() -> {
                    if (labelView != null) {
                        labelView.setText(label);
                    }
                });
            }
        }
    }

    /**
     * Adds at most one dot per call, or two on reaching two pages. Because setContent(String, int)
     * grows contents by at most one each time, this keeps the dot count equal to the contents
     * size: sizes 1, 2 and 3 give 0, 2 and 3 dots.
     */
    private void updatePagesIndicator() {
        if (contents.size() > 1 && contents.size() > pagesIndicator.getChildCount()) {
            if (contents.size() == 2) {
                ImageView imageView = new ImageView(getContext());
                imageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.grey_circle, null));
                RowTop.defaultPadding(imageView);
                pagesIndicator.addView(imageView);
                ImageView imageView2 = new ImageView(getContext());
                imageView2.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.grey_circle, null));
                RowTop.defaultPadding(imageView2);
                pagesIndicator.addView(imageView2);
            } else {
                ImageView imageView = new ImageView(getContext());
                imageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.grey_circle, null));
                RowTop.defaultPadding(imageView);
                pagesIndicator.addView(imageView);
            }
            setActivePage(currentPosition);
        }
    }

    /**
     * Fills the dot at id and draws the rest as plain circles; an out-of-range id leaves none
     * filled.
     */
    public void setActivePage(int id) {
        for (int i = 0; i < pagesIndicator.getChildCount(); i++) {
            if (i == id) {
                ((ImageView) pagesIndicator.getChildAt(i)).setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.grey_circle_filled, null));
            } else {
                ((ImageView) pagesIndicator.getChildAt(i)).setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.grey_circle, null));
            }
        }
    }

    /**
     * Unhooks the tap listener and nulls the view fields so queued updates skip. Emptying labels
     * makes setPage return before it touches the nulled pagesIndicator.
     */
    public void destroyView() {
        setOnClickListener(null);
        removeAllViews();
        
        this.contentView = null;
        this.labelView = null;
        
        pagesIndicator.removeAllViews();
        pagesIndicator = null;
        
        labels.clear();
    }
}
