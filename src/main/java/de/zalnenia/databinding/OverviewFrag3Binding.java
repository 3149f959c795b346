/*
 * Wraps the overview_frag3 layout, a ScrollView root also published as fragmentcontent, with one
 * required internetStatus TextView found beneath it. Inflation in either overload ends in bind,
 * which alone calls the private constructor, so both fields are set on every instance returned.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class OverviewFrag3Binding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ScrollView fragmentcontent;

  @NonNull
  public final TextView internetStatus;

  private OverviewFrag3Binding(@NonNull ScrollView rootView,
      @NonNull ScrollView fragmentcontent, @NonNull TextView internetStatus) {
    this.rootView = rootView;
    this.fragmentcontent = fragmentcontent;
    this.internetStatus = internetStatus;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static OverviewFrag3Binding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attachment; the caller places the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OverviewFrag3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true requires a parent, since the root is added to it directly below.
    View root = inflater.inflate(R.layout.overview_frag3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OverviewFrag3Binding bind(@NonNull View rootView) {
    // Cast outside the labeled block: a wrong root type throws ClassCastException, not the
    // missing-view error.
    ScrollView fragmentcontent = (ScrollView) rootView;

    int id;
    missingId: {
      id = R.id.internetStatus;
      TextView internetStatus = ViewBindings.findChildViewById(rootView, id);
      if (internetStatus == null) {
        break missingId;
      }

      return new OverviewFrag3Binding((ScrollView) rootView, fragmentcontent, internetStatus);
    }
    // Only reached when internetStatus is not found, with id still holding its value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
