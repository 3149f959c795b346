/*
 * Binds the hr_section_entertainment layout: eight children found by id, among them a Barrier, a
 * RecyclerView, a nested ConstraintLayout, an image view, a progress bar and three text views,
 * plus the root ConstraintLayout exposed as hrSectionRoot. bind looks the children up in field
 * order and throws a NullPointerException naming the first one missing. Both inflate overloads
 * inflate the layout and pass its root to bind, which needs a ConstraintLayout root.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class HrSectionEntertainmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The Barrier is found by id like any other view, so it must sit below the root, and a missing
   * one fails bind as readily as a visible view.
   */
  @NonNull
  public final Barrier hrSectionContentBottom;

  @NonNull
  public final TextView hrSectionEmpty;

  @NonNull
  public final TextView hrSectionHeader;

  @NonNull
  public final RecyclerView hrSectionList;

  /**
   * A nested ConstraintLayout found by its own id, distinct from the root held in hrSectionRoot.
   */
  @NonNull
  public final ConstraintLayout hrSectionProgress;

  @NonNull
  public final TextView hrSectionProgressText;

  /**
   * Holds the root itself, so it is the same view getRoot() returns.
   */
  @NonNull
  public final ConstraintLayout hrSectionRoot;

  @NonNull
  public final ImageView hrSectionScanAgain;

  @NonNull
  public final ProgressBar hrSectionSpinner;

  private HrSectionEntertainmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull Barrier hrSectionContentBottom, @NonNull TextView hrSectionEmpty,
      @NonNull TextView hrSectionHeader, @NonNull RecyclerView hrSectionList,
      @NonNull ConstraintLayout hrSectionProgress, @NonNull TextView hrSectionProgressText,
      @NonNull ConstraintLayout hrSectionRoot, @NonNull ImageView hrSectionScanAgain,
      @NonNull ProgressBar hrSectionSpinner) {
    this.rootView = rootView;
    this.hrSectionContentBottom = hrSectionContentBottom;
    this.hrSectionEmpty = hrSectionEmpty;
    this.hrSectionHeader = hrSectionHeader;
    this.hrSectionList = hrSectionList;
    this.hrSectionProgress = hrSectionProgress;
    this.hrSectionProgressText = hrSectionProgressText;
    this.hrSectionRoot = hrSectionRoot;
    this.hrSectionScanAgain = hrSectionScanAgain;
    this.hrSectionSpinner = hrSectionSpinner;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HrSectionEntertainmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HrSectionEntertainmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the layout root is returned; the parent only supplies layout
    // params, and addView below attaches the root when asked.
    View root = inflater.inflate(R.layout.hr_section_entertainment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HrSectionEntertainmentBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup sets id before searching, so a break leaves id on the missing view. Example: if
    // hr_section_header is absent, hr_section_content_bottom and hr_section_empty pass, id becomes
    // R.id.hr_section_header, and the exception names it.
    missingId: {
      id = R.id.hr_section_content_bottom;
      // findChildViewById returns null when nothing below the root has the id; a view of another
      // type under the id fails the assignment cast with ClassCastException.
      Barrier hrSectionContentBottom = ViewBindings.findChildViewById(rootView, id);
      if (hrSectionContentBottom == null) {
        break missingId;
      }

      id = R.id.hr_section_empty;
      TextView hrSectionEmpty = ViewBindings.findChildViewById(rootView, id);
      if (hrSectionEmpty == null) {
        break missingId;
      }

      id = R.id.hr_section_header;
      TextView hrSectionHeader = ViewBindings.findChildViewById(rootView, id);
      if (hrSectionHeader == null) {
        break missingId;
      }

      id = R.id.hr_section_list;
      RecyclerView hrSectionList = ViewBindings.findChildViewById(rootView, id);
      if (hrSectionList == null) {
        break missingId;
      }

      id = R.id.hr_section_progress;
      ConstraintLayout hrSectionProgress = ViewBindings.findChildViewById(rootView, id);
      if (hrSectionProgress == null) {
        break missingId;
      }

      id = R.id.hr_section_progress_text;
      TextView hrSectionProgressText = ViewBindings.findChildViewById(rootView, id);
      if (hrSectionProgressText == null) {
        break missingId;
      }

      // Placed between lookups but sets no id; a root that is not a ConstraintLayout throws
      // ClassCastException here, before hr_section_scan_again is checked.
      ConstraintLayout hrSectionRoot = (ConstraintLayout) rootView;

      id = R.id.hr_section_scan_again;
      ImageView hrSectionScanAgain = ViewBindings.findChildViewById(rootView, id);
      if (hrSectionScanAgain == null) {
        break missingId;
      }

      id = R.id.hr_section_spinner;
      ProgressBar hrSectionSpinner = ViewBindings.findChildViewById(rootView, id);
      if (hrSectionSpinner == null) {
        break missingId;
      }

      // Reached only after all eight lookups succeeded; the root is passed twice, as rootView and
      // as hrSectionRoot.
      return new HrSectionEntertainmentBinding((ConstraintLayout) rootView, hrSectionContentBottom,
          hrSectionEmpty, hrSectionHeader, hrSectionList, hrSectionProgress, hrSectionProgressText,
          hrSectionRoot, hrSectionScanAgain, hrSectionSpinner);
    }
    // Only a break gets here, and the message names the resource left in id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
