/*
 * Wraps the views of the trophy_frag1 layout so callers reach them as typed fields instead of
 * repeated id lookups. Both inflate overloads end in bind, which checks the one required child and
 * only then calls the private constructor, so every instance has all fields filled. A missing
 * child ends in a NullPointerException naming its resource.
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
import de.zalnenia.frontend.custumviews.MultiLineBubbleTableLabel;

public final class TrophyFrag1Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout fragmentcontent;

  @NonNull
  public final MultiLineBubbleTableLabel multiLineBubbleTable1;

  private TrophyFrag1Binding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout fragmentcontent,
      @NonNull MultiLineBubbleTableLabel multiLineBubbleTable1) {
    this.rootView = rootView;
    this.fragmentcontent = fragmentcontent;
    this.multiLineBubbleTable1 = multiLineBubbleTable1;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TrophyFrag1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TrophyFrag1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated with attach set to false, so the parent only supplies layout params,
    // and the addView below attaches it when asked. If attachToParent is true, parent must not be
    // null.
    View root = inflater.inflate(R.layout.trophy_frag1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrophyFrag1Binding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block with its id set.
    RelativeLayout fragmentcontent = (RelativeLayout) rootView;

    int id;
    missingId: {
      id = R.id.multiLineBubbleTable1;
      MultiLineBubbleTableLabel multiLineBubbleTable1 = ViewBindings.findChildViewById(rootView, id);
      if (multiLineBubbleTable1 == null) {
        break missingId;
      }

      return new TrophyFrag1Binding((RelativeLayout) rootView, fragmentcontent,
          multiLineBubbleTable1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
