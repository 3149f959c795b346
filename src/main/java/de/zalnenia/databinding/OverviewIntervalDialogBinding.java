/*
 * Wraps the overview_interval_dialog layout with typed fields for its RelativeLayout root (also
 * dialogBackground), a DialogHeader, a HorizontalRuler, a MultiLineBubbleTable and a RecyclerView.
 * The inflate overloads create the tree and pass it to bind, the single caller of the private
 * constructor. bind looks up the four children in order and throws on the first one absent, naming
 * it, so a returned binding has every field non-null.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;
import de.zalnenia.frontend.custumviews.DialogHeader;
import de.zalnenia.frontend.custumviews.HorizontalRuler;
import de.zalnenia.frontend.custumviews.MultiLineBubbleTable;

public final class OverviewIntervalDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout dialogBackground;

  @NonNull
  public final DialogHeader dialogHeader1;

  @NonNull
  public final HorizontalRuler horizontalRuler1;

  @NonNull
  public final MultiLineBubbleTable intervalMLBTable;

  @NonNull
  public final RecyclerView list;

  private OverviewIntervalDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout dialogBackground, @NonNull DialogHeader dialogHeader1,
      @NonNull HorizontalRuler horizontalRuler1, @NonNull MultiLineBubbleTable intervalMLBTable,
      @NonNull RecyclerView list) {
    this.rootView = rootView;
    this.dialogBackground = dialogBackground;
    this.dialogHeader1 = dialogHeader1;
    this.horizontalRuler1 = horizontalRuler1;
    this.intervalMLBTable = intervalMLBTable;
    this.list = list;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OverviewIntervalDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns an unattached tree; with no parent, the root's own layout params are not resolved
    // against a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OverviewIntervalDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, so the flag alone decides attachment; when the flag is true, parent
    // must be non-null.
    View root = inflater.inflate(R.layout.overview_interval_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OverviewIntervalDialogBinding bind(@NonNull View rootView) {
    // Updated before each lookup, so the throw reports whichever id was being searched when the
    // chain stopped.
    int id;
    missingId: {
      RelativeLayout dialogBackground = (RelativeLayout) rootView;

      id = R.id.dialogHeader1;
      DialogHeader dialogHeader1 = ViewBindings.findChildViewById(rootView, id);
      if (dialogHeader1 == null) {
        break missingId;
      }

      id = R.id.horizontalRuler1;
      HorizontalRuler horizontalRuler1 = ViewBindings.findChildViewById(rootView, id);
      if (horizontalRuler1 == null) {
        break missingId;
      }

      // Example: with header and ruler present but this table missing, the break leaves id at
      // R.id.interval_mLBTable, and list is never searched.
      id = R.id.interval_mLBTable;
      MultiLineBubbleTable intervalMLBTable = ViewBindings.findChildViewById(rootView, id);
      if (intervalMLBTable == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      return new OverviewIntervalDialogBinding((RelativeLayout) rootView, dialogBackground,
          dialogHeader1, horizontalRuler1, intervalMLBTable, list);
    }
    // Resolves the id to its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
