/*
 * Binds the coach_detail_wrapper layout, whose root is itself a CoachDetail view with no children
 * looked up. bind checks the root for null and casts it, so the binding's root and its coachDetail
 * field are one and the same object.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.zalnenia.R;
import de.zalnenia.frontend.activities.rowing.digitalcoach.CoachDetail;

public final class CoachDetailWrapperBinding implements ViewBinding {
  @NonNull
  private final CoachDetail rootView;

  @NonNull
  public final CoachDetail coachDetail;

  private CoachDetailWrapperBinding(@NonNull CoachDetail rootView,
      @NonNull CoachDetail coachDetail) {
    this.rootView = rootView;
    this.coachDetail = coachDetail;
  }

  @Override
  @NonNull
  public CoachDetail getRoot() {
    return rootView;
  }

  @NonNull
  public static CoachDetailWrapperBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CoachDetailWrapperBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.coach_detail_wrapper, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CoachDetailWrapperBinding bind(@NonNull View rootView) {
    // With no child lookups to fail, this check is the only validation besides the cast; a null
    // root fails here with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a CoachDetail throws ClassCastException here.
    CoachDetail coachDetail = (CoachDetail) rootView;

    return new CoachDetailWrapperBinding((CoachDetail) rootView, coachDetail);
  }
}
