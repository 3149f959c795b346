/*
 * Binds the coach_element_small_service layout, a RelativeLayout root with a TextView and a
 * RadarChart child. It uses the same view ids as the coach_element_small binding, so both classes
 * expose the same field names over their own layouts. bind looks the two children up in order and
 * throws a NullPointerException naming the first missing id.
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

import com.github.mikephil.charting.charts.RadarChart;

import de.zalnenia.R;

public final class CoachElementSmallServiceBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView skillPercentageText;

  @NonNull
  public final RadarChart spidergraph;

  private CoachElementSmallServiceBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView skillPercentageText, @NonNull RadarChart spidergraph) {
    this.rootView = rootView;
    this.skillPercentageText = skillPercentageText;
    this.spidergraph = spidergraph;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CoachElementSmallServiceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CoachElementSmallServiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the returned view is the layout root; addView attaches it
    // afterwards when asked, and parent must then be non-null.
    View root = inflater.inflate(R.layout.coach_element_small_service, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CoachElementSmallServiceBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // A break jumps past the return to the error path, with id still set to the view that was not
    // found.
    missingId: {
      id = R.id.skill_percentage_text;
      TextView skillPercentageText = ViewBindings.findChildViewById(rootView, id);
      if (skillPercentageText == null) {
        break missingId;
      }

      // Reached only after skill_percentage_text was found, so a miss here always names
      // spidergraph.
      id = R.id.spidergraph;
      RadarChart spidergraph = ViewBindings.findChildViewById(rootView, id);
      if (spidergraph == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout; a different root type throws ClassCastException.
      return new CoachElementSmallServiceBinding((RelativeLayout) rootView, skillPercentageText,
          spidergraph);
    }
    // getResourceName yields a name of the form package:type/entry for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
