/*
 * Binds rowing_bottom_map, a RelativeLayout root with one RelativeLayout child, mapOverview. bind
 * locates that child beneath the root, so mapOverview and getRoot() are two different views of the
 * same type.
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

public final class RowingBottomMapBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout mapOverview;

  private RowingBottomMapBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout mapOverview) {
    this.rootView = rootView;
    this.mapOverview = mapOverview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowingBottomMapBinding inflate(@NonNull LayoutInflater inflater) {
    // Single-argument form: inflates with no parent and leaves the new view detached for the
    // caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowingBottomMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the map layout's root rather than parent, which is what bind
    // expects. Attaching afterwards through addView needs a non-null parent.
    View root = inflater.inflate(R.layout.rowing_bottom_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowingBottomMapBinding bind(@NonNull View rootView) {
    // On the first missing child view, its ID is reported in the exception.
    int id;
    missingId: {
      id = R.id.map_overview;
      // Found beneath the root, never the root itself. A view with this ID that is not a
      // RelativeLayout throws ClassCastException at this assignment.
      RelativeLayout mapOverview = ViewBindings.findChildViewById(rootView, id);
      if (mapOverview == null) {
        break missingId;
      }

      return new RowingBottomMapBinding((RelativeLayout) rootView, mapOverview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
