/*
 * Gives typed access to the two TextViews of the fragment_edit_behaviour layout under its
 * RelativeLayout root. inflate builds the layout and hands the root to bind, which finds test_hell
 * and then tv_test by ID. bind then builds the immutable instance, or throws naming the first ID
 * that is missing.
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

public final class FragmentEditBehaviourBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView testHell;

  @NonNull
  public final TextView tvTest;

  private FragmentEditBehaviourBinding(@NonNull RelativeLayout rootView, @NonNull TextView testHell,
      @NonNull TextView tvTest) {
    this.rootView = rootView;
    this.testHell = testHell;
    this.tvTest = tvTest;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditBehaviourBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditBehaviourBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout parameters only, and attaching happens through addView, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_edit_behaviour, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditBehaviourBinding bind(@NonNull View rootView) {
    int id;
    // If test_hell is missing, tv_test is never looked up and the error names test_hell, because
    // id still holds R.id.test_hell after the break.
    missingId: {
      id = R.id.test_hell;
      TextView testHell = ViewBindings.findChildViewById(rootView, id);
      if (testHell == null) {
        break missingId;
      }

      id = R.id.tv_test;
      TextView tvTest = ViewBindings.findChildViewById(rootView, id);
      if (tvTest == null) {
        break missingId;
      }

      return new FragmentEditBehaviourBinding((RelativeLayout) rootView, testHell, tvTest);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
