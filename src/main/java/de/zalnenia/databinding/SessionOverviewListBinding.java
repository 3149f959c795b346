/*
 * Binds the session_overview_list layout, a LinearLayout root with ten required children: text
 * views for the boat name, three mannschaft entries, start time and training, plus two image views
 * and two table layouts. The inflate overloads feed bind, which resolves every child by id in a
 * fixed order and only then builds the instance, so a returned binding never holds a null field. A
 * layout missing any of these views fails with a NullPointerException that names it.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class SessionOverviewListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView boatName;

  @NonNull
  public final ImageView imageView1;

  @NonNull
  public final TextView mannschaft0;

  @NonNull
  public final TextView mannschaft1;

  @NonNull
  public final TextView mannschaft2;

  @NonNull
  public final ImageView passwordImage;

  @NonNull
  public final TextView startTime;

  @NonNull
  public final TableLayout tableLayout1;

  @NonNull
  public final TableLayout tableLayout2;

  @NonNull
  public final TextView training;

  /**
   * Private, because the only caller is bind, after every argument has been checked against null.
   */
  private SessionOverviewListBinding(@NonNull LinearLayout rootView, @NonNull TextView boatName,
      @NonNull ImageView imageView1, @NonNull TextView mannschaft0, @NonNull TextView mannschaft1,
      @NonNull TextView mannschaft2, @NonNull ImageView passwordImage,
      @NonNull TextView startTime, @NonNull TableLayout tableLayout1,
      @NonNull TableLayout tableLayout2, @NonNull TextView training) {
    this.rootView = rootView;
    this.boatName = boatName;
    this.imageView1 = imageView1;
    this.mannschaft0 = mannschaft0;
    this.mannschaft1 = mannschaft1;
    this.mannschaft2 = mannschaft2;
    this.passwordImage = passwordImage;
    this.startTime = startTime;
    this.tableLayout1 = tableLayout1;
    this.tableLayout2 = tableLayout2;
    this.training = training;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SessionOverviewListBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes give no LayoutParams. Use the three-argument
    // form when the row goes into a known container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SessionOverviewListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed for layout params only. Attaching here would make inflate return the
    // parent instead of this root, so addView below does it.
    View root = inflater.inflate(R.layout.session_overview_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SessionOverviewListBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so a break leaves the failing id behind. The ten
    // lookups run in order, so a layout lacking both startTime and training reports startTime,
    // because the search stops at the first null.
    missingId: {
      id = R.id.boatName;
      TextView boatName = ViewBindings.findChildViewById(rootView, id);
      if (boatName == null) {
        break missingId;
      }

      id = R.id.imageView1;
      ImageView imageView1 = ViewBindings.findChildViewById(rootView, id);
      if (imageView1 == null) {
        break missingId;
      }

      id = R.id.mannschaft0;
      TextView mannschaft0 = ViewBindings.findChildViewById(rootView, id);
      if (mannschaft0 == null) {
        break missingId;
      }

      id = R.id.mannschaft1;
      TextView mannschaft1 = ViewBindings.findChildViewById(rootView, id);
      if (mannschaft1 == null) {
        break missingId;
      }

      id = R.id.mannschaft2;
      TextView mannschaft2 = ViewBindings.findChildViewById(rootView, id);
      if (mannschaft2 == null) {
        break missingId;
      }

      id = R.id.passwordImage;
      ImageView passwordImage = ViewBindings.findChildViewById(rootView, id);
      if (passwordImage == null) {
        break missingId;
      }

      id = R.id.startTime;
      TextView startTime = ViewBindings.findChildViewById(rootView, id);
      if (startTime == null) {
        break missingId;
      }

      id = R.id.tableLayout1;
      TableLayout tableLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (tableLayout1 == null) {
        break missingId;
      }

      id = R.id.tableLayout2;
      TableLayout tableLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (tableLayout2 == null) {
        break missingId;
      }

      id = R.id.training;
      TextView training = ViewBindings.findChildViewById(rootView, id);
      if (training == null) {
        break missingId;
      }

      // Only a LinearLayout root passes this cast. Other root types throw ClassCastException after
      // all ten lookups have succeeded.
      return new SessionOverviewListBinding((LinearLayout) rootView, boatName, imageView1,
          mannschaft0, mannschaft1, mannschaft2, passwordImage, startTime, tableLayout1,
          tableLayout2, training);
    }
    // getResourceName gives the package:type/entry form and throws Resources.NotFoundException for
    // an id these resources do not know.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
