/*
 * Binds the hr_monitor_scan_fragment layout: two text views, a progress bar, a Notification, a
 * list view, a nested RelativeLayout and a ViewSwitcher found by id, plus the root RelativeLayout
 * exposed as scanAndListView. bind looks the seven children up in field order and throws a
 * NullPointerException naming the first one missing. Both inflate overloads inflate the layout and
 * pass its root to bind; the root must be a RelativeLayout.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;
import de.zalnenia.frontend.custumviews.Notification;

public final class HrMonitorScanFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView heartRateTvInfo;

  @NonNull
  public final TextView heartRateTvSearching;

  @NonNull
  public final ProgressBar loadingSpinner;

  @NonNull
  public final Notification rowingNotification;

  /**
   * Holds the root itself, not a child, so it is the same view that getRoot() returns.
   */
  @NonNull
  public final RelativeLayout scanAndListView;

  @NonNull
  public final ListView scanList;

  /**
   * Unlike scanAndListView, view1 is a separate child found under its own id, so it is a different
   * view from the root.
   */
  @NonNull
  public final RelativeLayout view1;

  @NonNull
  public final ViewSwitcher viewswitcher;

  private HrMonitorScanFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView heartRateTvInfo, @NonNull TextView heartRateTvSearching,
      @NonNull ProgressBar loadingSpinner, @NonNull Notification rowingNotification,
      @NonNull RelativeLayout scanAndListView, @NonNull ListView scanList,
      @NonNull RelativeLayout view1, @NonNull ViewSwitcher viewswitcher) {
    this.rootView = rootView;
    this.heartRateTvInfo = heartRateTvInfo;
    this.heartRateTvSearching = heartRateTvSearching;
    this.loadingSpinner = loadingSpinner;
    this.rowingNotification = rowingNotification;
    this.scanAndListView = scanAndListView;
    this.scanList = scanList;
    this.view1 = view1;
    this.viewswitcher = viewswitcher;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HrMonitorScanFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HrMonitorScanFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the call returns the layout root; the parent only supplies
    // layout params until addView attaches the root when requested.
    View root = inflater.inflate(R.layout.hr_monitor_scan_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HrMonitorScanFragmentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup writes id first, so a break leaves id on the view that was not found. Example:
    // if scan_list is absent, the first four lookups pass, the root assignment leaves id alone, id
    // becomes R.id.scan_list and the message names it.
    missingId: {
      id = R.id.heart_rate_tv_info;
      // findChildViewById returns null when no view below the root has the id; a view of another
      // type under the id fails the cast on assignment with ClassCastException.
      TextView heartRateTvInfo = ViewBindings.findChildViewById(rootView, id);
      if (heartRateTvInfo == null) {
        break missingId;
      }

      id = R.id.heart_rate_tv_searching;
      TextView heartRateTvSearching = ViewBindings.findChildViewById(rootView, id);
      if (heartRateTvSearching == null) {
        break missingId;
      }

      id = R.id.loading_spinner;
      ProgressBar loadingSpinner = ViewBindings.findChildViewById(rootView, id);
      if (loadingSpinner == null) {
        break missingId;
      }

      id = R.id.rowing_notification;
      Notification rowingNotification = ViewBindings.findChildViewById(rootView, id);
      if (rowingNotification == null) {
        break missingId;
      }

      // Sits between two lookups but sets no id; a root that is not a RelativeLayout throws
      // ClassCastException here, before scan_list is checked.
      RelativeLayout scanAndListView = (RelativeLayout) rootView;

      id = R.id.scan_list;
      ListView scanList = ViewBindings.findChildViewById(rootView, id);
      if (scanList == null) {
        break missingId;
      }

      id = R.id.view1;
      RelativeLayout view1 = ViewBindings.findChildViewById(rootView, id);
      if (view1 == null) {
        break missingId;
      }

      id = R.id.viewswitcher;
      ViewSwitcher viewswitcher = ViewBindings.findChildViewById(rootView, id);
      if (viewswitcher == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeeded; the root is cast again, matching the
      // assignment above.
      return new HrMonitorScanFragmentBinding((RelativeLayout) rootView, heartRateTvInfo,
          heartRateTvSearching, loadingSpinner, rowingNotification, scanAndListView, scanList,
          view1, viewswitcher);
    }
    // Only a break reaches this line, with id holding the missing view's resource id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
