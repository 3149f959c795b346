package de.zalnenia.frontend;

import android.content.Context;
import android.util.AttributeSet;

import de.zalnenia.R;

/**
 * A BottomElement used for the Rowproject, using the left bottom element layout.
 */
public class RowElementRightBottom extends ServiceBottomTimeoutElement {

  public RowElementRightBottom(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }

  public RowElementRightBottom(Context context) {
    super(context);
  }

  @Override
  public int getLayoutFile() {
    // This returns the left bottom element layout, which is supplied to
    // ServiceBottomTimeoutElement.
    return R.layout.row_bottom_element_left;
  }
}
