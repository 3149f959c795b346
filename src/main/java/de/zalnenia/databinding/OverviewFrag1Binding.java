/*
 * Wraps the overview_frag1 layout, whose ScrollView root doubles as the fragmentcontent field, and
 * finds the single internetStatus TextView under it. Both inflate overloads funnel into bind, and
 * bind is the only caller of the private constructor, so a returned instance always has both
 * references set.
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

public final class OverviewFrag1Binding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ScrollView fragmentcontent;

  @NonNull
  public final TextView internetStatus;

  private OverviewFrag1Binding(@NonNull ScrollView rootView,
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
  public static OverviewFrag1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OverviewFrag1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so attachment is controlled only by the flag; a true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.overview_frag1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OverviewFrag1Binding bind(@NonNull View rootView) {
    // The cast happens before the lookup block, so a root of another type fails with
    // ClassCastException rather than the missing-view exception.
    ScrollView fragmentcontent = (ScrollView) rootView;

    int id;
    missingId: {
      id = R.id.internetStatus;
      TextView internetStatus = ViewBindings.findChildViewById(rootView, id);
      if (internetStatus == null) {
        break missingId;
      }

      return new OverviewFrag1Binding((ScrollView) rootView, fragmentcontent, internetStatus);
    }
    // Reached only through the break above, when internetStatus is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
