/*
 * Holds typed references to the views of the fragment_scope layout, so callers do not need
 * repeated findViewById lookups. Either inflate overload produces the layout's root and passes it
 * to bind. bind looks up twenty-three child views by id in a fixed order, then passes them and the
 * root, cast to ConstraintLayout, to the private constructor. Objects are built only after every
 * lookup succeeds, so all public fields are non-null. A layout that lacks any required id makes
 * bind throw rather than return a partial binding.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;
import de.zalnenia.frontend.activities.tools.VerticalSeekBar;
import de.zalnenia.frontend.custumviews.OscPlotterSurfaceView;

public final class FragmentScopeBinding implements ViewBinding {
  /**
   * Top view of the inflated layout, returned by getRoot. It is private, so callers reach it only
   * through that method.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Every public view field is final and is set once in the constructor. Each one keeps pointing
   * at the view found by the bind call that built this object, so a re-inflated layout needs a new
   * binding.
   */
  @NonNull
  public final Button btnFreeze;

  @NonNull
  public final CheckBox cbAutoScale;

  @NonNull
  public final CheckBox cbEnabled;

  @NonNull
  public final CheckBox cbLogValues;

  /**
   * This is a ConstraintLayout Group, a helper whose visibility is applied to the views it
   * references in the layout XML. It is not a container of child views.
   */
  @NonNull
  public final Group group;

  @NonNull
  public final TextView lastValue;

  @NonNull
  public final TextView maxY;

  @NonNull
  public final TextView minY;

  @NonNull
  public final OscPlotterSurfaceView osc;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final ConstraintLayout progressContainer;

  @NonNull
  public final TextView pushListFirebase;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView reset;

  @NonNull
  public final Spinner rowingModeSpinner;

  @NonNull
  public final VerticalSeekBar seekBarYPosition;

  @NonNull
  public final TextView tvFilterValues;

  @NonNull
  public final TextView tvLastValue;

  @NonNull
  public final TextView tvMaxY;

  @NonNull
  public final TextView tvMinY;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvYScaleFactor;

  @NonNull
  public final TextView yScaleFactor;

  /**
   * Private, so bind is the only way to create an instance. It stores the references as given
   * without checking them, relying on bind having rejected nulls.
   */
  private FragmentScopeBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnFreeze,
      @NonNull CheckBox cbAutoScale, @NonNull CheckBox cbEnabled, @NonNull CheckBox cbLogValues,
      @NonNull Group group, @NonNull TextView lastValue, @NonNull TextView maxY,
      @NonNull TextView minY, @NonNull OscPlotterSurfaceView osc, @NonNull ProgressBar progress,
      @NonNull ConstraintLayout progressContainer, @NonNull TextView pushListFirebase,
      @NonNull RecyclerView recyclerView, @NonNull TextView reset, @NonNull Spinner rowingModeSpinner,
      @NonNull VerticalSeekBar seekBarYPosition, @NonNull TextView tvFilterValues,
      @NonNull TextView tvLastValue, @NonNull TextView tvMaxY, @NonNull TextView tvMinY,
      @NonNull TextView tvName, @NonNull TextView tvYScaleFactor, @NonNull TextView yScaleFactor) {
    this.rootView = rootView;
    this.btnFreeze = btnFreeze;
    this.cbAutoScale = cbAutoScale;
    this.cbEnabled = cbEnabled;
    this.cbLogValues = cbLogValues;
    this.group = group;
    this.lastValue = lastValue;
    this.maxY = maxY;
    this.minY = minY;
    this.osc = osc;
    this.progress = progress;
    this.progressContainer = progressContainer;
    this.pushListFirebase = pushListFirebase;
    this.recyclerView = recyclerView;
    this.reset = reset;
    this.rowingModeSpinner = rowingModeSpinner;
    this.seekBarYPosition = seekBarYPosition;
    this.tvFilterValues = tvFilterValues;
    this.tvLastValue = tvLastValue;
    this.tvMaxY = tvMaxY;
    this.tvMinY = tvMinY;
    this.tvName = tvName;
    this.tvYScaleFactor = tvYScaleFactor;
    this.yScaleFactor = yScaleFactor;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentScopeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout params come from the layout alone. The caller
    // must attach the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentScopeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false so its layout params can be used without
    // attaching. Inflating with true would return the parent instead of the layout root, and bind
    // would then receive the wrong view.
    View root = inflater.inflate(R.layout.fragment_scope, parent, false);
    // attachToParent true requires a non-null parent; with a null parent the addView call throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each required id among the descendants of rootView, in declaration order. The first
   * lookup that returns null ends the labeled block, leaving id set to that view's id, and no
   * binding is built. rootView must be a ConstraintLayout, or the cast in the final constructor
   * call throws ClassCastException once all lookups succeed.
   */
  @NonNull
  public static FragmentScopeBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // Breaking out of this labeled block is the only way to reach the error path below; the
    // success path returns from inside it.
    missingId: {
      id = R.id.btn_freeze;
      // The generic lookup is assigned to a typed variable. If a view with this id exists but has
      // another type, a ClassCastException is thrown rather than the missing-view error.
      Button btnFreeze = ViewBindings.findChildViewById(rootView, id);
      if (btnFreeze == null) {
        break missingId;
      }

      id = R.id.cb_auto_scale;
      CheckBox cbAutoScale = ViewBindings.findChildViewById(rootView, id);
      if (cbAutoScale == null) {
        break missingId;
      }

      id = R.id.cb_enabled;
      CheckBox cbEnabled = ViewBindings.findChildViewById(rootView, id);
      if (cbEnabled == null) {
        break missingId;
      }

      id = R.id.cb_log_values;
      CheckBox cbLogValues = ViewBindings.findChildViewById(rootView, id);
      if (cbLogValues == null) {
        break missingId;
      }

      id = R.id.group;
      Group group = ViewBindings.findChildViewById(rootView, id);
      if (group == null) {
        break missingId;
      }

      id = R.id.last_value;
      TextView lastValue = ViewBindings.findChildViewById(rootView, id);
      if (lastValue == null) {
        break missingId;
      }

      id = R.id.max_y;
      TextView maxY = ViewBindings.findChildViewById(rootView, id);
      if (maxY == null) {
        break missingId;
      }

      id = R.id.min_y;
      TextView minY = ViewBindings.findChildViewById(rootView, id);
      if (minY == null) {
        break missingId;
      }

      id = R.id.osc;
      OscPlotterSurfaceView osc = ViewBindings.findChildViewById(rootView, id);
      if (osc == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.progressContainer;
      ConstraintLayout progressContainer = ViewBindings.findChildViewById(rootView, id);
      if (progressContainer == null) {
        break missingId;
      }

      id = R.id.pushListFirebase;
      TextView pushListFirebase = ViewBindings.findChildViewById(rootView, id);
      if (pushListFirebase == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.reset;
      TextView reset = ViewBindings.findChildViewById(rootView, id);
      if (reset == null) {
        break missingId;
      }

      id = R.id.rowing_mode_spinner;
      Spinner rowingModeSpinner = ViewBindings.findChildViewById(rootView, id);
      if (rowingModeSpinner == null) {
        break missingId;
      }

      id = R.id.seekBarYPosition;
      VerticalSeekBar seekBarYPosition = ViewBindings.findChildViewById(rootView, id);
      if (seekBarYPosition == null) {
        break missingId;
      }

      id = R.id.tv_filter_values;
      TextView tvFilterValues = ViewBindings.findChildViewById(rootView, id);
      if (tvFilterValues == null) {
        break missingId;
      }

      id = R.id.tv_last_value;
      TextView tvLastValue = ViewBindings.findChildViewById(rootView, id);
      if (tvLastValue == null) {
        break missingId;
      }

      id = R.id.tv_max_y;
      TextView tvMaxY = ViewBindings.findChildViewById(rootView, id);
      if (tvMaxY == null) {
        break missingId;
      }

      id = R.id.tv_min_y;
      TextView tvMinY = ViewBindings.findChildViewById(rootView, id);
      if (tvMinY == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_y_scale_factor;
      TextView tvYScaleFactor = ViewBindings.findChildViewById(rootView, id);
      if (tvYScaleFactor == null) {
        break missingId;
      }

      id = R.id.y_scale_factor;
      TextView yScaleFactor = ViewBindings.findChildViewById(rootView, id);
      if (yScaleFactor == null) {
        break missingId;
      }

      // Reached only when all twenty-three lookups succeed. The root is cast rather than looked
      // up, because it is the view that was passed in.
      return new FragmentScopeBinding((ConstraintLayout) rootView, btnFreeze, cbAutoScale, cbEnabled,
          cbLogValues, group, lastValue, maxY, minY, osc, progress, progressContainer,
          pushListFirebase, recyclerView, reset, rowingModeSpinner, seekBarYPosition, tvFilterValues,
          tvLastValue, tvMaxY, tvMinY, tvName, tvYScaleFactor, yScaleFactor);
    }
    // Worked case: btn_freeze is found but cb_auto_scale is not. id still holds
    // R.id.cb_auto_scale, so getResourceName returns a name of the form package:id/cb_auto_scale,
    // which appears in the message. Later ids are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null keeps the @NonNull result of bind and of both
    // inflate overloads.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
