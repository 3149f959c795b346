/*
 * Holds typed references to the sixteen TextViews of the fragment_tablet_test layout, which sit
 * under a ConstraintLayout root. A caller either inflates the layout through one of the two
 * inflate overloads, which both end in bind, or passes an existing view tree to bind directly.
 * bind resolves every child by id and only then calls the private constructor, so an instance
 * exists only when all sixteen views were found. Every field is final and set once, so the binding
 * carries no state beyond these view references and stays tied to the tree it was built from.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class FragmentTabletTestBinding implements ViewBinding {
  /**
   * Root handed back by getRoot; it is the same view object that was passed to bind, only cast to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvAppLanguage;

  @NonNull
  public final TextView tvAvailableFirmware;

  @NonNull
  public final TextView tvBeta;

  @NonNull
  public final TextView tvBoardType;

  @NonNull
  public final TextView tvBoardVersion;

  @NonNull
  public final TextView tvErgoId;

  @NonNull
  public final TextView tvInstalledFirmware;

  @NonNull
  public final TextView tvMotorVersion;

  @NonNull
  public final TextView tvPlayVersion;

  @NonNull
  public final TextView tvSeatSensor;

  @NonNull
  public final TextView tvSoftwareVersion;

  @NonNull
  public final TextView tvSportsVersion;

  @NonNull
  public final TextView tvSystemLanguage;

  @NonNull
  public final TextView tvTabName;

  @NonNull
  public final TextView tvTabType;

  @NonNull
  public final TextView tvTimeZone;

  /**
   * Private so that bind is the only caller, and bind has already checked each argument for null;
   * the constructor only stores references and does no lookups of its own.
   */
  private FragmentTabletTestBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView tvAppLanguage, @NonNull TextView tvAvailableFirmware,
      @NonNull TextView tvBeta, @NonNull TextView tvBoardType, @NonNull TextView tvBoardVersion,
      @NonNull TextView tvErgoId, @NonNull TextView tvInstalledFirmware,
      @NonNull TextView tvMotorVersion, @NonNull TextView tvPlayVersion,
      @NonNull TextView tvSeatSensor, @NonNull TextView tvSoftwareVersion,
      @NonNull TextView tvSportsVersion, @NonNull TextView tvSystemLanguage,
      @NonNull TextView tvTabName, @NonNull TextView tvTabType, @NonNull TextView tvTimeZone) {
    this.rootView = rootView;
    this.tvAppLanguage = tvAppLanguage;
    this.tvAvailableFirmware = tvAvailableFirmware;
    this.tvBeta = tvBeta;
    this.tvBoardType = tvBoardType;
    this.tvBoardVersion = tvBoardVersion;
    this.tvErgoId = tvErgoId;
    this.tvInstalledFirmware = tvInstalledFirmware;
    this.tvMotorVersion = tvMotorVersion;
    this.tvPlayVersion = tvPlayVersion;
    this.tvSeatSensor = tvSeatSensor;
    this.tvSoftwareVersion = tvSoftwareVersion;
    this.tvSportsVersion = tvSportsVersion;
    this.tvSystemLanguage = tvSystemLanguage;
    this.tvTabName = tvTabName;
    this.tvTabType = tvTabType;
    this.tvTimeZone = tvTimeZone;
  }

  /**
   * Returns the stored root itself, which a fragment can use as its content view; no new view is
   * created here.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is left
   * detached.
   */
  @NonNull
  public static FragmentTabletTestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is passed to the inflater with attach set to false, so it only supplies layout
   * params for the root; attaching is done afterward by addView when attachToParent is true, which
   * then requires a non-null parent. Either way the result goes through bind.
   */
  @NonNull
  public static FragmentTabletTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_tablet_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTabletTestBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its id.
    int id;
    // The labelled block lets any failed lookup jump straight to the error path below while id
    // still holds the id that failed; reaching the return means all sixteen lookups succeeded.
    missingId: {
      id = R.id.tv_app_language;
      // findChildViewById searches the views below the root rather than the root itself and
      // returns null when no view there has the id.
      TextView tvAppLanguage = ViewBindings.findChildViewById(rootView, id);
      if (tvAppLanguage == null) {
        break missingId;
      }

      id = R.id.tv_available_firmware;
      TextView tvAvailableFirmware = ViewBindings.findChildViewById(rootView, id);
      if (tvAvailableFirmware == null) {
        break missingId;
      }

      id = R.id.tv_beta;
      TextView tvBeta = ViewBindings.findChildViewById(rootView, id);
      if (tvBeta == null) {
        break missingId;
      }

      id = R.id.tv_board_type;
      TextView tvBoardType = ViewBindings.findChildViewById(rootView, id);
      if (tvBoardType == null) {
        break missingId;
      }

      id = R.id.tv_board_version;
      TextView tvBoardVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvBoardVersion == null) {
        break missingId;
      }

      id = R.id.tv_ergo_id;
      TextView tvErgoId = ViewBindings.findChildViewById(rootView, id);
      if (tvErgoId == null) {
        break missingId;
      }

      id = R.id.tv_installed_firmware;
      TextView tvInstalledFirmware = ViewBindings.findChildViewById(rootView, id);
      if (tvInstalledFirmware == null) {
        break missingId;
      }

      id = R.id.tv_motor_version;
      TextView tvMotorVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvMotorVersion == null) {
        break missingId;
      }

      id = R.id.tv_play_version;
      TextView tvPlayVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvPlayVersion == null) {
        break missingId;
      }

      id = R.id.tv_seat_sensor;
      TextView tvSeatSensor = ViewBindings.findChildViewById(rootView, id);
      if (tvSeatSensor == null) {
        break missingId;
      }

      id = R.id.tv_software_version;
      TextView tvSoftwareVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvSoftwareVersion == null) {
        break missingId;
      }

      id = R.id.tv_sports_version;
      TextView tvSportsVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvSportsVersion == null) {
        break missingId;
      }

      id = R.id.tv_system_language;
      TextView tvSystemLanguage = ViewBindings.findChildViewById(rootView, id);
      if (tvSystemLanguage == null) {
        break missingId;
      }

      id = R.id.tv_tab_name;
      TextView tvTabName = ViewBindings.findChildViewById(rootView, id);
      if (tvTabName == null) {
        break missingId;
      }

      id = R.id.tv_tab_type;
      TextView tvTabType = ViewBindings.findChildViewById(rootView, id);
      if (tvTabType == null) {
        break missingId;
      }

      id = R.id.tv_time_zone;
      TextView tvTimeZone = ViewBindings.findChildViewById(rootView, id);
      if (tvTimeZone == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root view is not a ConstraintLayout, so bind
      // accepts only a root of this layout's kind.
      return new FragmentTabletTestBinding((ConstraintLayout) rootView, tvAppLanguage,
          tvAvailableFirmware, tvBeta, tvBoardType, tvBoardVersion, tvErgoId, tvInstalledFirmware,
          tvMotorVersion, tvPlayVersion, tvSeatSensor, tvSoftwareVersion, tvSportsVersion,
          tvSystemLanguage, tvTabName, tvTabType, tvTimeZone);
    }
    // Example: if tv_beta is absent, id was last set to R.id.tv_beta, so getResourceName yields
    // the full resource name ending in id/tv_beta and the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as a NullPointerException at bind time, so callers never receive a
    // binding with some fields unset.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
