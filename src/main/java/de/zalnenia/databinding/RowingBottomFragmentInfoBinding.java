/*
 * Binds rowing_bottom_fragment_info, a RelativeLayout root with one TextView, infoText. bind finds
 * infoText beneath the root and also stores the root as rowingBottomRelativeLayout, so that field
 * and getRoot() return the same object.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class RowingBottomFragmentInfoBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView infoText;

  @NonNull
  public final RelativeLayout rowingBottomRelativeLayout;

  private RowingBottomFragmentInfoBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView infoText, @NonNull RelativeLayout rowingBottomRelativeLayout) {
    this.rootView = rootView;
    this.infoText = infoText;
    this.rowingBottomRelativeLayout = rowingBottomRelativeLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowingBottomFragmentInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowingBottomFragmentInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false hands bind the layout root instead of parent. Attaching is then done
    // with addView, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.rowing_bottom_fragment_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowingBottomFragmentInfoBinding bind(@NonNull View rootView) {
    // On the first missing child view, its ID is reported in the exception.
    int id;
    missingId: {
      // infoText is the only lookup, so the missing-ID path can only ever report infoText.
      id = R.id.infoText;
      TextView infoText = ViewBindings.findChildViewById(rootView, id);
      if (infoText == null) {
        break missingId;
      }

      // No lookup is done for this field; it is the root cast to RelativeLayout, which throws
      // ClassCastException for any other root type.
      RelativeLayout rowingBottomRelativeLayout = (RelativeLayout) rootView;

      return new RowingBottomFragmentInfoBinding((RelativeLayout) rootView, infoText,
          rowingBottomRelativeLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
