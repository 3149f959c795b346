/*
 * Binds the language_frag1 layout: a RelativeLayout root holding a MultiBannerTable. bind takes
 * the root as langfragmentcontent and makes the table its single child lookup. If the table is
 * absent, bind throws with the id's name. The inflate overloads only load the layout and delegate
 * to bind.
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
import de.zalnenia.frontend.custumviews.MultiBannerTable;

public final class LanguageFrag1Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout langfragmentcontent;

  @NonNull
  public final MultiBannerTable multiLineBubbleTable1;

  private LanguageFrag1Binding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout langfragmentcontent,
      @NonNull MultiBannerTable multiLineBubbleTable1) {
    this.rootView = rootView;
    this.langfragmentcontent = langfragmentcontent;
    this.multiLineBubbleTable1 = multiLineBubbleTable1;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LanguageFrag1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LanguageFrag1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching happens after inflation, as a separate step, so the view passed to bind is the new
    // root and not the parent.
    View root = inflater.inflate(R.layout.language_frag1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LanguageFrag1Binding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Cast, not lookup: langfragmentcontent and getRoot() are the same object, and a root that
      // is not a RelativeLayout raises ClassCastException.
      RelativeLayout langfragmentcontent = (RelativeLayout) rootView;

      id = R.id.multiLineBubbleTable1;
      MultiBannerTable multiLineBubbleTable1 = ViewBindings.findChildViewById(rootView, id);
      if (multiLineBubbleTable1 == null) {
        break missingId;
      }

      return new LanguageFrag1Binding((RelativeLayout) rootView, langfragmentcontent,
          multiLineBubbleTable1);
    }
    // Only reachable through the break above, so id here is always R.id.multiLineBubbleTable1.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
