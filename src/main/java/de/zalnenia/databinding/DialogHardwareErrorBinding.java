/*
 * Turns the dialog_hardware_error layout into one object with final, typed references to a message
 * view, a nested container and six detail text views. Both inflate overloads create the view tree
 * and pass it to bind, which can also bind a tree inflated elsewhere. bind checks the eight ids in
 * a fixed order and throws on the first one it cannot find, naming it, so callers never get a
 * partly filled object. The root itself is reached only through getRoot.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class DialogHardwareErrorBinding implements ViewBinding {
  /**
   * Private and returned by getRoot; it is the view given to bind, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Found by id among the root's children, unlike rootView, which is the view given to bind.
   */
  @NonNull
  public final ConstraintLayout clUsbAccessory;

  @NonNull
  public final AppCompatTextView dialogMsg;

  @NonNull
  public final AppCompatTextView tvDescription;

  @NonNull
  public final AppCompatTextView tvManufacturer;

  @NonNull
  public final AppCompatTextView tvModel;

  @NonNull
  public final AppCompatTextView tvSerialNumberReader;

  @NonNull
  public final AppCompatTextView tvUri;

  @NonNull
  public final AppCompatTextView tvVersion;

  private DialogHardwareErrorBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clUsbAccessory, @NonNull AppCompatTextView dialogMsg,
      @NonNull AppCompatTextView tvDescription, @NonNull AppCompatTextView tvManufacturer,
      @NonNull AppCompatTextView tvModel, @NonNull AppCompatTextView tvSerialNumberReader,
      @NonNull AppCompatTextView tvUri, @NonNull AppCompatTextView tvVersion) {
    this.rootView = rootView;
    this.clUsbAccessory = clUsbAccessory;
    this.dialogMsg = dialogMsg;
    this.tvDescription = tvDescription;
    this.tvManufacturer = tvManufacturer;
    this.tvModel = tvModel;
    this.tvSerialNumberReader = tvSerialNumberReader;
    this.tvUri = tvUri;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogHardwareErrorBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root gets no parent LayoutParams until the
    // caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogHardwareErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's LayoutParams here, and adding is done by hand afterwards;
    // attachToParent true with a null parent throws a NullPointerException at addView.
    View root = inflater.inflate(R.layout.dialog_hardware_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogHardwareErrorBinding bind(@NonNull View rootView) {
    // Always set before each lookup, so the error path below can report which of the eight ids was
    // missing.
    int id;
    missingId: {
      id = R.id.cl_usbAccessory;
      // findChildViewById infers its return type from this assignment, so a view with this id that
      // is not a ConstraintLayout throws ClassCastException here instead of producing null.
      ConstraintLayout clUsbAccessory = ViewBindings.findChildViewById(rootView, id);
      if (clUsbAccessory == null) {
        break missingId;
      }

      id = R.id.dialog_msg;
      AppCompatTextView dialogMsg = ViewBindings.findChildViewById(rootView, id);
      if (dialogMsg == null) {
        break missingId;
      }

      id = R.id.tv_description;
      AppCompatTextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tv_manufacturer;
      AppCompatTextView tvManufacturer = ViewBindings.findChildViewById(rootView, id);
      if (tvManufacturer == null) {
        break missingId;
      }

      id = R.id.tv_model;
      AppCompatTextView tvModel = ViewBindings.findChildViewById(rootView, id);
      if (tvModel == null) {
        break missingId;
      }

      id = R.id.tv_serialNumberReader;
      AppCompatTextView tvSerialNumberReader = ViewBindings.findChildViewById(rootView, id);
      if (tvSerialNumberReader == null) {
        break missingId;
      }

      id = R.id.tv_uri;
      AppCompatTextView tvUri = ViewBindings.findChildViewById(rootView, id);
      if (tvUri == null) {
        break missingId;
      }

      id = R.id.tv_version;
      AppCompatTextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // Reached only when all eight lookups have succeeded; only then is the root cast, so a wrong
      // root type surfaces only after every child is confirmed.
      return new DialogHardwareErrorBinding((ConstraintLayout) rootView, clUsbAccessory, dialogMsg,
          tvDescription, tvManufacturer, tvModel, tvSerialNumberReader, tvUri, tvVersion);
    }
    // e.g. if tv_uri is missing, id still holds R.id.tv_uri and the message ends with that id's
    // full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
