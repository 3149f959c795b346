/*
 * Gives typed access to the views of the check_update_dialog layout: a LinearLayout root with six
 * LinearLayout sections, two ProgressBars, eight TextViews and an auto-update CheckBox. bind is
 * the single way to build an instance, and both inflate overloads inflate the layout and forward
 * its root to it. bind resolves all seventeen children in a fixed order, so a returned binding has
 * every field non-null. The first missing id in that order is reported through a
 * NullPointerException.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class CheckUpdateDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView cUAText;

  /**
   * One of six LinearLayout fields here; the binding only stores the sections and does not set
   * their visibility itself.
   */
  @NonNull
  public final LinearLayout cUAbort;

  @NonNull
  public final TextView cUAruTvversion;

  @NonNull
  public final LinearLayout cUAskRequestUpdate;

  @NonNull
  public final TextView cUDdText;

  @NonNull
  public final LinearLayout cUDownloadDone;

  /**
   * The two ProgressBars are told apart only by id, c_u_pr_progress here and c_u_pu_progress
   * below. Swapping those ids in the layout would swap which field each bar lands in, with no
   * error.
   */
  @NonNull
  public final ProgressBar cUPrProgress;

  @NonNull
  public final LinearLayout cUProgressRequest;

  @NonNull
  public final LinearLayout cUProgressUpdate;

  @NonNull
  public final ProgressBar cUPuProgress;

  @NonNull
  public final LinearLayout cUShowUpdates;

  @NonNull
  public final TextView cUSuDownloadavailable;

  @NonNull
  public final TextView cUSuTvversions;

  /**
   * The only CheckBox in the binding; a view of another type under cb_auto_update would make bind
   * throw ClassCastException, not the missing-view error.
   */
  @NonNull
  public final CheckBox cbAutoUpdate;

  @NonNull
  public final TextView textView3;

  @NonNull
  public final TextView textView5;

  @NonNull
  public final TextView textView7;

  /**
   * Private and fed only by bind, which passes the seventeen views in field order. The parameters
   * are positional, so reordering them here without matching bind would silently swap views of the
   * same type.
   */
  private CheckUpdateDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView cUAText,
      @NonNull LinearLayout cUAbort, @NonNull TextView cUAruTvversion,
      @NonNull LinearLayout cUAskRequestUpdate, @NonNull TextView cUDdText,
      @NonNull LinearLayout cUDownloadDone, @NonNull ProgressBar cUPrProgress,
      @NonNull LinearLayout cUProgressRequest, @NonNull LinearLayout cUProgressUpdate,
      @NonNull ProgressBar cUPuProgress, @NonNull LinearLayout cUShowUpdates,
      @NonNull TextView cUSuDownloadavailable, @NonNull TextView cUSuTvversions,
      @NonNull CheckBox cbAutoUpdate, @NonNull TextView textView3, @NonNull TextView textView5,
      @NonNull TextView textView7) {
    this.rootView = rootView;
    this.cUAText = cUAText;
    this.cUAbort = cUAbort;
    this.cUAruTvversion = cUAruTvversion;
    this.cUAskRequestUpdate = cUAskRequestUpdate;
    this.cUDdText = cUDdText;
    this.cUDownloadDone = cUDownloadDone;
    this.cUPrProgress = cUPrProgress;
    this.cUProgressRequest = cUProgressRequest;
    this.cUProgressUpdate = cUProgressUpdate;
    this.cUPuProgress = cUPuProgress;
    this.cUShowUpdates = cUShowUpdates;
    this.cUSuDownloadavailable = cUSuDownloadavailable;
    this.cUSuTvversions = cUSuTvversions;
    this.cbAutoUpdate = cbAutoUpdate;
    this.textView3 = textView3;
    this.textView5 = textView5;
    this.textView7 = textView7;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CheckUpdateDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for a detached inflate with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CheckUpdateDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and attaches afterwards through addView when asked, so the parent
    // must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.check_update_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CheckUpdateDialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each of the seventeen lookups sets id before it runs, so breaking out leaves id at the
    // absent view; the order below is the order in which absence is detected.
    missingId: {
      id = R.id.c_u_a_text;
      TextView cUAText = ViewBindings.findChildViewById(rootView, id);
      if (cUAText == null) {
        break missingId;
      }

      id = R.id.c_u_abort;
      LinearLayout cUAbort = ViewBindings.findChildViewById(rootView, id);
      if (cUAbort == null) {
        break missingId;
      }

      id = R.id.c_u_aru_tvversion;
      TextView cUAruTvversion = ViewBindings.findChildViewById(rootView, id);
      if (cUAruTvversion == null) {
        break missingId;
      }

      id = R.id.c_u_ask_request_update;
      LinearLayout cUAskRequestUpdate = ViewBindings.findChildViewById(rootView, id);
      if (cUAskRequestUpdate == null) {
        break missingId;
      }

      id = R.id.c_u_dd_text;
      TextView cUDdText = ViewBindings.findChildViewById(rootView, id);
      if (cUDdText == null) {
        break missingId;
      }

      id = R.id.c_u_download_done;
      LinearLayout cUDownloadDone = ViewBindings.findChildViewById(rootView, id);
      if (cUDownloadDone == null) {
        break missingId;
      }

      id = R.id.c_u_pr_progress;
      ProgressBar cUPrProgress = ViewBindings.findChildViewById(rootView, id);
      if (cUPrProgress == null) {
        break missingId;
      }

      id = R.id.c_u_progress_request;
      LinearLayout cUProgressRequest = ViewBindings.findChildViewById(rootView, id);
      if (cUProgressRequest == null) {
        break missingId;
      }

      id = R.id.c_u_progress_update;
      LinearLayout cUProgressUpdate = ViewBindings.findChildViewById(rootView, id);
      if (cUProgressUpdate == null) {
        break missingId;
      }

      id = R.id.c_u_pu_progress;
      ProgressBar cUPuProgress = ViewBindings.findChildViewById(rootView, id);
      if (cUPuProgress == null) {
        break missingId;
      }

      id = R.id.c_u_show_updates;
      LinearLayout cUShowUpdates = ViewBindings.findChildViewById(rootView, id);
      if (cUShowUpdates == null) {
        break missingId;
      }

      id = R.id.c_u_su_downloadavailable;
      TextView cUSuDownloadavailable = ViewBindings.findChildViewById(rootView, id);
      if (cUSuDownloadavailable == null) {
        break missingId;
      }

      id = R.id.c_u_su_tvversions;
      TextView cUSuTvversions = ViewBindings.findChildViewById(rootView, id);
      if (cUSuTvversions == null) {
        break missingId;
      }

      id = R.id.cb_auto_update;
      CheckBox cbAutoUpdate = ViewBindings.findChildViewById(rootView, id);
      if (cbAutoUpdate == null) {
        break missingId;
      }

      // These three are as required as the rest: removing textView3, textView5 or textView7 from
      // the layout makes bind throw.
      id = R.id.textView3;
      TextView textView3 = ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      id = R.id.textView5;
      TextView textView5 = ViewBindings.findChildViewById(rootView, id);
      if (textView5 == null) {
        break missingId;
      }

      id = R.id.textView7;
      TextView textView7 = ViewBindings.findChildViewById(rootView, id);
      if (textView7 == null) {
        break missingId;
      }

      // Reached only when all seventeen lookups succeed. The root cast to LinearLayout comes last,
      // so a root of another class fails here with ClassCastException.
      return new CheckUpdateDialogBinding((LinearLayout) rootView, cUAText, cUAbort, cUAruTvversion,
          cUAskRequestUpdate, cUDdText, cUDownloadDone, cUPrProgress, cUProgressRequest,
          cUProgressUpdate, cUPuProgress, cUShowUpdates, cUSuDownloadavailable, cUSuTvversions,
          cbAutoUpdate, textView3, textView5, textView7);
    }
    // If c_u_pu_progress is absent, for example, the message ends in :id/c_u_pu_progress after the
    // fixed prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
