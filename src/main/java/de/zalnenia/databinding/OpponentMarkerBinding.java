/*
 * Wraps the opponent_marker layout, a LinearLayout root with an image and a label, in a binding
 * with typed fields. bind looks up marker, then marker_label, and throws a NullPointerException
 * naming the first one missing. Otherwise it casts the root and builds the instance.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class OpponentMarkerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView marker;

  @NonNull
  public final TextView markerLabel;

  private OpponentMarkerBinding(@NonNull LinearLayout rootView, @NonNull ImageView marker,
      @NonNull TextView markerLabel) {
    this.rootView = rootView;
    this.marker = marker;
    this.markerLabel = markerLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OpponentMarkerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OpponentMarkerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is not attached during inflation so the returned view is the layout root that
    // bind needs; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.opponent_marker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OpponentMarkerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.marker;
      ImageView marker = ViewBindings.findChildViewById(rootView, id);
      if (marker == null) {
        break missingId;
      }

      id = R.id.marker_label;
      TextView markerLabel = ViewBindings.findChildViewById(rootView, id);
      if (markerLabel == null) {
        break missingId;
      }

      // The root is cast only here, after both lookups succeed, so a non-LinearLayout root shows
      // up as ClassCastException rather than a missing-view error.
      return new OpponentMarkerBinding((LinearLayout) rootView, marker, markerLabel);
    }
    // id holds the id whose lookup failed, since each break directly follows its own assignment.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
