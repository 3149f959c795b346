/*
 * Turns the coach detail layout into an object with typed references to its seven required child
 * views. These are a back button, three text views for legends and the error description, two
 * image views and a title. inflate builds the tree and passes it to bind, which looks each child
 * up by id. bind constructs the instance only when all of them are found and otherwise throws,
 * naming the first missing id. getRoot returns the root RelativeLayout.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class DigitalCoachDetailBinding implements ViewBinding {
  /**
   * Held privately and returned by getRoot; the child fields are public final and set once in the
   * constructor.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The only Button here; it is the first view bind checks for.
   */
  @NonNull
  public final Button coachDetailBackButton;

  @NonNull
  public final TextView coachDetailLeftLegend;

  @NonNull
  public final TextView coachDetailRightLegend;

  @NonNull
  public final TextView coachErrorDescriptionText;

  @NonNull
  public final ImageView coachIndicator;

  @NonNull
  public final ImageView coachScale;

  @NonNull
  public final TextView coachTitle;

  /**
   * Private; bind is the sole caller and only reaches it after every lookup returned a view.
   */
  private DigitalCoachDetailBinding(@NonNull RelativeLayout rootView,
      @NonNull Button coachDetailBackButton, @NonNull TextView coachDetailLeftLegend,
      @NonNull TextView coachDetailRightLegend, @NonNull TextView coachErrorDescriptionText,
      @NonNull ImageView coachIndicator, @NonNull ImageView coachScale,
      @NonNull TextView coachTitle) {
    this.rootView = rootView;
    this.coachDetailBackButton = coachDetailBackButton;
    this.coachDetailLeftLegend = coachDetailLeftLegend;
    this.coachDetailRightLegend = coachDetailRightLegend;
    this.coachErrorDescriptionText = coachErrorDescriptionText;
    this.coachIndicator = coachIndicator;
    this.coachScale = coachScale;
    this.coachTitle = coachTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and no attaching, so the caller must add getRoot to a container
   * itself.
   */
  @NonNull
  public static DigitalCoachDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Attaching is done by addView after inflation rather than by the inflater, so attachToParent
   * true with a null parent cannot work.
   */
  @NonNull
  public static DigitalCoachDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.digital_coach_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Order matters only for the error: the first absent id in the sequence below is the one
   * reported, and later views are not looked up.
   */
  @NonNull
  public static DigitalCoachDetailBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.coach_detail_back_button;
      Button coachDetailBackButton = ViewBindings.findChildViewById(rootView, id);
      if (coachDetailBackButton == null) {
        break missingId;
      }

      id = R.id.coach_detail_left_legend;
      TextView coachDetailLeftLegend = ViewBindings.findChildViewById(rootView, id);
      if (coachDetailLeftLegend == null) {
        break missingId;
      }

      id = R.id.coach_detail_right_legend;
      TextView coachDetailRightLegend = ViewBindings.findChildViewById(rootView, id);
      if (coachDetailRightLegend == null) {
        break missingId;
      }

      id = R.id.coach_error_description_text;
      TextView coachErrorDescriptionText = ViewBindings.findChildViewById(rootView, id);
      if (coachErrorDescriptionText == null) {
        break missingId;
      }

      id = R.id.coach_indicator;
      ImageView coachIndicator = ViewBindings.findChildViewById(rootView, id);
      if (coachIndicator == null) {
        break missingId;
      }

      id = R.id.coach_scale;
      ImageView coachScale = ViewBindings.findChildViewById(rootView, id);
      if (coachScale == null) {
        break missingId;
      }

      id = R.id.coach_title;
      TextView coachTitle = ViewBindings.findChildViewById(rootView, id);
      if (coachTitle == null) {
        break missingId;
      }

      // Casting assumes the layout's root is a RelativeLayout; otherwise this throws
      // ClassCastException after all lookups passed.
      return new DigitalCoachDetailBinding((RelativeLayout) rootView, coachDetailBackButton,
          coachDetailLeftLegend, coachDetailRightLegend, coachErrorDescriptionText, coachIndicator,
          coachScale, coachTitle);
    }
    // Example: if coach_indicator is missing, the first four lookups succeed, id equals
    // R.id.coach_indicator, and the message ends with id/coach_indicator.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
