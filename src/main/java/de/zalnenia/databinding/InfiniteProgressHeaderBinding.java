/*
 * Binds the infinite_progress_header layout: a RelativeLayout root, exposed also as headerLayout,
 * plus nineteen child views found by id. inflate creates the tree and hands it to bind. bind walks
 * the ids in a fixed order and stops at the first missing one with its resource name, so a
 * returned instance has all twenty public fields set. Most of the progress views come in pairs,
 * one plain and one with a pause suffix, and each member of a pair is looked up and required on
 * its own.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class InfiniteProgressHeaderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout container;

  /**
   * The root itself, not a child, so headerLayout == getRoot(); no id check applies to it.
   */
  @NonNull
  public final RelativeLayout headerLayout;

  @NonNull
  public final TextView intervalValue;

  @NonNull
  public final ImageView leftBorder;

  @NonNull
  public final ImageView leftBorderPause;

  @NonNull
  public final RelativeLayout middle;

  @NonNull
  public final RelativeLayout middleBottom;

  @NonNull
  public final LinearLayout middleBtns;

  @NonNull
  public final TextView pauseValue;

  /**
   * Each view bound by id must match its declared class, since the lookup result is cast on
   * assignment and a mismatch throws ClassCastException.
   */
  @NonNull
  public final ImageView progress;

  @NonNull
  public final ImageView progressBarEnd;

  @NonNull
  public final ImageView progressBarPauseEnd;

  @NonNull
  public final LinearLayout progressContainer;

  @NonNull
  public final LinearLayout progressContainerPause;

  @NonNull
  public final ImageView progressPause;

  @NonNull
  public final RelativeLayout repeatCounter;

  @NonNull
  public final TextView repeats;

  @NonNull
  public final LinearLayout sectionBar;

  @NonNull
  public final LinearLayout sectionBarPause;

  @NonNull
  public final TextView title;

  /**
   * Private, so instances come only from bind, which passes each argument only after it has been
   * found.
   */
  private InfiniteProgressHeaderBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout container, @NonNull RelativeLayout headerLayout,
      @NonNull TextView intervalValue, @NonNull ImageView leftBorder,
      @NonNull ImageView leftBorderPause, @NonNull RelativeLayout middle,
      @NonNull RelativeLayout middleBottom, @NonNull LinearLayout middleBtns,
      @NonNull TextView pauseValue, @NonNull ImageView progress, @NonNull ImageView progressBarEnd,
      @NonNull ImageView progressBarPauseEnd, @NonNull LinearLayout progressContainer,
      @NonNull LinearLayout progressContainerPause, @NonNull ImageView progressPause,
      @NonNull RelativeLayout repeatCounter, @NonNull TextView repeats,
      @NonNull LinearLayout sectionBar, @NonNull LinearLayout sectionBarPause,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.container = container;
    this.headerLayout = headerLayout;
    this.intervalValue = intervalValue;
    this.leftBorder = leftBorder;
    this.leftBorderPause = leftBorderPause;
    this.middle = middle;
    this.middleBottom = middleBottom;
    this.middleBtns = middleBtns;
    this.pauseValue = pauseValue;
    this.progress = progress;
    this.progressBarEnd = progressBarEnd;
    this.progressBarPauseEnd = progressBarPauseEnd;
    this.progressContainer = progressContainer;
    this.progressContainerPause = progressContainerPause;
    this.progressPause = progressPause;
    this.repeatCounter = repeatCounter;
    this.repeats = repeats;
    this.sectionBar = sectionBar;
    this.sectionBarPause = sectionBarPause;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InfiniteProgressHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InfiniteProgressHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so bind gets the new root and not the parent. The parent only
    // supplies layout parameters, and attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.infinite_progress_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InfiniteProgressHeaderBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // The order of the checks below decides which name is reported. For example, with both
    // section_bar and title missing, the block is left while id holds section_bar, so title is
    // never checked.
    missingId: {
      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // Cast after the container lookup, so a root of the wrong class with container missing
      // reports the missing id rather than a ClassCastException.
      RelativeLayout headerLayout = (RelativeLayout) rootView;

      id = R.id.interval_value;
      TextView intervalValue = ViewBindings.findChildViewById(rootView, id);
      if (intervalValue == null) {
        break missingId;
      }

      id = R.id.left_border;
      ImageView leftBorder = ViewBindings.findChildViewById(rootView, id);
      if (leftBorder == null) {
        break missingId;
      }

      // A separate id from left_border above; both must be present, and the pause variant is not a
      // fallback when the plain one is missing.
      id = R.id.left_border_pause;
      ImageView leftBorderPause = ViewBindings.findChildViewById(rootView, id);
      if (leftBorderPause == null) {
        break missingId;
      }

      id = R.id.middle;
      RelativeLayout middle = ViewBindings.findChildViewById(rootView, id);
      if (middle == null) {
        break missingId;
      }

      id = R.id.middle_bottom;
      RelativeLayout middleBottom = ViewBindings.findChildViewById(rootView, id);
      if (middleBottom == null) {
        break missingId;
      }

      id = R.id.middleBtns;
      LinearLayout middleBtns = ViewBindings.findChildViewById(rootView, id);
      if (middleBtns == null) {
        break missingId;
      }

      id = R.id.pause_value;
      TextView pauseValue = ViewBindings.findChildViewById(rootView, id);
      if (pauseValue == null) {
        break missingId;
      }

      id = R.id.progress;
      ImageView progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.progress_bar_end;
      ImageView progressBarEnd = ViewBindings.findChildViewById(rootView, id);
      if (progressBarEnd == null) {
        break missingId;
      }

      // Checked after progress_bar_end. With both absent, progress_bar_end is the name reported.
      id = R.id.progress_bar_pause_end;
      ImageView progressBarPauseEnd = ViewBindings.findChildViewById(rootView, id);
      if (progressBarPauseEnd == null) {
        break missingId;
      }

      id = R.id.progress_container;
      LinearLayout progressContainer = ViewBindings.findChildViewById(rootView, id);
      if (progressContainer == null) {
        break missingId;
      }

      // Pairs with progress_container; each is found and required on its own.
      id = R.id.progress_container_pause;
      LinearLayout progressContainerPause = ViewBindings.findChildViewById(rootView, id);
      if (progressContainerPause == null) {
        break missingId;
      }

      id = R.id.progress_pause;
      ImageView progressPause = ViewBindings.findChildViewById(rootView, id);
      if (progressPause == null) {
        break missingId;
      }

      id = R.id.repeat_counter;
      RelativeLayout repeatCounter = ViewBindings.findChildViewById(rootView, id);
      if (repeatCounter == null) {
        break missingId;
      }

      id = R.id.repeats;
      TextView repeats = ViewBindings.findChildViewById(rootView, id);
      if (repeats == null) {
        break missingId;
      }

      id = R.id.section_bar;
      LinearLayout sectionBar = ViewBindings.findChildViewById(rootView, id);
      if (sectionBar == null) {
        break missingId;
      }

      id = R.id.section_bar_pause;
      LinearLayout sectionBarPause = ViewBindings.findChildViewById(rootView, id);
      if (sectionBarPause == null) {
        break missingId;
      }

      // The last check. A missing title is reported only when all eighteen earlier lookups
      // succeeded.
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only after all nineteen lookups returned views, which backs the non-null marking
      // on every field.
      return new InfiniteProgressHeaderBinding((RelativeLayout) rootView, container, headerLayout,
          intervalValue, leftBorder, leftBorderPause, middle, middleBottom, middleBtns, pauseValue,
          progress, progressBarEnd, progressBarPauseEnd, progressContainer, progressContainerPause,
          progressPause, repeatCounter, repeats, sectionBar, sectionBarPause, title);
    }
    // id still holds the value assigned just before the failing lookup, so getResourceName names
    // exactly that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
