/*
 * Inflates or wraps the overview_dialog layout and holds typed references to its RelativeLayout
 * root, a DialogHeader, a HorizontalRuler and two MultiLineBubbleTable views. Both inflate
 * overloads end in bind, and bind is the only caller of the private constructor, so every instance
 * has all its views looked up and non-null. Callers either inflate a fresh view tree or hand bind
 * a view they already inflated, then read the public fields and getRoot.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;
import de.zalnenia.frontend.custumviews.DialogHeader;
import de.zalnenia.frontend.custumviews.HorizontalRuler;
import de.zalnenia.frontend.custumviews.MultiLineBubbleTable;

public final class OverviewDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout dialogBackground;

  @NonNull
  public final DialogHeader dialogHeader1;

  @NonNull
  public final HorizontalRuler horizontalRuler1;

  @NonNull
  public final MultiLineBubbleTable multiLineBubbleTable1;

  @NonNull
  public final MultiLineBubbleTable multiLineBubbleTable2;

  private OverviewDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout dialogBackground, @NonNull DialogHeader dialogHeader1,
      @NonNull HorizontalRuler horizontalRuler1, @NonNull MultiLineBubbleTable multiLineBubbleTable1,
      @NonNull MultiLineBubbleTable multiLineBubbleTable2) {
    this.rootView = rootView;
    this.dialogBackground = dialogBackground;
    this.dialogHeader1 = dialogHeader1;
    this.horizontalRuler1 = horizontalRuler1;
    this.multiLineBubbleTable1 = multiLineBubbleTable1;
    this.multiLineBubbleTable2 = multiLineBubbleTable2;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OverviewDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the root's layout params are not resolved
    // against any container until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OverviewDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflater uses parent only to build layout params; attaching is done
    // below by addView, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.overview_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OverviewDialogBinding bind(@NonNull View rootView) {
    // id holds the resource id currently being looked up, so after a break it names the first view
    // that was not found.
    int id;
    missingId: {
      // The root itself is the dialogBackground view; the cast throws ClassCastException if the
      // layout root is not a RelativeLayout.
      RelativeLayout dialogBackground = (RelativeLayout) rootView;

      id = R.id.dialogHeader1;
      // Lookups run in a fixed order and stop at the first null, breaking out of the labeled block
      // to the throw below.
      DialogHeader dialogHeader1 = ViewBindings.findChildViewById(rootView, id);
      if (dialogHeader1 == null) {
        break missingId;
      }

      id = R.id.horizontalRuler1;
      HorizontalRuler horizontalRuler1 = ViewBindings.findChildViewById(rootView, id);
      if (horizontalRuler1 == null) {
        break missingId;
      }

      id = R.id.multiLineBubbleTable1;
      MultiLineBubbleTable multiLineBubbleTable1 = ViewBindings.findChildViewById(rootView, id);
      if (multiLineBubbleTable1 == null) {
        break missingId;
      }

      id = R.id.multiLineBubbleTable2;
      MultiLineBubbleTable multiLineBubbleTable2 = ViewBindings.findChildViewById(rootView, id);
      if (multiLineBubbleTable2 == null) {
        break missingId;
      }

      return new OverviewDialogBinding((RelativeLayout) rootView, dialogBackground, dialogHeader1,
          horizontalRuler1, multiLineBubbleTable1, multiLineBubbleTable2);
    }
    // Turns the numeric id into its package-qualified resource name, so the exception message
    // points at the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
