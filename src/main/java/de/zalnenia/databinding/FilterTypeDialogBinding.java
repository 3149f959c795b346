/*
 * Binds the views of the type filter dialog layout, which has three text views and a RecyclerView,
 * to typed public fields. Both inflate overloads inflate the layout and pass the result to bind,
 * which looks up the four children by id. bind returns a binding only when every child exists and
 * otherwise throws with the name of the first missing id.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class FilterTypeDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvCancelType;

  @NonNull
  public final TextView tvOKType;

  @NonNull
  public final TextView tvSortby;

  @NonNull
  public final RecyclerView typeRecycler;

  private FilterTypeDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView tvCancelType, @NonNull TextView tvOKType, @NonNull TextView tvSortby,
      @NonNull RecyclerView typeRecycler) {
    this.rootView = rootView;
    this.tvCancelType = tvCancelType;
    this.tvOKType = tvOKType;
    this.tvSortby = tvSortby;
    this.typeRecycler = typeRecycler;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FilterTypeDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FilterTypeDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params to the inflater; if attachToParent is true the view
    // is added afterwards, which needs a non-null parent.
    View root = inflater.inflate(R.layout.filter_type_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilterTypeDialogBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order and each sets id first, so if tvOKType is absent the break leaves
    // id at R.id.tvOKType even when later views are also missing.
    missingId: {
      id = R.id.tvCancelType;
      TextView tvCancelType = ViewBindings.findChildViewById(rootView, id);
      if (tvCancelType == null) {
        break missingId;
      }

      id = R.id.tvOKType;
      TextView tvOKType = ViewBindings.findChildViewById(rootView, id);
      if (tvOKType == null) {
        break missingId;
      }

      id = R.id.tvSortby;
      TextView tvSortby = ViewBindings.findChildViewById(rootView, id);
      if (tvSortby == null) {
        break missingId;
      }

      id = R.id.typeRecycler;
      RecyclerView typeRecycler = ViewBindings.findChildViewById(rootView, id);
      if (typeRecycler == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout or this cast throws ClassCastException.
      return new FilterTypeDialogBinding((ConstraintLayout) rootView, tvCancelType, tvOKType,
          tvSortby, typeRecycler);
    }
    // The failure is reported as a NullPointerException whose message carries the resolved
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
