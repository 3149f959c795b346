/*
 * Exposes the views of the newheader_middle_btn layout as typed fields. The inflate overloads
 * create the tree and pass its root to bind. bind resolves each required child by id and throws a
 * NullPointerException naming the first one it cannot find, so a returned binding never holds a
 * null reference.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class NewheaderMiddleBtnBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout middleBtnInnerLayout;

  @NonNull
  public final LinearLayout newheaderlayout;

  @NonNull
  public final TextView textView1;

  private NewheaderMiddleBtnBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout middleBtnInnerLayout, @NonNull LinearLayout newheaderlayout,
      @NonNull TextView textView1) {
    this.rootView = rootView;
    this.middleBtnInnerLayout = middleBtnInnerLayout;
    this.newheaderlayout = newheaderlayout;
    this.textView1 = textView1;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewheaderMiddleBtnBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewheaderMiddleBtnBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the layout root as the returned view, which bind expects;
    // parent must be non-null when attachToParent is true because addView is called on it.
    View root = inflater.inflate(R.layout.newheader_middle_btn, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewheaderMiddleBtnBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.middleBtnInnerLayout;
      RelativeLayout middleBtnInnerLayout = ViewBindings.findChildViewById(rootView, id);
      if (middleBtnInnerLayout == null) {
        break missingId;
      }

      // The root doubles as newheaderlayout. A root of another class fails here with
      // ClassCastException, but only after middleBtnInnerLayout has been found.
      LinearLayout newheaderlayout = (LinearLayout) rootView;

      id = R.id.textView1;
      TextView textView1 = ViewBindings.findChildViewById(rootView, id);
      if (textView1 == null) {
        break missingId;
      }

      return new NewheaderMiddleBtnBinding((LinearLayout) rootView, middleBtnInnerLayout,
          newheaderlayout, textView1);
    }
    // id is the last id assigned before the break, so this reports whichever lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
