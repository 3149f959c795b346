/*
 * Binds one legal_paragraph_item view: a RelativeLayout with a header TextView and a body
 * TextView. Both a freshly inflated root and an existing view go through bind. bind looks up the
 * header, then the text, and throws a NullPointerException naming the first id it cannot find. On
 * success, the holder exposes both TextViews and the root.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class LegalParagraphItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView paragraphHeader;

  @NonNull
  public final TextView paragraphText;

  /**
   * Private: only bind calls it, after confirming that both text views exist.
   */
  private LegalParagraphItemBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView paragraphHeader, @NonNull TextView paragraphText) {
    this.rootView = rootView;
    this.paragraphHeader = paragraphHeader;
    this.paragraphText = paragraphText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LegalParagraphItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LegalParagraphItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.legal_paragraph_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind receives the inflated root whatever attachToParent was, since attaching is done
    // separately from inflation.
    return bind(root);
  }

  @NonNull
  public static LegalParagraphItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.paragraph_header;
      TextView paragraphHeader = ViewBindings.findChildViewById(rootView, id);
      if (paragraphHeader == null) {
        break missingId;
      }

      id = R.id.paragraph_text;
      TextView paragraphText = ViewBindings.findChildViewById(rootView, id);
      if (paragraphText == null) {
        break missingId;
      }

      // The RelativeLayout cast is the root's only type check. A root of another type fails here
      // with ClassCastException, after both lookups have passed.
      return new LegalParagraphItemBinding((RelativeLayout) rootView, paragraphHeader,
          paragraphText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
