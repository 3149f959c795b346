/*
 * Gives typed access to the views of the fragment_device_code layout: an EditText, a Button, two
 * ImageButtons, two TextViews, an ImageView and a ProgressBar under a RelativeLayout root. The
 * inflate overloads build the layout and pass its root to bind, which looks up every required
 * child by ID and calls the private constructor. bind can also be used on its own with a view
 * inflated elsewhere. All fields are final, so an instance does not change after bind returns it.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class FragmentDeviceCodeBinding implements ViewBinding {
  /**
   * bind casts the root to RelativeLayout, so a layout whose top element is another type fails
   * with ClassCastException instead of the missing-view error.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final EditText codeInput;

  @NonNull
  public final Button helpButton;

  @NonNull
  public final ImageButton hideKeyboard;

  @NonNull
  public final TextView initInstructions;

  @NonNull
  public final ImageView initializingErgoImage;

  @NonNull
  public final ImageButton okButton;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView textView4;

  private FragmentDeviceCodeBinding(@NonNull RelativeLayout rootView, @NonNull EditText codeInput,
      @NonNull Button helpButton, @NonNull ImageButton hideKeyboard,
      @NonNull TextView initInstructions, @NonNull ImageView initializingErgoImage,
      @NonNull ImageButton okButton, @NonNull ProgressBar progressBar,
      @NonNull TextView textView4) {
    this.rootView = rootView;
    this.codeInput = codeInput;
    this.helpButton = helpButton;
    this.hideKeyboard = hideKeyboard;
    this.initInstructions = initInstructions;
    this.initializingErgoImage = initializingErgoImage;
    this.okButton = okButton;
    this.progressBar = progressBar;
    this.textView4 = textView4;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDeviceCodeBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is neither attached nor given layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeviceCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here, and attaching is done below with addView,
    // so parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_device_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDeviceCodeBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order, and the first null result breaks out, leaving id set to the
    // failing ID. For example, if help_button is absent, code_input is found, id becomes
    // R.id.help_button, and the exception names help_button.
    missingId: {
      id = R.id.code_input;
      EditText codeInput = ViewBindings.findChildViewById(rootView, id);
      if (codeInput == null) {
        break missingId;
      }

      id = R.id.help_button;
      Button helpButton = ViewBindings.findChildViewById(rootView, id);
      if (helpButton == null) {
        break missingId;
      }

      id = R.id.hideKeyboard;
      ImageButton hideKeyboard = ViewBindings.findChildViewById(rootView, id);
      if (hideKeyboard == null) {
        break missingId;
      }

      id = R.id.init_instructions;
      TextView initInstructions = ViewBindings.findChildViewById(rootView, id);
      if (initInstructions == null) {
        break missingId;
      }

      id = R.id.initializing_ergo_image;
      ImageView initializingErgoImage = ViewBindings.findChildViewById(rootView, id);
      if (initializingErgoImage == null) {
        break missingId;
      }

      id = R.id.okButton;
      ImageButton okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.textView4;
      TextView textView4 = ViewBindings.findChildViewById(rootView, id);
      if (textView4 == null) {
        break missingId;
      }

      return new FragmentDeviceCodeBinding((RelativeLayout) rootView, codeInput, helpButton,
          hideKeyboard, initInstructions, initializingErgoImage, okButton, progressBar, textView4);
    }
    // getResourceName turns the numeric ID into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
