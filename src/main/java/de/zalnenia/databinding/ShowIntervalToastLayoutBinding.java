/*
 * Inflates the show_interval_toast_layout layout and keeps typed references to its
 * ConstraintLayout root, an inner content layout, a header and text pair, and an image. bind finds
 * each child by id and builds the binding once all of them are present. A missing child makes bind
 * throw a NullPointerException that names it. Of the five public fields, notificationLayout is not
 * found by id: it is the root view itself, so it and getRoot return the same object.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class ShowIntervalToastLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout notificationContent;

  @NonNull
  public final TextView notificationHeader;

  @NonNull
  public final ImageView notificationImage;

  @NonNull
  public final ConstraintLayout notificationLayout;

  @NonNull
  public final TextView notificationText;

  private ShowIntervalToastLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout notificationContent, @NonNull TextView notificationHeader,
      @NonNull ImageView notificationImage, @NonNull ConstraintLayout notificationLayout,
      @NonNull TextView notificationText) {
    this.rootView = rootView;
    this.notificationContent = notificationContent;
    this.notificationHeader = notificationHeader;
    this.notificationImage = notificationImage;
    this.notificationLayout = notificationLayout;
    this.notificationText = notificationText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShowIntervalToastLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShowIntervalToastLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the returned view is the layout root. Attaching is then done
    // by hand only when asked, and a true flag with a null parent fails in addView.
    View root = inflater.inflate(R.layout.show_interval_toast_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShowIntervalToastLayoutBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Only the first missing view is reported. For example, if notification_image is absent,
    // notification_text is never looked up and the message names notification_image.
    missingId: {
      id = R.id.notification_content;
      ConstraintLayout notificationContent = ViewBindings.findChildViewById(rootView, id);
      if (notificationContent == null) {
        break missingId;
      }

      id = R.id.notification_header;
      TextView notificationHeader = ViewBindings.findChildViewById(rootView, id);
      if (notificationHeader == null) {
        break missingId;
      }

      id = R.id.notification_image;
      ImageView notificationImage = ViewBindings.findChildViewById(rootView, id);
      if (notificationImage == null) {
        break missingId;
      }

      // findChildViewById searches only below the root, so the root's own id could never match
      // there; the root is cast instead, and no id check or break applies to this field.
      ConstraintLayout notificationLayout = (ConstraintLayout) rootView;

      id = R.id.notification_text;
      TextView notificationText = ViewBindings.findChildViewById(rootView, id);
      if (notificationText == null) {
        break missingId;
      }

      // notificationLayout and the first argument are the same view, so changes made through
      // either field affect the whole layout.
      return new ShowIntervalToastLayoutBinding((ConstraintLayout) rootView, notificationContent,
          notificationHeader, notificationImage, notificationLayout, notificationText);
    }
    // Reached only by a break, and id then holds the id of the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
