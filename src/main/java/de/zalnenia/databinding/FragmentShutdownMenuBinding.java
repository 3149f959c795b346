/*
 * Holds typed references to the five child views of the fragment_shutdown_menu layout, whose root
 * is a RelativeLayout. Both inflate overloads end in bind. bind looks the views up in a fixed
 * order and builds the object only when all of them are present; otherwise it throws, naming the
 * first missing id.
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
import de.zalnenia.frontend.custumviews.MultiLineBubbleTable;

public final class FragmentShutdownMenuBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Only this view's presence and type are checked here; its behaviour lies in its own class.
   */
  @NonNull
  public final MultiLineBubbleTable bubbleHolder;

  @NonNull
  public final ImageView shutdownArrowEight;

  @NonNull
  public final ImageView shutdownArrowEightpro;

  @NonNull
  public final TextView tvShutdownAction;

  @NonNull
  public final TextView tvShutdownTitle;

  private FragmentShutdownMenuBinding(@NonNull RelativeLayout rootView,
      @NonNull MultiLineBubbleTable bubbleHolder, @NonNull ImageView shutdownArrowEight,
      @NonNull ImageView shutdownArrowEightpro, @NonNull TextView tvShutdownAction,
      @NonNull TextView tvShutdownTitle) {
    this.rootView = rootView;
    this.bubbleHolder = bubbleHolder;
    this.shutdownArrowEight = shutdownArrowEight;
    this.shutdownArrowEightpro = shutdownArrowEightpro;
    this.tvShutdownAction = tvShutdownAction;
    this.tvShutdownTitle = tvShutdownTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentShutdownMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentShutdownMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the layout's RelativeLayout root, which bind casts.
    // With true it would return the parent instead.
    View root = inflater.inflate(R.layout.fragment_shutdown_menu, parent, false);
    // attachToParent true requires a non-null parent; with a null parent the addView call throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up the five ids in declaration order and stops at the first null, leaving id set to that
   * missing view.
   */
  @NonNull
  public static FragmentShutdownMenuBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    missingId: {
      id = R.id.bubbleHolder;
      MultiLineBubbleTable bubbleHolder = ViewBindings.findChildViewById(rootView, id);
      if (bubbleHolder == null) {
        break missingId;
      }

      id = R.id.shutdownArrow_eight;
      ImageView shutdownArrowEight = ViewBindings.findChildViewById(rootView, id);
      if (shutdownArrowEight == null) {
        break missingId;
      }

      id = R.id.shutdownArrow_eightpro;
      ImageView shutdownArrowEightpro = ViewBindings.findChildViewById(rootView, id);
      if (shutdownArrowEightpro == null) {
        break missingId;
      }

      id = R.id.tvShutdownAction;
      TextView tvShutdownAction = ViewBindings.findChildViewById(rootView, id);
      if (tvShutdownAction == null) {
        break missingId;
      }

      id = R.id.tvShutdownTitle;
      TextView tvShutdownTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvShutdownTitle == null) {
        break missingId;
      }

      // Reached only when all five views were found. The cast throws ClassCastException if bind is
      // called directly on a view that is not a RelativeLayout.
      return new FragmentShutdownMenuBinding((RelativeLayout) rootView, bubbleHolder,
          shutdownArrowEight, shutdownArrowEightpro, tvShutdownAction, tvShutdownTitle);
    }
    // Worked case: bubbleHolder and both arrows exist but tvShutdownAction does not. id holds
    // R.id.tvShutdownAction, the message names it, and tvShutdownTitle is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
