/*
 * Gives the feedback-button layout's icon, text and button container as typed fields instead of
 * lookups by id. inflate adds the layout's views directly into a caller-supplied parent and then
 * binds that parent. bind can also be called on any view that already contains those three
 * children.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class ViewFeedbackButtonBinding implements ViewBinding {
  /**
   * The view that bind was called with. After inflate this is the caller's parent, not a view
   * created from the layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final LinearLayout rootFeedbackButton;

  @NonNull
  public final TextView text;

  private ViewFeedbackButtonBinding(@NonNull View rootView, @NonNull ImageView icon,
      @NonNull LinearLayout rootFeedbackButton, @NonNull TextView text) {
    this.rootView = rootView;
    this.icon = icon;
    this.rootFeedbackButton = rootFeedbackButton;
    this.text = text;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewFeedbackButtonBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A parent is required because the layout's views are added straight into it. A null parent
    // fails here with the message "parent", before anything is inflated.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.view_feedback_button, parent);
    // Binding the parent works because the inflated children now sit beneath it, where the id
    // lookups can find them.
    return bind(parent);
  }

  @NonNull
  public static ViewFeedbackButtonBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so when a break leaves the block, id names the first
    // view that was missing.
    missingId: {
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.root_feedbackButton;
      LinearLayout rootFeedbackButton = ViewBindings.findChildViewById(rootView, id);
      if (rootFeedbackButton == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      return new ViewFeedbackButtonBinding(rootView, icon, rootFeedbackButton, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
