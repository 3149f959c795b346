/*
 * Binds the sessionoverview layout: a RelativeLayout root holding a status text, a
 * FragmentContainerView, an EditText, a NewHeader and a ListView. bind checks these five children
 * in order and builds the instance. The root itself is reached both through getRoot and through
 * the background field.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;
import de.zalnenia.frontend.custumviews.NewHeader;

public final class SessionoverviewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The name matches its resource id R.id.SessionOverviewStatusText exactly, including the capital
   * first letter.
   */
  @NonNull
  public final TextView SessionOverviewStatusText;

  @NonNull
  public final RelativeLayout background;

  /**
   * Only the container view is bound; the fragment it hosts is not reached through this class.
   */
  @NonNull
  public final FragmentContainerView debugOverlay;

  @NonNull
  public final EditText editText1;

  @NonNull
  public final NewHeader header1;

  @NonNull
  public final ListView listView1;

  private SessionoverviewBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView SessionOverviewStatusText, @NonNull RelativeLayout background,
      @NonNull FragmentContainerView debugOverlay, @NonNull EditText editText1,
      @NonNull NewHeader header1, @NonNull ListView listView1) {
    this.rootView = rootView;
    this.SessionOverviewStatusText = SessionOverviewStatusText;
    this.background = background;
    this.debugOverlay = debugOverlay;
    this.editText1 = editText1;
    this.header1 = header1;
    this.listView1 = listView1;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SessionoverviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SessionoverviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here, so inflate returns this layout's root. When attachToParent is set, the
    // root is added to parent below.
    View root = inflater.inflate(R.layout.sessionoverview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SessionoverviewBinding bind(@NonNull View rootView) {
    int id;
    // The status text is looked up first, then the root is cast, then the remaining four children
    // are looked up. A missing debug_overlay, for example, leaves id at R.id.debug_overlay.
    missingId: {
      id = R.id.SessionOverviewStatusText;
      TextView SessionOverviewStatusText = ViewBindings.findChildViewById(rootView, id);
      if (SessionOverviewStatusText == null) {
        break missingId;
      }

      // The root is cast instead of looked up, because findChildViewById searches only below
      // rootView. This step leaves id unchanged.
      RelativeLayout background = (RelativeLayout) rootView;

      id = R.id.debug_overlay;
      FragmentContainerView debugOverlay = ViewBindings.findChildViewById(rootView, id);
      if (debugOverlay == null) {
        break missingId;
      }

      id = R.id.editText1;
      EditText editText1 = ViewBindings.findChildViewById(rootView, id);
      if (editText1 == null) {
        break missingId;
      }

      id = R.id.header1;
      NewHeader header1 = ViewBindings.findChildViewById(rootView, id);
      if (header1 == null) {
        break missingId;
      }

      id = R.id.listView1;
      ListView listView1 = ViewBindings.findChildViewById(rootView, id);
      if (listView1 == null) {
        break missingId;
      }

      // rootView appears twice, so background and the private root are the same RelativeLayout.
      return new SessionoverviewBinding((RelativeLayout) rootView, SessionOverviewStatusText,
          background, debugOverlay, editText1, header1, listView1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
