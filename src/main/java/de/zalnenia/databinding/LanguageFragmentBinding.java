/*
 * Binds the language_fragment dialog layout: a RelativeLayout background with a DialogHeader, a
 * MultiBannerTable and a visibility CheckBox. bind checks the three children in the order header,
 * table, checkbox and reports the first missing one by name. Otherwise it builds the immutable
 * holder. The inflate overloads feed bind a freshly inflated root. The table id is the same one
 * LanguageFrag1Binding looks up, but each binding searches only below its own root.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;
import de.zalnenia.frontend.custumviews.DialogHeader;
import de.zalnenia.frontend.custumviews.MultiBannerTable;

public final class LanguageFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout dialogBackground;

  @NonNull
  public final DialogHeader dialogHeader;

  @NonNull
  public final MultiBannerTable multiLineBubbleTable1;

  @NonNull
  public final CheckBox visibilityCheckbox;

  /**
   * Private, so instances come only from bind, which has already checked that every argument is
   * non-null.
   */
  private LanguageFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout dialogBackground, @NonNull DialogHeader dialogHeader,
      @NonNull MultiBannerTable multiLineBubbleTable1, @NonNull CheckBox visibilityCheckbox) {
    this.rootView = rootView;
    this.dialogBackground = dialogBackground;
    this.dialogHeader = dialogHeader;
    this.multiLineBubbleTable1 = multiLineBubbleTable1;
    this.visibilityCheckbox = visibilityCheckbox;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LanguageFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout_ attributes are dropped at inflation; the three-argument
    // form with a parent keeps them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LanguageFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.language_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LanguageFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // dialogBackground is the root itself, so it and getRoot() return the same RelativeLayout.
      RelativeLayout dialogBackground = (RelativeLayout) rootView;

      id = R.id.dialogHeader;
      DialogHeader dialogHeader = ViewBindings.findChildViewById(rootView, id);
      if (dialogHeader == null) {
        break missingId;
      }

      id = R.id.multiLineBubbleTable1;
      MultiBannerTable multiLineBubbleTable1 = ViewBindings.findChildViewById(rootView, id);
      if (multiLineBubbleTable1 == null) {
        break missingId;
      }

      id = R.id.visibility_checkbox;
      // Last lookup. A failure here means the header and the table were both found and only the
      // checkbox is missing.
      CheckBox visibilityCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (visibilityCheckbox == null) {
        break missingId;
      }

      return new LanguageFragmentBinding((RelativeLayout) rootView, dialogBackground, dialogHeader,
          multiLineBubbleTable1, visibilityCheckbox);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
