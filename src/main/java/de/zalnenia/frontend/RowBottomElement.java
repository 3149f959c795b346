package de.zalnenia.frontend;

import android.content.Context;
import android.util.AttributeSet;

import de.zalnenia.R;

/**
 * The BottomElement used for the Rowproject, using the small bottom element layout.
 */
public class RowBottomElement extends ServiceBottomTimeoutElement {

  public RowBottomElement(final Context context, final AttributeSet attrs){
    super(context, attrs);
  }

  public RowBottomElement(Context context) {
    super(context);
  }

  @Override
  public int getLayoutFile() {
    // This is the layout supplied to ServiceBottomTimeoutElement for this element; it is the small
    // variant.
    return R.layout.row_bottom_element_small;
  }
}
