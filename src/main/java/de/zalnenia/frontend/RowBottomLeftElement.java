/*
 * Supplies the ServiceBottomElement base with the left-hand video layout resource and the ID of
 * the background view inside it.
 */
package de.zalnenia.frontend;

import android.content.Context;
import android.util.AttributeSet;

import de.zalnenia.R;

/**
 * The left BottomElement used for the Rowproject.
 */
public class RowBottomLeftElement extends ServiceBottomElement {

  /**
   * Only this two-argument constructor exists, the form Android calls when inflating the view from
   * XML.
   */
  public RowBottomLeftElement(final Context context, final AttributeSet attrs){
    super(context, attrs);
  }

  @Override
  public int getConstraintLayoutID() {
    return R.id.rowing_top_element_big_left_background;
  }

  @Override
  public int getLayoutFile() {
    return R.layout.row_bottom_video_activity_layout;
  }
}
