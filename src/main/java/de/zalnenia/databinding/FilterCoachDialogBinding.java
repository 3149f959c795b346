/*
 * Binds the filter_coach_dialog layout: a ConstraintLayout root with a RecyclerView and three
 * TextViews. inflate expands the layout and passes its root to bind. bind looks up each child by
 * id and builds the binding, or throws a NullPointerException naming the first id not found.
 * getRoot returns the root as a ConstraintLayout.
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

public final class FilterCoachDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView coachRecycler;

  @NonNull
  public final TextView tvCancelCoach;

  @NonNull
  public final TextView tvOKCoach;

  @NonNull
  public final TextView tvSortby;

  private FilterCoachDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView coachRecycler, @NonNull TextView tvCancelCoach,
      @NonNull TextView tvOKCoach, @NonNull TextView tvSortby) {
    this.rootView = rootView;
    this.coachRecycler = coachRecycler;
    this.tvCancelCoach = tvCancelCoach;
    this.tvOKCoach = tvOKCoach;
    this.tvSortby = tvSortby;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FilterCoachDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent: the root is detached and its root-level layout_* attributes are
    // ignored.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FilterCoachDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.filter_coach_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilterCoachDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The order coachRecycler, tvCancelCoach, tvOKCoach, tvSortby decides which id is reported.
      // For example, with tvOKCoach and tvSortby both absent, the message names tvOKCoach.
      RecyclerView coachRecycler = ViewBindings.findChildViewById(rootView, R.id.coachRecycler);
      if (coachRecycler == null) {
        id = R.id.coachRecycler;
        break missingId;
      }

      TextView tvCancelCoach = ViewBindings.findChildViewById(rootView, R.id.tvCancelCoach);
      if (tvCancelCoach == null) {
        id = R.id.tvCancelCoach;
        break missingId;
      }

      TextView tvOKCoach = ViewBindings.findChildViewById(rootView, R.id.tvOKCoach);
      if (tvOKCoach == null) {
        id = R.id.tvOKCoach;
        break missingId;
      }

      TextView tvSortby = ViewBindings.findChildViewById(rootView, R.id.tvSortby);
      if (tvSortby == null) {
        id = R.id.tvSortby;
        break missingId;
      }

      return new FilterCoachDialogBinding((ConstraintLayout) rootView, coachRecycler, tvCancelCoach,
          tvOKCoach, tvSortby);
    }
    // Reached only via break. The message carries the resource name of the id that failed, not its
    // int value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
