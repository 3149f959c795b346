/*
 * Binds rowing_bottom_fragment_detail, a LinearLayout root holding eight RowBottomElementSmall
 * children with IDs detailElement1 to detailElement8. The inflate overloads pass the inflated root
 * to bind, which resolves the eight children in numeric order and stops at the first one that is
 * absent. rowingBottomLinearLayout is the root itself, so the binding exposes that LinearLayout
 * under two names.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;
import de.zalnenia.frontend.activities.rowing.RowBottomElementSmall;

public final class RowingBottomFragmentDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each detailElement field holds the child with the matching ID, found beneath the root. All
   * eight are non-null once construction succeeds.
   */
  @NonNull
  public final RowBottomElementSmall detailElement1;

  @NonNull
  public final RowBottomElementSmall detailElement2;

  @NonNull
  public final RowBottomElementSmall detailElement3;

  @NonNull
  public final RowBottomElementSmall detailElement4;

  @NonNull
  public final RowBottomElementSmall detailElement5;

  @NonNull
  public final RowBottomElementSmall detailElement6;

  @NonNull
  public final RowBottomElementSmall detailElement7;

  @NonNull
  public final RowBottomElementSmall detailElement8;

  /**
   * Same object as rootView, not a separate child view.
   */
  @NonNull
  public final LinearLayout rowingBottomLinearLayout;

  private RowingBottomFragmentDetailBinding(@NonNull LinearLayout rootView,
      @NonNull RowBottomElementSmall detailElement1, @NonNull RowBottomElementSmall detailElement2,
      @NonNull RowBottomElementSmall detailElement3, @NonNull RowBottomElementSmall detailElement4,
      @NonNull RowBottomElementSmall detailElement5, @NonNull RowBottomElementSmall detailElement6,
      @NonNull RowBottomElementSmall detailElement7, @NonNull RowBottomElementSmall detailElement8,
      @NonNull LinearLayout rowingBottomLinearLayout) {
    this.rootView = rootView;
    this.detailElement1 = detailElement1;
    this.detailElement2 = detailElement2;
    this.detailElement3 = detailElement3;
    this.detailElement4 = detailElement4;
    this.detailElement5 = detailElement5;
    this.detailElement6 = detailElement6;
    this.detailElement7 = detailElement7;
    this.detailElement8 = detailElement8;
    this.rowingBottomLinearLayout = rowingBottomLinearLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowingBottomFragmentDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowingBottomFragmentDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false, inflate returns the inflated LinearLayout rather than parent, and a non-null
    // parent still supplies layout params. A true attachToParent with a null parent makes addView
    // throw NullPointerException.
    View root = inflater.inflate(R.layout.rowing_bottom_fragment_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowingBottomFragmentDetailBinding bind(@NonNull View rootView) {
    // On the first missing child view, its ID is reported in the exception.
    int id;
    missingId: {
      // Lookups run from detailElement1 to detailElement8. If, say, detailElement3 and
      // detailElement6 are both absent, the block is left at detailElement3 with id still holding
      // R.id.detailElement3, and detailElement6 is never searched.
      id = R.id.detailElement1;
      // findChildViewById is generic, so this assignment casts the found view to
      // RowBottomElementSmall. A view with this ID but another class throws ClassCastException
      // instead of taking the missing-ID path.
      RowBottomElementSmall detailElement1 = ViewBindings.findChildViewById(rootView, id);
      if (detailElement1 == null) {
        break missingId;
      }

      id = R.id.detailElement2;
      RowBottomElementSmall detailElement2 = ViewBindings.findChildViewById(rootView, id);
      if (detailElement2 == null) {
        break missingId;
      }

      id = R.id.detailElement3;
      RowBottomElementSmall detailElement3 = ViewBindings.findChildViewById(rootView, id);
      if (detailElement3 == null) {
        break missingId;
      }

      id = R.id.detailElement4;
      RowBottomElementSmall detailElement4 = ViewBindings.findChildViewById(rootView, id);
      if (detailElement4 == null) {
        break missingId;
      }

      id = R.id.detailElement5;
      RowBottomElementSmall detailElement5 = ViewBindings.findChildViewById(rootView, id);
      if (detailElement5 == null) {
        break missingId;
      }

      id = R.id.detailElement6;
      RowBottomElementSmall detailElement6 = ViewBindings.findChildViewById(rootView, id);
      if (detailElement6 == null) {
        break missingId;
      }

      id = R.id.detailElement7;
      RowBottomElementSmall detailElement7 = ViewBindings.findChildViewById(rootView, id);
      if (detailElement7 == null) {
        break missingId;
      }

      id = R.id.detailElement8;
      RowBottomElementSmall detailElement8 = ViewBindings.findChildViewById(rootView, id);
      if (detailElement8 == null) {
        break missingId;
      }

      // This cast runs only after all eight children exist. Both it and the one in the constructor
      // call throw ClassCastException if the root is not a LinearLayout.
      LinearLayout rowingBottomLinearLayout = (LinearLayout) rootView;

      return new RowingBottomFragmentDetailBinding((LinearLayout) rootView, detailElement1,
          detailElement2, detailElement3, detailElement4, detailElement5, detailElement6,
          detailElement7, detailElement8, rowingBottomLinearLayout);
    }
    // id holds the first ID whose lookup returned null. getResourceName turns it into a readable
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
