/*
 * Binds the rowing_youtube_row_element layout, a LinearLayout root with an author text, an image
 * and a title text. Callers inflate through either overload or wrap an existing row view with
 * bind. bind looks up the three children and fails at once if any is absent.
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

public final class RowingYoutubeRowElementBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView autorTextview;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView titleTextview;

  private RowingYoutubeRowElementBinding(@NonNull LinearLayout rootView,
      @NonNull TextView autorTextview, @NonNull ImageView imageView,
      @NonNull TextView titleTextview) {
    this.rootView = rootView;
    this.autorTextview = autorTextview;
    this.imageView = imageView;
    this.titleTextview = titleTextview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowingYoutubeRowElementBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes produce no LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowingYoutubeRowElementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent for its layout params but never attaches here, so the return value
    // is the row root rather than the parent.
    View root = inflater.inflate(R.layout.rowing_youtube_row_element, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowingYoutubeRowElementBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run author, then image, then title, and the first null leaves id at that view. For
    // example, a missing image_view makes the message name image_view even if the title is missing
    // too.
    missingId: {
      id = R.id.autor_textview;
      TextView autorTextview = ViewBindings.findChildViewById(rootView, id);
      if (autorTextview == null) {
        break missingId;
      }

      id = R.id.image_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.title_textview;
      TextView titleTextview = ViewBindings.findChildViewById(rootView, id);
      if (titleTextview == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a LinearLayout.
      return new RowingYoutubeRowElementBinding((LinearLayout) rootView, autorTextview, imageView,
          titleTextview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
