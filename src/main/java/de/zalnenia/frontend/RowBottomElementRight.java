/*
 * Supplies the ServiceBottomElement base with the right-hand layout resource and the ID of the
 * background view inside it.
 */
package de.zalnenia.frontend;

import android.content.Context;
import android.util.AttributeSet;

import de.zalnenia.R;

/**
 * The right BottomElement used for the Rowproject.
 */
public class RowBottomElementRight extends ServiceBottomElement {

  /**
   * Only this two-argument constructor exists, the form Android calls when inflating the view from
   * XML.
   */
  public RowBottomElementRight(final Context context, final AttributeSet attrs){
    super(context, attrs);
  }

  @Override
  public int getConstraintLayoutID() {
    return R.id.rowing_top_element_big_right_background;
  }

  @Override
  public int getLayoutFile() {
    return R.layout.row_bottom_right_element;
  }
}
