/*
 * Wraps the video_rowing_heart_rate layout and exposes only its FrameLayout root. With no child
 * views to find, bind reduces to a null check and a cast, and the inflate overloads feed it.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.zalnenia.R;

public final class VideoRowingHeartRateBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private VideoRowingHeartRateBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoRowingHeartRateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoRowingHeartRateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.video_rowing_heart_rate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoRowingHeartRateBinding bind(@NonNull View rootView) {
    // The parameter is checked even though it is marked @NonNull, because the annotation is not
    // enforced at runtime. Failing here gives a message naming rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a FrameLayout.
    return new VideoRowingHeartRateBinding((FrameLayout) rootView);
  }
}
