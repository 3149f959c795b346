/*
 * Holds references to the views of the no-power fragment layout: a RelativeLayout root with a
 * bubble table, a countdown notification, an image and a text, and three arrow-and-text pairs.
 * inflate produces the view tree and passes its root to bind. bind looks up each id in turn and
 * either builds the binding with every view present or throws a NullPointerException naming the
 * first id it could not find.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;
import de.zalnenia.frontend.custumviews.CountdownNotification;
import de.zalnenia.frontend.custumviews.MultiLineBubbleTable;

public final class FragmentNoPowerBinding implements ViewBinding {
  /**
   * The inflated layout's top view, returned by getRoot and cast from the view given to bind.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MultiLineBubbleTable bubbleHolder;

  @NonNull
  public final CountdownNotification countdownNotification;

  @NonNull
  public final ImageView noPowerImage;

  @NonNull
  public final TextView noPowerTextView;

  /**
   * The eight, eight_android9 and eightpro variants each have their own arrow and text ids, and
   * bind requires all six, so removing any one variant from the layout makes bind throw.
   */
  @NonNull
  public final ImageView shutdownArrowEight;

  @NonNull
  public final ImageView shutdownArrowEightAndroid9;

  @NonNull
  public final ImageView shutdownArrowEightpro;

  @NonNull
  public final TextView shutdowntextEight;

  @NonNull
  public final TextView shutdowntextEightAndroid9;

  @NonNull
  public final TextView shutdowntextEightpro;

  /**
   * Only bind calls this, after confirming that each view is non-null.
   */
  private FragmentNoPowerBinding(@NonNull RelativeLayout rootView,
      @NonNull MultiLineBubbleTable bubbleHolder,
      @NonNull CountdownNotification countdownNotification, @NonNull ImageView noPowerImage,
      @NonNull TextView noPowerTextView, @NonNull ImageView shutdownArrowEight,
      @NonNull ImageView shutdownArrowEightAndroid9, @NonNull ImageView shutdownArrowEightpro,
      @NonNull TextView shutdowntextEight, @NonNull TextView shutdowntextEightAndroid9,
      @NonNull TextView shutdowntextEightpro) {
    this.rootView = rootView;
    this.bubbleHolder = bubbleHolder;
    this.countdownNotification = countdownNotification;
    this.noPowerImage = noPowerImage;
    this.noPowerTextView = noPowerTextView;
    this.shutdownArrowEight = shutdownArrowEight;
    this.shutdownArrowEightAndroid9 = shutdownArrowEightAndroid9;
    this.shutdownArrowEightpro = shutdownArrowEightpro;
    this.shutdowntextEight = shutdowntextEight;
    this.shutdowntextEightAndroid9 = shutdowntextEightAndroid9;
    this.shutdowntextEightpro = shutdowntextEightpro;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNoPowerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null when attachToParent is true; it is also used during inflation to give
   * the root layout params, even when nothing is attached.
   */
  @NonNull
  public static FragmentNoPowerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_no_power, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a RelativeLayout, or the cast before construction throws ClassCastException
   * after all lookups have succeeded.
   */
  @NonNull
  public static FragmentNoPowerBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be named in the exception.
    int id;
    // A failed lookup breaks out of this block to the throw below; a complete set returns from
    // inside it.
    missingId: {
      // id is updated before each lookup, so it always names the view currently being searched
      // for; lookups follow the field order, starting with bubbleHolder.
      id = R.id.bubbleHolder;
      MultiLineBubbleTable bubbleHolder = ViewBindings.findChildViewById(rootView, id);
      if (bubbleHolder == null) {
        break missingId;
      }

      id = R.id.countdown_notification;
      // CountdownNotification and MultiLineBubbleTable are this app's own view classes; a view
      // with this id but a different class fails with ClassCastException rather than the
      // missing-view error.
      CountdownNotification countdownNotification = ViewBindings.findChildViewById(rootView, id);
      if (countdownNotification == null) {
        break missingId;
      }

      id = R.id.no_power_image;
      ImageView noPowerImage = ViewBindings.findChildViewById(rootView, id);
      if (noPowerImage == null) {
        break missingId;
      }

      id = R.id.no_power_textView;
      TextView noPowerTextView = ViewBindings.findChildViewById(rootView, id);
      if (noPowerTextView == null) {
        break missingId;
      }

      id = R.id.shutdownArrow_eight;
      ImageView shutdownArrowEight = ViewBindings.findChildViewById(rootView, id);
      if (shutdownArrowEight == null) {
        break missingId;
      }

      id = R.id.shutdownArrow_eight_android9;
      ImageView shutdownArrowEightAndroid9 = ViewBindings.findChildViewById(rootView, id);
      if (shutdownArrowEightAndroid9 == null) {
        break missingId;
      }

      id = R.id.shutdownArrow_eightpro;
      ImageView shutdownArrowEightpro = ViewBindings.findChildViewById(rootView, id);
      if (shutdownArrowEightpro == null) {
        break missingId;
      }

      id = R.id.shutdowntext_eight;
      TextView shutdowntextEight = ViewBindings.findChildViewById(rootView, id);
      if (shutdowntextEight == null) {
        break missingId;
      }

      id = R.id.shutdowntext_eight_android9;
      TextView shutdowntextEightAndroid9 = ViewBindings.findChildViewById(rootView, id);
      if (shutdowntextEightAndroid9 == null) {
        break missingId;
      }

      id = R.id.shutdowntext_eightpro;
      TextView shutdowntextEightpro = ViewBindings.findChildViewById(rootView, id);
      if (shutdowntextEightpro == null) {
        break missingId;
      }

      return new FragmentNoPowerBinding((RelativeLayout) rootView, bubbleHolder,
          countdownNotification, noPowerImage, noPowerTextView, shutdownArrowEight,
          shutdownArrowEightAndroid9, shutdownArrowEightpro, shutdowntextEight,
          shutdowntextEightAndroid9, shutdowntextEightpro);
    }
    // Example: if shutdownArrow_eightpro is missing, id holds that id when the break happens, so
    // the message names shutdownArrow_eightpro and the three text views after it are never looked
    // up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
