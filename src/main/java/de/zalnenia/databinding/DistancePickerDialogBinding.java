/*
 * Binds the distance_picker_dialog layout to typed fields: inflate expands the layout and hands
 * its top view to bind, which looks up a holder layout and five NumberPicker widgets by id and
 * passes them to the private constructor. The top view must be a RelativeLayout. It is kept both
 * as the root returned by getRoot and as the public background field. If any required id is
 * absent, bind throws a NullPointerException naming that id rather than returning a partly filled
 * object.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.shawnlin.numberpicker.NumberPicker;

import de.zalnenia.R;

public final class DistancePickerDialogBinding implements ViewBinding {
  /**
   * Root of the inflated hierarchy, kept private and exposed only through getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same object as rootView: bind casts the root itself rather than searching for a child.
   */
  @NonNull
  public final RelativeLayout background;

  @NonNull
  public final RelativeLayout numberPickerHolder;

  @NonNull
  public final NumberPicker numberPickerKmLsd;

  @NonNull
  public final NumberPicker numberPickerKmMsd;

  @NonNull
  public final NumberPicker numberPickerMLsd;

  @NonNull
  public final NumberPicker numberPickerMMiddle;

  @NonNull
  public final NumberPicker numberPickerMMsd;

  private DistancePickerDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout background, @NonNull RelativeLayout numberPickerHolder,
      @NonNull NumberPicker numberPickerKmLsd, @NonNull NumberPicker numberPickerKmMsd,
      @NonNull NumberPicker numberPickerMLsd, @NonNull NumberPicker numberPickerMMiddle,
      @NonNull NumberPicker numberPickerMMsd) {
    this.rootView = rootView;
    this.background = background;
    this.numberPickerHolder = numberPickerHolder;
    this.numberPickerKmLsd = numberPickerKmLsd;
    this.numberPickerKmMsd = numberPickerKmMsd;
    this.numberPickerMLsd = numberPickerMLsd;
    this.numberPickerMMiddle = numberPickerMMiddle;
    this.numberPickerMMsd = numberPickerMMsd;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DistancePickerDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout_* attributes are not turned into layout params
    // until the view is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DistancePickerDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false so that inflate returns this layout's own top view (with true it would
    // return parent), which bind can then cast. Attaching is done by hand on the next line, so
    // when attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.distance_picker_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DistancePickerDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Throws ClassCastException if rootView is not a RelativeLayout. No lookup is needed because
      // the background is the root.
      RelativeLayout background = (RelativeLayout) rootView;

      // findChildViewById searches below rootView, not rootView itself. Lookups run in this fixed
      // order, so if several ids are absent only the first is reported. For example, with
      // number_picker_holder and number_picker_m_msd both missing, the message names
      // number_picker_holder.
      RelativeLayout numberPickerHolder = ViewBindings.findChildViewById(rootView, R.id.number_picker_holder);
      if (numberPickerHolder == null) {
        id = R.id.number_picker_holder;
        break missingId;
      }

      NumberPicker numberPickerKmLsd = ViewBindings.findChildViewById(rootView, R.id.number_picker_km_lsd);
      if (numberPickerKmLsd == null) {
        id = R.id.number_picker_km_lsd;
        break missingId;
      }

      NumberPicker numberPickerKmMsd = ViewBindings.findChildViewById(rootView, R.id.number_picker_km_msd);
      if (numberPickerKmMsd == null) {
        id = R.id.number_picker_km_msd;
        break missingId;
      }

      NumberPicker numberPickerMLsd = ViewBindings.findChildViewById(rootView, R.id.number_picker_m_lsd);
      if (numberPickerMLsd == null) {
        id = R.id.number_picker_m_lsd;
        break missingId;
      }

      NumberPicker numberPickerMMiddle = ViewBindings.findChildViewById(rootView, R.id.number_picker_m_middle);
      if (numberPickerMMiddle == null) {
        id = R.id.number_picker_m_middle;
        break missingId;
      }

      NumberPicker numberPickerMMsd = ViewBindings.findChildViewById(rootView, R.id.number_picker_m_msd);
      if (numberPickerMMsd == null) {
        id = R.id.number_picker_m_msd;
        break missingId;
      }

      return new DistancePickerDialogBinding((RelativeLayout) rootView, background,
          numberPickerHolder, numberPickerKmLsd, numberPickerKmMsd, numberPickerMLsd,
          numberPickerMMiddle, numberPickerMMsd);
    }
    // Turns the int id into its resource name, of the form package:id/entry, so the message ends
    // in id/number_picker_m_msd when only the last picker is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
