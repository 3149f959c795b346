/*
 * Holds typed references to the twelve views of the hr_monitor_connected_fragment layout, so
 * callers need no lookups of their own. Instances come only from bind, which either inflate
 * overload reaches after inflating; the private constructor just stores what bind found. bind
 * looks the children up by resource id in a fixed order and stops at the first one absent,
 * throwing a NullPointerException that names that resource. The root given to bind must be a
 * FrameLayout, because it is cast to one before construction.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;
import de.zalnenia.frontend.custumviews.MultiLineBubbleTable;

public final class HrMonitorConnectedFragmentBinding implements ViewBinding {
  /**
   * The layout root that bind received; it is private and reached only through getRoot, which
   * returns it with its FrameLayout type.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView batteryRate;

  @NonNull
  public final RelativeLayout connectedLayout;

  @NonNull
  public final TextView connectedText;

  @NonNull
  public final TextView heartRate;

  @NonNull
  public final MultiLineBubbleTable multiLineBubbleTable1;

  /**
   * The three radio buttons are looked up on their own ids, independently of
   * userSettingsRadioGroup; bind does not check which parent they sit under.
   */
  @NonNull
  public final RadioButton selectionTypeAuto;

  @NonNull
  public final RadioButton selectionTypeManual;

  @NonNull
  public final RadioButton selectionTypeNotify;

  @NonNull
  public final ViewSwitcher settingsConnectedSwitcher;

  @NonNull
  public final LinearLayout textContainer;

  @NonNull
  public final TextView tvFeatureDisabled;

  @NonNull
  public final RadioGroup userSettingsRadioGroup;

  /**
   * Private, so every instance is built by bind after all twelve lookups returned non-null; the
   * fields are final and keep these views for the life of the binding.
   */
  private HrMonitorConnectedFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull TextView batteryRate, @NonNull RelativeLayout connectedLayout,
      @NonNull TextView connectedText, @NonNull TextView heartRate,
      @NonNull MultiLineBubbleTable multiLineBubbleTable1, @NonNull RadioButton selectionTypeAuto,
      @NonNull RadioButton selectionTypeManual, @NonNull RadioButton selectionTypeNotify,
      @NonNull ViewSwitcher settingsConnectedSwitcher, @NonNull LinearLayout textContainer,
      @NonNull TextView tvFeatureDisabled, @NonNull RadioGroup userSettingsRadioGroup) {
    this.rootView = rootView;
    this.batteryRate = batteryRate;
    this.connectedLayout = connectedLayout;
    this.connectedText = connectedText;
    this.heartRate = heartRate;
    this.multiLineBubbleTable1 = multiLineBubbleTable1;
    this.selectionTypeAuto = selectionTypeAuto;
    this.selectionTypeManual = selectionTypeManual;
    this.selectionTypeNotify = selectionTypeNotify;
    this.settingsConnectedSwitcher = settingsConnectedSwitcher;
    this.textContainer = textContainer;
    this.tvFeatureDisabled = tvFeatureDisabled;
    this.userSettingsRadioGroup = userSettingsRadioGroup;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HrMonitorConnectedFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached; the
    // caller must add getRoot() to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HrMonitorConnectedFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so LayoutInflater returns the layout's own root rather
    // than the parent, which is the view bind expects; the parent, when given, still shapes the
    // root's layout params.
    View root = inflater.inflate(R.layout.hr_monitor_connected_fragment, parent, false);
    // Attaching is done after inflation by an explicit addView, so with attachToParent true the
    // parent must be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    // addView has already run when bind starts, so if a required view is missing the root is
    // already in the parent when the exception is thrown.
    return bind(root);
  }

  @NonNull
  public static HrMonitorConnectedFragmentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup, so when a lookup returns null it still holds that view's
    // resource id, and break missingId skips the return and lands on the throw. Example: if
    // heart_rate is absent, battery_rate, connectedLayout and connectedText pass, id ends as
    // R.id.heart_rate and the message names that resource.
    missingId: {
      id = R.id.battery_rate;
      // findChildViewById searches below rootView and returns null when no view has the id; the
      // generic result is cast on assignment, so a view of another type under this id throws
      // ClassCastException instead of reaching the null check.
      TextView batteryRate = ViewBindings.findChildViewById(rootView, id);
      if (batteryRate == null) {
        break missingId;
      }

      id = R.id.connectedLayout;
      RelativeLayout connectedLayout = ViewBindings.findChildViewById(rootView, id);
      if (connectedLayout == null) {
        break missingId;
      }

      id = R.id.connectedText;
      TextView connectedText = ViewBindings.findChildViewById(rootView, id);
      if (connectedText == null) {
        break missingId;
      }

      id = R.id.heart_rate;
      TextView heartRate = ViewBindings.findChildViewById(rootView, id);
      if (heartRate == null) {
        break missingId;
      }

      id = R.id.multiLineBubbleTable1;
      MultiLineBubbleTable multiLineBubbleTable1 = ViewBindings.findChildViewById(rootView, id);
      if (multiLineBubbleTable1 == null) {
        break missingId;
      }

      id = R.id.selection_type_auto;
      RadioButton selectionTypeAuto = ViewBindings.findChildViewById(rootView, id);
      if (selectionTypeAuto == null) {
        break missingId;
      }

      id = R.id.selection_type_manual;
      RadioButton selectionTypeManual = ViewBindings.findChildViewById(rootView, id);
      if (selectionTypeManual == null) {
        break missingId;
      }

      id = R.id.selection_type_notify;
      RadioButton selectionTypeNotify = ViewBindings.findChildViewById(rootView, id);
      if (selectionTypeNotify == null) {
        break missingId;
      }

      id = R.id.settings_connected_switcher;
      ViewSwitcher settingsConnectedSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (settingsConnectedSwitcher == null) {
        break missingId;
      }

      id = R.id.textContainer;
      LinearLayout textContainer = ViewBindings.findChildViewById(rootView, id);
      if (textContainer == null) {
        break missingId;
      }

      id = R.id.tvFeatureDisabled;
      TextView tvFeatureDisabled = ViewBindings.findChildViewById(rootView, id);
      if (tvFeatureDisabled == null) {
        break missingId;
      }

      id = R.id.userSettingsRadioGroup;
      RadioGroup userSettingsRadioGroup = ViewBindings.findChildViewById(rootView, id);
      if (userSettingsRadioGroup == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeeded; the cast still throws ClassCastException
      // if the root is not a FrameLayout.
      return new HrMonitorConnectedFragmentBinding((FrameLayout) rootView, batteryRate,
          connectedLayout, connectedText, heartRate, multiLineBubbleTable1, selectionTypeAuto,
          selectionTypeManual, selectionTypeNotify, settingsConnectedSwitcher, textContainer,
          tvFeatureDisabled, userSettingsRadioGroup);
    }
    // Reached only through break missingId; getResourceName turns the numeric id into its full
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Missing views surface as NullPointerException, so a caller that wants to handle them has to
    // catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
