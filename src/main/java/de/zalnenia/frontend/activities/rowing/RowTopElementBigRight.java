/*
 * A compound view that shows one of several pages, each holding either a text or a RelativeLayout
 * as content plus a label, with a row of dots marking the active page. Callers fill pages by
 * position through the two-argument setContent and setLabel. Per-page kind flags and indices point
 * each page into one of two content stores. A tap on the background advances to the next page and
 * wraps around, while setPage jumps to a given one; both redraw content, label and dots. View
 * changes are posted to the UI queue, and each posted task checks for null so it does nothing once
 * destroyView has released the views.
 */
package de.zalnenia.frontend.activities.rowing;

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
import de.zalnenia.frontend.ErgoOnClickListener;

import java.util.ArrayList;

import timber.log.Timber;

public class RowTopElementBigRight extends LinearLayout {

    /**
     * Found in the inflated layout by the constructor and set to null by destroyView, which is why
     * every posted task checks it first.
     */
    TextView contentView;
    TextView labelView;
    RelativeLayout notTextContentView;
    /**
     * Holds one ImageView dot per page once there are two or more pages; setActivePage casts each
     * child to ImageView.
     */
    private LinearLayout pagesIndicator;

    /**
     * Contents and labels of all pages
     */
    int currentPosition = 0;
    /**
     * One entry per page position: true means the page's content sits in contentStrings, false
     * means it sits in contentNonStrings.
     */
    final ArrayList<Boolean> isTextContents = new ArrayList<>();

    /**
     * One entry per page position, giving the index into whichever content list isTextContents
     * picks for that page.
     */
    final ArrayList<Integer> contentIndices = new ArrayList<>();
    /**
     * Both content lists grow only when a page is added or changes kind. Replacing a page with
     * content of the same kind overwrites its entry in place. Changing a page's kind appends a new
     * entry and repoints its index, and the old entry is set to null so no page refers to it.
     */
    final ArrayList<String> contentStrings = new ArrayList<>();
    final ArrayList<RelativeLayout> contentNonStrings = new ArrayList<>();
    /**
     * Labels are kept apart from the contents, so this list can be shorter or longer than
     * isTextContents; the click handler cycles only over positions that have both.
     */
    final ArrayList<String> labels = new ArrayList<>();

    /**
     * Shows the page at pageId, or page 0 when pageId is past the last page. With no pages yet it
     * only stores pageId and returns, so getPage reports that value until a page is shown.
     */
    public void setPage(int pageId){

        currentPosition = pageId;

        if(isTextContents.size() == 0) {
            return;
        }

        if (isTextContents.size() <= currentPosition) {

            currentPosition = 0;
        }

        setActivePage(currentPosition);

        final int index = contentIndices.get(currentPosition);

        boolean isTextContent = isTextContents.get(currentPosition);
        // A page's content entry can be null only in a list its own kind does not use, so the null
        // checks here guard the lookup and fall through to the blank case.
        if (isTextContent && contentStrings.get(index) != null) {

            // Posting defers the change to the UI thread, so setPage can be called from any
            // thread; the text and the view area are cleared or filled as a pair so only one kind
            // of content is visible.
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
        } else if (!isTextContent && contentNonStrings.get(index) != null) {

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
                        // The view area is emptied before adding, so the stored RelativeLayout is
                        // detached again the next time another page is shown and can be re-added
                        // later.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        notTextContentView.addView(contentNonStrings.get(index), params);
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
     * Shows a view directly without storing it as a page; the next page change replaces it.
     */
    public void setContent(RelativeLayout content) {
        if (content != null) {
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
                    notTextContentView.removeAllViews();
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    notTextContentView.addView(content, params);
                }
            });
        }
    }

    /**
     * Shows a text directly without storing it as a page; a null text leaves the display
     * unchanged.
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
     * Shows a label directly without storing it; the next page change overwrites it.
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
     * Inflates the layout of this element and cycles through its pages on click.
     *
     * @param context context in which this is used (Activity)
     * @param attrs   attributes from xml
     */
    public RowTopElementBigRight(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflates the element's layout with this view as parent, so the findViewById calls below
        // search the inflated children.
        inflater.inflate(R.layout.rowing_top_element_big_right, this, true);

        ConstraintLayout layout = findViewById(R.id.rowing_top_element_big_right_background);
        contentView = findViewById(R.id.content);
        labelView = findViewById(R.id.label);
        notTextContentView = findViewById(R.id.non_text_content);
        this.pagesIndicator = findViewById(R.id.pages_indicator);

        // Clicks are taken on the inner background layout, not on this view itself.
        layout.setOnClickListener(new ErgoOnClickListener("layout-button") {
            @Override
            public void onClickEvent(View v) {

                currentPosition++;

                // The position is counted up before this check. Clicks change nothing shown until
                // at least one page and one label exist.
                if (isTextContents.size() == 0 || labels.size() == 0) return;

                // Wraps at the shorter of the page and label lists, so a page without a label is
                // never reached. Example: with 3 pages and 2 labels, clicks go 0 to 1, then 2 is
                // not below min(3, 2) = 2 and the position returns to 0.
                if (Math.min(isTextContents.size(), labels.size()) <= currentPosition) {

                    currentPosition = 0;
                }

                setActivePage(currentPosition);

                // The index is final so the posted tasks below can read it; it selects an entry in
                // the list that matches this page's kind.
                final int index = contentIndices.get(currentPosition);

                boolean isTextContent = isTextContents.get(currentPosition);

                if (isTextContent && contentStrings.get(index) != null) {

                    // This task clears the view area itself and a second task clears it again, so
                    // the text never shows next to a view from the previous page.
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

                } else if (!isTextContent && contentNonStrings.get(index) != null) {

                    notTextContentView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (notTextContentView != null) {

                                notTextContentView.removeAllViews();
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                notTextContentView.addView(contentNonStrings.get(index),params);
                            }
                        }
                    });

                    contentView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (contentView != null) {
                                contentView.setText("");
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

                    // Logs the click with the label of the page now shown and its position, or a
                    // fixed name when that page has no label.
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
     * Set the non-text content of the given page
     *
     * @param content The view that should be displayed
     */
    public void setContent(final RelativeLayout content, int position) {
        // A null content leaves the page lists unchanged, but the dot row is still updated at the
        // end.
        if (content != null) {

            // A new page is only appended when position equals the current page count, because
            // ArrayList.add(index, value) throws IndexOutOfBoundsException for an index past the
            // end; pages therefore have to be filled in order 0, 1, 2 and so on.
            if (isTextContents.size() <= position) {
                isTextContents.add(position, false);
                contentIndices.add(position, contentNonStrings.size());
                contentNonStrings.add(content);
            } else if (!isTextContents.get(position)) {
                contentNonStrings.set(contentIndices.get(position), content);
            } else {
                // Switching a page from text to view. Example: page 1 stored as text at
                // contentStrings[0], with two views already in contentNonStrings;
                // contentStrings[0] becomes null, page 1 is marked false and its index becomes 2,
                // and the new view is appended at contentNonStrings[2].
                contentStrings.set(contentIndices.get(position), null);
                isTextContents.set(position, false);
                contentIndices.set(position, contentNonStrings.size());
                contentNonStrings.add(content);
            }

            // Only the page currently shown is redrawn; other pages pick up the new content when
            // they are next shown.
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
                        notTextContentView.removeAllViews();
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        notTextContentView.addView(content, params);
                    }
                });
            }
        }

        // The dot row grows only when the page count grows, so replacing a page's content adds no
        // dot.
        updatePagesIndicator();
    }

    /**
     * Set the text content of the given page
     *
     * @param text The text that should be displayed
     */
    public void setContent(final String text, int position) {
        if (text != null) {

            // Same ordering rule as for views: a new position must equal the page count, or the
            // add throws.
            if (isTextContents.size() <= position) {
                isTextContents.add(position, true);
                contentIndices.add(position, contentStrings.size());
                contentStrings.add(text);
            } else if (isTextContents.get(position)) {
                contentStrings.set(contentIndices.get(position), text);
            } else {
                // Switching a page from view to text: the old view entry is cleared, the page is
                // repointed to a newly appended string, and its flag becomes true.
                contentNonStrings.set(contentIndices.get(position), null);
                isTextContents.set(position, true);
                contentIndices.set(position, contentStrings.size());
                contentStrings.add(text);
            }

            if (currentPosition == position) {

                // Unlike the other setters, this one checks the views before posting and logs an
                // error when either has already been released.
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
     * Set the label of the given page
     *
     * @param text The label that should be displayed
     */
    public void setLabel(final String text, int position) {
        if (text != null) {

            // Labels follow the same ordering rule: a new position must equal the label count, or
            // ArrayList.add throws.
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
     * Adds page indicator dots when there are more pages than dots
     * and marks the current page.
     */
    private void updatePagesIndicator() {

        // Dots are added only with two or more pages and only while the pages outnumber the dots.
        // Reaching two pages adds two dots at once, since a single page has none; each later page
        // adds one. Example: adding pages 0, 1 and 2 gives 0, then 2, then 3 dots.
        if (isTextContents.size() > 1 && isTextContents.size() > pagesIndicator.getChildCount()) {
            if (isTextContents.size() == 2) {

                ImageView currentDot1 = new ImageView(getContext());
                currentDot1.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.grey_circle_outline, null));
                RowTop.defaultPadding(currentDot1);
                pagesIndicator.addView(currentDot1);

                ImageView currentDot2 = new ImageView(getContext());
                currentDot2.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.grey_circle_outline, null));
                RowTop.defaultPadding(currentDot2);
                pagesIndicator.addView(currentDot2);
            } else {

                ImageView currentDot = new ImageView(getContext());
                currentDot.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.grey_circle_outline, null));
                RowTop.defaultPadding(currentDot);
                pagesIndicator.addView(currentDot);
            }

            // A newly added dot starts as an outline, so the current page is marked again after
            // every addition.
            setActivePage(currentPosition);
        }
    }

    /**
     * Fills the dot at id and outlines every other dot; an id with no matching dot leaves all dots
     * outlined.
     */
    public void setActivePage(int id) {

        for (int i = 0; i < pagesIndicator.getChildCount(); i++) {

            if (i == id) {
                ((ImageView) pagesIndicator.getChildAt(i)).setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.grey_circle_filled_xml, null));
            } else {
                ((ImageView) pagesIndicator.getChildAt(i)).setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.grey_circle_outline, null));
            }
        }
    }

    /**
     * Releases the child views and all page data; tasks already posted find the view fields null
     * and do nothing.
     */
    public void destroyView() {

        this.setOnClickListener(null);
        this.removeAllViews();

        this.contentView = null;
        this.labelView = null;
        this.pagesIndicator.removeAllViews();
        this.pagesIndicator = null;

        labels.clear();
        contentNonStrings.clear();
        notTextContentView = null;

        isTextContents.clear();
        contentIndices.clear();
        contentStrings.clear();
    }

    /**
     * Returns the stored position, which setPage can leave beyond the last page when no pages
     * exist yet.
     */
    public int getPage() {

        return this.currentPosition;
    }
}
