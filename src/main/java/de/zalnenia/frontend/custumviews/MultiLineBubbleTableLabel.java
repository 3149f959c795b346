/*
 * Lays out Bubble views in TableRows that are created on demand, starting a new row whenever the
 * current one already holds rowLength bubbles. actRowLength counts the bubbles in actTableRow.
 * addViewBetweenBubbles resets that count to 0, so the next bubble opens a fresh row below the
 * inserted view.
 */
package de.zalnenia.frontend.custumviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import de.zalnenia.R;

import java.util.ArrayList;

import timber.log.Timber;

public class MultiLineBubbleTableLabel extends TableLayout {
  private final ArrayList<View>  bubbleList;
  private final Context          context;
  LinearLayout lin;
  private       int              rowLength    = 4;
  private       int              actRowLength = 0;
  private       TableRow         actTableRow;

  public MultiLineBubbleTableLabel(Context con, AttributeSet attrs) {
    super(con, attrs);
    this.context = con;

    bubbleList = new ArrayList<>();

    this.lin = new LinearLayout(con);
    // The first addBubble still starts a new row because actRowLength begins at 0, so this initial
    // row stays empty until deleteAllBubbles removes it.
    this.actTableRow = new TableRow(con);

    addView(this.actTableRow);
  }

  /**
   * This method adds the bubble to the choice layout
   *
   * @param bubble the bubble to be added to the list
   */
  public void addBubble(Bubble bubble) {
    if (this.rowLength == 5) {
      RelativeLayout bubbleLayout = ((RelativeLayout) bubble.findViewById(R.id.bubble_layout));
      final float scale = getContext().getResources().getDisplayMetrics().density;
      int newWidthPx = (int) (190 * scale + 0.5f);
      bubbleLayout.getLayoutParams().width = newWidthPx;
    }

    this.bubbleList.add(bubble);

    try {
      // A count of 0 means the current row must not take bubbles. With 4 per row, bubbles 1 to 4
      // share a row. For the fifth the count is 4, which is not below 4, so a new row starts with
      // the count at 1.
      if (this.actRowLength < this.rowLength &&
          this.actRowLength != 0) {
        this.actTableRow.addView(bubble);
        this.actRowLength++;
      } else {
        this.actTableRow = new TableRow(context);
        this.actTableRow.addView(bubble);
        addView(this.actTableRow);
        this.actRowLength = 1;
      }
    } catch (Exception e) {
      Timber.w(e);
    }
  }

  public void deleteAllBubbles() {
    this.bubbleList.clear();
    removeAllViews();
    this.actRowLength = 0;
  }

  public void setAllButtonsDeActive() {
    for (int i = 0; i < this.bubbleList.size(); i++) {
      ((Bubble) this.bubbleList.get(i)).setDeActivated();
    }
  }

  /**
   * Adds the view in its own row spanning the full row length;
   * the next bubble starts a new row
   *
   * @param v the view to be inserted
   */
  public void addViewBetweenBubbles(View v) {
    this.actTableRow = new TableRow(this.context);
    TableRow.LayoutParams layoutParams = new TableRow.LayoutParams();
    // Spanning rowLength columns lets the inserted view take the width of a full bubble row.
    layoutParams.span = rowLength;
    layoutParams.topMargin = 20;
    actTableRow.addView(v, 0, layoutParams);
    addView(this.actTableRow);
    this.actRowLength = 0;
    Timber.i("View between");
  }

  public void setRowLength(final int mRowLength) {
    this.rowLength = mRowLength;
  }
}
