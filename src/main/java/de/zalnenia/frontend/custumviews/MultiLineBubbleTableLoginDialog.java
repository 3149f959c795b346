/*
 * Lays out Bubble views in up to nine TableRows as MultiLineBubbleTable does, with three
 * differences: five bubbles per row by default, failures in addBubble written to LogCatcher, and
 * removal of single bubbles. The constructor creates the rows from the row count in the
 * MultiLineBubbleTable attributes. addBubble picks a row from the running count in bubbleList.
 * removeBubble rebuilds every row by re-adding the remaining bubbles through addBubble.
 */
package de.zalnenia.frontend.custumviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import de.zalnenia.R;
import de.zalnenia.backend.tools.LogCatcher;

import java.util.ArrayList;

import timber.log.Timber;

public class MultiLineBubbleTableLoginDialog extends TableLayout {
  TableRow tableRow1;
  TableRow tableRow2;
  TableRow tableRow3;
  TableRow tableRow4;
  TableRow tableRow5;
  TableRow tableRow6;
  TableRow tableRow7;
  TableRow tableRow8;
  TableRow tableRow9;
  private final ArrayList<Bubble> bubbleList;
  /**
   * Five per row means every added bubble is widened in addBubble unless setRowLength changes the
   * value first; at five per row the sixth bubble goes to the second row.
   */
  private int rowLength = 5;
  private int rowCount  = 0;

  public MultiLineBubbleTableLoginDialog(Context con, AttributeSet attrs) {
    super(con, attrs);

    TypedArray typedArray = con.obtainStyledAttributes(attrs, R.styleable.MultiLineBubbleTable);
    // Reads the first styleable attribute with a default of 9. Rows past that count stay null, so
    // a count of 2 leaves rows 3 to 9 null.
    this.rowCount = typedArray.getInt(0, 9);
    Timber.d("Found a row count of %d", this.rowCount);
    typedArray.recycle();

    this.bubbleList = new ArrayList<>();

    this.tableRow1 = new TableRow(con);

    if (this.rowCount > 1) {
      this.tableRow2 = new TableRow(con);
    }

    if (this.rowCount > 2) {
      this.tableRow3 = new TableRow(con);
    }

    if (this.rowCount > 3) {
      this.tableRow4 = new TableRow(con);
    }

    if (this.rowCount > 4) {
      this.tableRow5 = new TableRow(con);
    }

    if (this.rowCount > 5) {
      this.tableRow6 = new TableRow(con);
    }

    if (this.rowCount > 6) {
      this.tableRow7 = new TableRow(con);
    }

    if (this.rowCount > 7) {
      this.tableRow8 = new TableRow(con);
    }
    if (this.rowCount > 8) {
      this.tableRow9 = new TableRow(con);
    }

    wrapAddView(this.tableRow1);

    wrapAddView(this.tableRow2);
    wrapAddView(this.tableRow3);
    wrapAddView(this.tableRow4);
    wrapAddView(this.tableRow5);
    wrapAddView(this.tableRow6);

    wrapAddView(this.tableRow7);
    wrapAddView(this.tableRow8);
    wrapAddView(this.tableRow9);
  }

  /**
   * helper method that adds the view only if it is not null
   *
   * @param v the view to be added
   */
  public void wrapAddView(View v) {
    if (v == null) {
      return;
    }
    addView(v);
  }

  /**
   * This method adds a new bubble to the table layout according to the
   * given row length. The bubble is placed into the row matching its position
   *
   * @param bubble the bubble to be added
   */
  public void addBubble(final Bubble bubble) {
    if (this.rowLength == 5) {
      // The bubble must contain a RelativeLayout with id bubble_layout that has layout params. Its
      // width becomes 190 dp in pixels, e.g. 285.5 truncated to 285 at density 1.5.
      RelativeLayout bubbleLayout = ((RelativeLayout) bubble.findViewById(R.id.bubble_layout));
      final float scale = getContext().getResources().getDisplayMetrics().density;
      int newWidthPx = (int) (190 * scale + 0.5f);
      bubbleLayout.getLayoutParams().width = newWidthPx;
    }

    this.bubbleList.add(bubble);

    try {
      // Size minus one is the new bubble's position, and dividing by the row length gives its row,
      // e.g. position 7 with 5 per row is row 1. A null row, or one past the ninth, receives
      // nothing, though the bubble stays in bubbleList. A row length of 0 throws and the exception
      // is only logged.
      switch ((this.bubbleList.size() - 1) / this.rowLength) {
        case 0:
          this.tableRow1.addView(bubble);
          break;
        case 1:
          if (this.tableRow2 != null) {
            this.tableRow2.addView(bubble);
          }
          break;
        case 2:
          if (this.tableRow3 != null) {
            this.tableRow3.addView(bubble);
          }
          break;
        case 3:
          if (this.tableRow4 != null) {
            this.tableRow4.addView(bubble);
          }
          break;
        case 4:
          if (this.tableRow5 != null) {
            this.tableRow5.addView(bubble);
          }
          break;
        case 5:
          if (this.tableRow6 != null) {
            this.tableRow6.addView(bubble);
          }
          break;
        case 6:
          if (this.tableRow7 != null) {
            this.tableRow7.addView(bubble);
          }
          break;
        case 7:
          if (this.tableRow8 != null) {
            this.tableRow8.addView(bubble);
          }
          break;
        case 8:
          if (this.tableRow9 != null) {
            this.tableRow9.addView(bubble);
          }
          break;
      }
    } catch (Exception e) {
      LogCatcher.write(e);
    }
  }

  /**
   * This method removes the given bubble from the list of bubbles
   * and lays out the remaining bubbles again
   *
   * @param b the bubble to be removed
   */
  public void removeBubble(Bubble b) {
    if (b != null) {
      // A null bubble, or one not in the list, leaves both the list and the rows untouched.
      if (bubbleList.remove(b)) {
        // The copy is needed because addBubble appends to bubbleList, so re-adding while iterating
        // that same list would fail. Clearing the list first makes positions restart at 0.
        ArrayList<Bubble> bubbles = new ArrayList<>(this.bubbleList);
        this.bubbleList.clear();
        safeDeleteRow(this.tableRow1);
        safeDeleteRow(this.tableRow2);
        safeDeleteRow(this.tableRow3);
        safeDeleteRow(this.tableRow4);
        safeDeleteRow(this.tableRow5);
        safeDeleteRow(this.tableRow6);
        safeDeleteRow(this.tableRow7);
        safeDeleteRow(this.tableRow8);
        safeDeleteRow(this.tableRow9);

        // Re-adding closes the gap: with 5 per row and seven bubbles, removing the second leaves
        // six, the first five refill row one, and the last moves to row two.
        for (Bubble bubble : bubbles) {
          addBubble(bubble);
        }
      }
    }
  }

  private void safeDeleteRow(final TableRow row) {
    if (row != null) {
      row.removeAllViews();
    }
  }

  public void deleteAllBubbles() {
    this.bubbleList.clear();
    safeDeleteRow(this.tableRow1);
    safeDeleteRow(this.tableRow2);
    safeDeleteRow(this.tableRow3);
    safeDeleteRow(this.tableRow4);
    safeDeleteRow(this.tableRow5);
    safeDeleteRow(this.tableRow6);
    safeDeleteRow(this.tableRow7);
    safeDeleteRow(this.tableRow8);
    safeDeleteRow(this.tableRow9);
  }

  public void setAllButtonsDeActive() {
    for (int i = 0; i < this.bubbleList.size(); i++) {
      this.bubbleList.get(i).setDeActivated();
    }
  }

  /**
   * This method scales the focused remote bubble
   *
   * @param focussedBubbleID the index of the focused bubble
   */
  public void setRemoteFocus(final int focussedBubbleID) {
    // Only the first row's children are scaled, each by its position in that row; every other
    // child shrinks to 80 percent.
    for (int i = 0; i < this.tableRow1.getChildCount(); i++) {
      if (i != focussedBubbleID) {
        this.tableRow1.getChildAt(i).setScaleX(0.8f);
        this.tableRow1.getChildAt(i).setScaleY(0.8f);
      } else {
        this.tableRow1.getChildAt(i).setScaleX(1f);
        this.tableRow1.getChildAt(i).setScaleY(1f);
      }
    }
  }

  public int getBubbleCount() {
    return this.bubbleList.size();
  }

  public int getRowCount() {
    return rowCount;
  }

  /**
   * Only stores the value; rows are made in the constructor alone.
   */
  public void setRowCount(int rowCount) {
    this.rowCount = rowCount;
  }

  public void setRowLength(final int mRowLength) {
    this.rowLength = mRowLength;
  }
}
