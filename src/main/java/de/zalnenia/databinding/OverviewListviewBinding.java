/*
 * Wraps the overview_listview layout: a RelativeLayout root with eight required descendants,
 * namely three ImageViews, a Button, two TextViews and two nested RelativeLayouts, fullrow and
 * tableelementbackground. bind finds them in a fixed order and builds the binding through the
 * private constructor only when all eight exist; otherwise it throws naming the first missing id.
 * The inflate overloads are thin wrappers that create the tree and call bind.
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

public final class OverviewListviewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView bubbleImage;

  @NonNull
  public final Button button1;

  @NonNull
  public final RelativeLayout fullrow;

  @NonNull
  public final ImageView img;

  @NonNull
  public final TextView nr;

  @NonNull
  public final ImageView obmannImage;

  @NonNull
  public final RelativeLayout tableelementbackground;

  @NonNull
  public final TextView txt;

  private OverviewListviewBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView bubbleImage, @NonNull Button button1, @NonNull RelativeLayout fullrow,
      @NonNull ImageView img, @NonNull TextView nr, @NonNull ImageView obmannImage,
      @NonNull RelativeLayout tableelementbackground, @NonNull TextView txt) {
    this.rootView = rootView;
    this.bubbleImage = bubbleImage;
    this.button1 = button1;
    this.fullrow = fullrow;
    this.img = img;
    this.nr = nr;
    this.obmannImage = obmannImage;
    this.tableelementbackground = tableelementbackground;
    this.txt = txt;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OverviewListviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates a detached tree; callers that need it inside a parent use the three-argument
    // overload or add it themselves.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OverviewListviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; addView below does it when the flag is set, which needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.overview_listview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OverviewListviewBinding bind(@NonNull View rootView) {
    // Tracks the id of each lookup so the throw can name the one that failed.
    int id;
    missingId: {
      id = R.id.bubble_image;
      ImageView bubbleImage = ViewBindings.findChildViewById(rootView, id);
      if (bubbleImage == null) {
        break missingId;
      }

      id = R.id.button1;
      Button button1 = ViewBindings.findChildViewById(rootView, id);
      if (button1 == null) {
        break missingId;
      }

      // fullrow is a separate descendant found by id, not the root, even though it has the same
      // RelativeLayout type.
      id = R.id.fullrow;
      RelativeLayout fullrow = ViewBindings.findChildViewById(rootView, id);
      if (fullrow == null) {
        break missingId;
      }

      id = R.id.img;
      ImageView img = ViewBindings.findChildViewById(rootView, id);
      if (img == null) {
        break missingId;
      }

      id = R.id.nr;
      TextView nr = ViewBindings.findChildViewById(rootView, id);
      if (nr == null) {
        break missingId;
      }

      id = R.id.obmannImage;
      ImageView obmannImage = ViewBindings.findChildViewById(rootView, id);
      if (obmannImage == null) {
        break missingId;
      }

      id = R.id.tableelementbackground;
      RelativeLayout tableelementbackground = ViewBindings.findChildViewById(rootView, id);
      if (tableelementbackground == null) {
        break missingId;
      }

      id = R.id.txt;
      TextView txt = ViewBindings.findChildViewById(rootView, id);
      if (txt == null) {
        break missingId;
      }

      // Reached only when all eight lookups returned non-null views.
      return new OverviewListviewBinding((RelativeLayout) rootView, bubbleImage, button1, fullrow,
          img, nr, obmannImage, tableelementbackground, txt);
    }
    // Example: if img is missing, the chain stops after bubble_image, button1 and fullrow, id
    // equals R.id.img, and the message carries that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
