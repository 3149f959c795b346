/*
 * Builds a tappable panel that pages through labelled content, where each page is either a text
 * string or a supplied RelativeLayout. Subclasses name the layout to inflate and the clickable
 * ConstraintLayout inside it. The constructor wires that layout so each tap moves to the next page
 * and wraps back to the first. Callers fill pages with the positional setContent and setLabel
 * methods, which record them in parallel lists and grow a row of dot indicators, while setPage
 * jumps straight to a page. All view changes are posted to the views' message queues, and
 * destroyView clears the views and lists so queued work finds null fields and does nothing.
 */
package de.zalnenia.frontend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import de.zalnenia.R;
import de.zalnenia.backend.tools.LogCatcher;
import de.zalnenia.frontend.activities.rowing.RowTop;

import java.util.ArrayList;

import timber.log.Timber;

public abstract class ServiceBottomElement extends LinearLayout {

    /**
     * Shows the string of a text page; it is set to an empty string whenever a layout page is
     * shown.
     */
    TextView contentView;
    TextView labelView;
    /**
     * Holds the layout of a non-text page. Every addView into it is preceded by removeAllViews, so
     * at most one layout is attached at a time.
     */
    RelativeLayout notTextContentView;
    /**
     * Index of the shown page. The tap handler and setPage wrap it to 0 once it reaches the page
     * count, and the positional setters compare against it to decide whether to refresh the
     * screen.
     */
    private int currentPosition = 0;
    /**
     * One entry per page position saying which store holds the page: true for contentStrings,
     * false for contentNonStrings. Its size is the page count used for wrapping and for the dots.
     */
    private final ArrayList<Boolean> isTextContents = new ArrayList<>();
    /**
     * Per page position, the index into contentStrings or contentNonStrings, depending on the
     * matching isTextContents entry.
     */
    private final ArrayList<Integer> contentIndices = new ArrayList<>();
    /**
     * Append-only store of page texts. An entry is overwritten in place when its text page is
     * updated, and is left behind unreferenced when the page switches to a layout.
     */
    private final ArrayList<String> contentStrings = new ArrayList<>();
    private final ArrayList<RelativeLayout> contentNonStrings = new ArrayList<>();
    /**
     * Page labels by position, kept apart from the contents, so the two lists can differ in
     * length.
     */
    private final ArrayList<String> labels = new ArrayList<>();
    /**
     * Row of dot ImageViews, one per page once there are at least two pages.
     */
    private LinearLayout pagesIndicator;

    public ServiceBottomElement(final Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attach the subclass layout to this view, so the findViewById calls below search inside
        // it.
        LayoutInflater.from(context).inflate(getLayoutFile(), this, true);

        ConstraintLayout layout = findViewById(getConstraintLayoutID());
        contentView = findViewById(R.id.content);
        labelView = findViewById(R.id.label);
        notTextContentView = findViewById(R.id.non_text_content);
        pagesIndicator = findViewById(R.id.pages_indicator);

        // Each tap advances one page and wraps to the first. When no content or no label has been
        // set the display is left alone, although the counter still increments.
        layout.setOnClickListener(new ErgoOnClickListener("service-bottom-element") {
            @Override
            public void onClickEvent(View v) {
                currentPosition++;
                if (isTextContents.size() == 0 || labels.size() == 0) {
                    return;
                }

                // Wrap at the shorter of the two lists so both get calls stay in range. For
                // example, with 3 contents and 2 labels, a tap from page 1 gives position 2, which
                // wraps to 0.
                if (Math.min(isTextContents.size(), labels.size()) <= currentPosition) {
                    currentPosition = 0;
                }

                setActivePage(currentPosition);

                int index = contentIndices.get(currentPosition);
                boolean isText = isTextContents.get(currentPosition);
                // Text page: show the stored string and remove any attached layout.
                if (isText && contentStrings.get(index) != null) {
                    contentView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (contentView != null) {
                                contentView.setText(contentStrings.get(index));
                            }
                            if (notTextContentView != null) {
                                notTextContentView.removeAllViews();
                            }
                        }
                    });
                    notTextContentView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (notTextContentView != null) {
                                notTextContentView.removeAllViews();
                            }
                        }
                    });
                } else if (!isText && contentNonStrings.get(index) != null) {
                    // Layout page: attach the stored layout at full width. CatchingRunnable logs
                    // the IllegalStateException that addView throws when the layout still has
                    // another parent, instead of letting it escape the posted task.
                    notTextContentView.post(new CatchingRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if (notTextContentView == null) {
                                return;
                            }
                            notTextContentView.removeAllViews();
                            LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            notTextContentView.addView(contentNonStrings.get(index), layoutParams);
                        }
                    }));
                    contentView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (contentView != null) {
                                contentView.setText("");
                            }
                        }
                    });
                } else {
                    // Neither branch applies: blank both the text and the layout area.
                    contentView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (contentView != null) {
                                contentView.setText("");
                            }
                        }
                    });
                    notTextContentView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (notTextContentView != null) {
                                notTextContentView.removeAllViews();
                            }
                        }
                    });
                }

                // The label runnable reads currentPosition when it runs rather than when it is
                // posted. The breadcrumb records the label, or a fixed placeholder when the label
                // is null, together with the new position.
                if (labels.get(currentPosition) != null) {
                    labelView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (labelView != null) {
                                labelView.setText(labels.get(currentPosition));
                            }
                        }
                    });
                    LogCatcher.dropBreadCrump(LogCatcher.BreadCrump.CLICK, labels.get(currentPosition), "row-element-big-right", currentPosition);
                } else {
                    labelView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (labelView != null) {
                                labelView.setText("");
                            }
                        }
                    });
                    LogCatcher.dropBreadCrump(LogCatcher.BreadCrump.CLICK, "unnamed-position", "row-element-big-right", currentPosition);
                }
            }
        });
    }

    /**
     * Layout resource inflated by the constructor, which looks up views with the ids content,
     * label, non_text_content and pages_indicator inside it.
     */
    public abstract int getLayoutFile();

    /**
     * Id of the ConstraintLayout in that layout that receives taps. The constructor calls
     * setOnClickListener on it without a null check, so it must be present.
     */
    public abstract int getConstraintLayoutID();

    /**
     * Jumps to a page without a tap, wrapping to 0 when newPosition is at or beyond the content
     * count. For example, newPosition 5 with 3 pages shows page 0. With no content, the position
     * is stored as given and nothing is shown. Unlike the tap handler it wraps on contents only
     * and logs no breadcrumb.
     */
    public void setPage(int newPosition) {
        currentPosition = newPosition;
        if (isTextContents.size() == 0) {
            return;
        }

        if (isTextContents.size() <= currentPosition) {
            currentPosition = 0;
        }

        setActivePage(currentPosition);

        int index = contentIndices.get(currentPosition);
        boolean isText = isTextContents.get(currentPosition);
        if (isText && contentStrings.get(index) != null) {
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    if (contentView != null) {
                        contentView.setText(contentStrings.get(index));
                    }
                }
            });
            notTextContentView.post(new Runnable() {
                @Override
                public void run() {
                    if (notTextContentView != null) {
                        notTextContentView.removeAllViews();
                    }
                }
            });
        } else if (!isText && contentNonStrings.get(index) != null) {
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    if (contentView != null) {
                        contentView.setText("");
                    }
                }
            });
            notTextContentView.post(new CatchingRunnable(new Runnable() {
                @Override
                public void run() {
                    if (notTextContentView == null) {
                        return;
                    }
                    notTextContentView.removeAllViews();
                    LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    notTextContentView.addView(contentNonStrings.get(index), layoutParams);
                }
            }));
        } else {
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    if (contentView != null) {
                        contentView.setText("");
                    }
                }
            });
            notTextContentView.post(new Runnable() {
                @Override
                public void run() {
                    if (notTextContentView != null) {
                        notTextContentView.removeAllViews();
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
        } else {
            labelView.post(new Runnable() {
                @Override
                public void run() {
                    if (labelView != null) {
                        labelView.setText("");
                    }
                }
            });
        }
    }

    /**
     * Shows a layout directly without recording it as a page, so the next tap or setPage replaces
     * it. A null layout is ignored.
     */
    public void setContent(final RelativeLayout content) {
        if (content != null) {
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    if (contentView != null) {
                        contentView.setText("");
                    }
                }
            });
            notTextContentView.post(new CatchingRunnable(new Runnable() {
                @Override
                public void run() {
                    if (notTextContentView == null) {
                        return;
                    }
                    notTextContentView.removeAllViews();
                    LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    notTextContentView.addView(content, layoutParams);
                }
            }));
        }
    }

    /**
     * Shows text directly without recording it as a page, and removes any attached layout. A null
     * text is ignored.
     */
    public void setContent(final String text) {
        if (text != null) {
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    if (contentView != null) {
                        contentView.setText(text);
                    }
                }
            });
            notTextContentView.post(new Runnable() {
                @Override
                public void run() {
                    if (notTextContentView != null) {
                        notTextContentView.removeAllViews();
                    }
                }
            });
        }
    }

    /**
     * Sets the label text without storing it in labels; a null text is ignored.
     */
    public void setLabel(final String text) {
        if (text != null) {
            labelView.post(new Runnable() {
                @Override
                public void run() {
                    if (labelView != null) {
                        labelView.setText(text);
                    }
                }
            });
        }
    }

    /**
     * Applies the default text sizes, which TextView treats as scaled pixels. Both size changes
     * run in one runnable posted on labelView.
     */
    public void setTextSize() {
        if (labelView != null && contentView != null) {
            labelView.post(new Runnable() {
                @Override
                public void run() {
                    labelView.setTextSize(17f);
                    contentView.setTextSize(23f);
                }
            });
        }
    }

    /**
     * Alternative size preset with a smaller label and a larger content text than setTextSize.
     */
    public void setTextSizeKinomap() {
        if (labelView != null && contentView != null) {
            labelView.post(new Runnable() {
                @Override
                public void run() {
                    labelView.setTextSize(15f);
                    contentView.setTextSize(25f);
                }
            });
        }
    }

    /**
     * Stores a layout page at position. position must not exceed the current page count, because
     * ArrayList.add at a larger index throws IndexOutOfBoundsException, so new pages are added in
     * order 0, 1, 2 and so on.
     */
    public void setContent(final RelativeLayout content, int position) {
        if (content != null) {

            if (isTextContents.size() <= position) {
                isTextContents.add(position, false);
                contentIndices.add(position, contentNonStrings.size());
                contentNonStrings.add(content);
            } else if (!isTextContents.get(position)) {
                // Position already holds a layout: replace it in place and keep its index.
                contentNonStrings.set(contentIndices.get(position), content);
            } else {
                // Position held text: switch it to a new layout slot. For example, with
                // contentNonStrings of size 2 the page gets index 2, and its old string stays in
                // contentStrings unreferenced.
                isTextContents.set(position, false);
                contentIndices.set(position, contentNonStrings.size());
                contentNonStrings.add(content);
            }

            // Refresh the screen only when this page is the one being shown; otherwise the new
            // content appears on the next tap or setPage.
            if (currentPosition == position) {
                contentView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (contentView != null) {
                            contentView.setText("");
                        }
                    }
                });

                notTextContentView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (notTextContentView == null) {
                            return;
                        }
                        // Here any Exception from the view changes is logged, not only
                        // IllegalStateException.
                        try {
                            notTextContentView.removeAllViews();
                            LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            notTextContentView.addView(content, layoutParams);
                        } catch (Exception e) {
                            Timber.w("Not adding view due to error");
                        }
                    }
                });
            }
        }
        // Runs even when content is null, and adds dots only when the page count has grown.
        updatePagesIndicator();
    }

    /**
     * Text counterpart of the layout setter above, with the same in-order rule for position.
     * Replacing a layout page leaves the old layout in contentNonStrings unreferenced.
     */
    public void setContent(final String text, int position) {
        if (text != null) {
            if (isTextContents.size() <= position) {
                isTextContents.add(position, true);
                contentIndices.add(position, contentStrings.size());
                contentStrings.add(text);
            } else if (isTextContents.get(position)) {
                contentStrings.set(contentIndices.get(position), text);
            } else {
                isTextContents.set(position, true);
                contentIndices.set(position, contentStrings.size());
                contentStrings.add(text);
            }

            if (currentPosition == position) {
                if (contentView != null) {
                    contentView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (contentView != null) {
                                contentView.setText(text);
                            }
                        }
                    });
                } else {
                    Timber.e("Content view is null");
                }
                if (notTextContentView != null) {
                    notTextContentView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (notTextContentView != null) {
                                notTextContentView.removeAllViews();
                            }
                        }
                    });
                } else {
                    Timber.e("notTextContentView is null !");
                }
            }
        }
        updatePagesIndicator();
    }

    /**
     * Stores the label for position under the same in-order rule. Labels do not change the page
     * count or the dots, but the tap handler cycles through no more pages than there are labels.
     */
    public void setLabel(final String text, int position) {
        if (text != null) {

            if (labels.size() <= position) {
                labels.add(position, text);
            } else {
                labels.set(position, text);
            }

            if (currentPosition == position) {
                labelView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (labelView != null) {
                            labelView.setText(text);
                        }
                    }
                });
            }
        }
    }

    /**
     * Grows the dot row to match the page count. A single page shows no dots; when the second page
     * arrives two dots are added at once, and each later page adds one. For example, 1, 2 and 3
     * pages give 0, 2 and 3 dots. Replacing an existing page leaves the row alone.
     */
    private void updatePagesIndicator() {
        if (isTextContents.size() > 1 && isTextContents.size() > pagesIndicator.getChildCount()) {
            if (isTextContents.size() == 2) {
                ImageView first = new ImageView(getContext());
                first.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.white_circle_outline, null));
                RowTop.defaultPadding(first);
                pagesIndicator.addView(first);

                ImageView second = new ImageView(getContext());
                second.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.white_circle_outline, null));
                RowTop.defaultPadding(second);
                pagesIndicator.addView(second);
            } else {
                ImageView first = new ImageView(getContext());
                first.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.white_circle_outline, null));
                RowTop.defaultPadding(first);
                pagesIndicator.addView(first);
            }
            // Re-mark the current page, because new dots start as outlines.
            setActivePage(currentPosition);
        }
    }

    public int getPage() {
        return currentPosition;
    }

    /**
     * Fills the dot at index id and outlines the rest; an id outside the row leaves every dot
     * outlined. The casts rely on every child being an ImageView, as updatePagesIndicator adds
     * them.
     */
    public void setActivePage(int id) {
        int count = pagesIndicator.getChildCount();
        for (int i = 0; i < count; i++) {
            if (i == id) {
                ((ImageView) pagesIndicator.getChildAt(i)).setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.white_circle_filled_xml, null));
            } else {
                ((ImageView) pagesIndicator.getChildAt(i)).setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.white_circle_outline, null));
            }
        }
    }

    /**
     * Tears the element down: removes its child views, drops the view references and empties every
     * page list. Runnables that were already posted check their view field for null and then do
     * nothing.
     */
    public void destroyView() {
        setOnClickListener(null);

        this.removeAllViews();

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

    /**
     * Runs a task and logs any IllegalStateException it throws instead of letting it escape the
     * posted task. Other exceptions still propagate.
     */
    private static class CatchingRunnable implements Runnable {
        private Runnable inner;

        public CatchingRunnable(Runnable r) {
            inner = r;
        }

        @Override
        public void run() {
            try {
                inner.run();
            } catch (IllegalStateException e) {
                Timber.w(e, "Catched illegal state");
            }
        }
    }
}
