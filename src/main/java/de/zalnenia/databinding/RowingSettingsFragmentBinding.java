/*
 * Holds typed references to the views of the rowing settings layout, including a DialogHeader, a
 * MultiBannerTable, an EditText, two SeekBars and their containers. inflate creates the view tree
 * and hands it to bind. bind reads the root as a RelativeLayout, looks up ten children by id in a
 * fixed order and throws on the first one that is missing. After a successful bind, callers read
 * the public final fields, and nothing is looked up again.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;
import de.zalnenia.frontend.custumviews.DialogHeader;
import de.zalnenia.frontend.custumviews.MultiBannerTable;

public final class RowingSettingsFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout dialogBackground;

  @NonNull
  public final DialogHeader dialogHeader;

  @NonNull
  public final EditText etBootsfaktor;

  @NonNull
  public final TextView infoText;

  @NonNull
  public final ImageView ivBootsfaktor;

  @NonNull
  public final MultiBannerTable multiBannerTable;

  @NonNull
  public final RelativeLayout rlBootsfaktor;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final SeekBar seekBarBootFaktor;

  @NonNull
  public final RelativeLayout seekBarContainer;

  @NonNull
  public final TextView textView;

  /**
   * Only stores references; bind passes the same object for rootView and dialogBackground.
   */
  private RowingSettingsFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout dialogBackground, @NonNull DialogHeader dialogHeader,
      @NonNull EditText etBootsfaktor, @NonNull TextView infoText,
      @NonNull ImageView ivBootsfaktor, @NonNull MultiBannerTable multiBannerTable,
      @NonNull RelativeLayout rlBootsfaktor, @NonNull SeekBar seekBar,
      @NonNull SeekBar seekBarBootFaktor, @NonNull RelativeLayout seekBarContainer,
      @NonNull TextView textView) {
    this.rootView = rootView;
    this.dialogBackground = dialogBackground;
    this.dialogHeader = dialogHeader;
    this.etBootsfaktor = etBootsfaktor;
    this.infoText = infoText;
    this.ivBootsfaktor = ivBootsfaktor;
    this.multiBannerTable = multiBannerTable;
    this.rlBootsfaktor = rlBootsfaktor;
    this.seekBar = seekBar;
    this.seekBarBootFaktor = seekBarBootFaktor;
    this.seekBarContainer = seekBarContainer;
    this.textView = textView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with no parent and no attachment, so the root's layout params
   * come from no container.
   */
  @NonNull
  public static RowingSettingsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowingSettingsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false and adding the root afterwards means bind runs on the
    // layout root. With true, the inflater would return the parent instead. A null parent with
    // true fails on addView.
    View root = inflater.inflate(R.layout.rowing_settings_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowingSettingsFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root itself serves as dialogBackground, so it needs no id lookup. A root that is not a
      // RelativeLayout fails here with ClassCastException before any lookup runs.
      RelativeLayout dialogBackground = (RelativeLayout) rootView;

      id = R.id.dialogHeader;
      // Each lookup returns null when no view with that id exists under rootView. A view of the
      // wrong class instead fails on assignment with ClassCastException and never reaches the
      // missing-id path.
      DialogHeader dialogHeader = ViewBindings.findChildViewById(rootView, id);
      if (dialogHeader == null) {
        break missingId;
      }

      id = R.id.etBootsfaktor;
      EditText etBootsfaktor = ViewBindings.findChildViewById(rootView, id);
      if (etBootsfaktor == null) {
        break missingId;
      }

      id = R.id.infoText;
      TextView infoText = ViewBindings.findChildViewById(rootView, id);
      if (infoText == null) {
        break missingId;
      }

      id = R.id.ivBootsfaktor;
      ImageView ivBootsfaktor = ViewBindings.findChildViewById(rootView, id);
      if (ivBootsfaktor == null) {
        break missingId;
      }

      id = R.id.multiBannerTable;
      MultiBannerTable multiBannerTable = ViewBindings.findChildViewById(rootView, id);
      if (multiBannerTable == null) {
        break missingId;
      }

      id = R.id.rlBootsfaktor;
      RelativeLayout rlBootsfaktor = ViewBindings.findChildViewById(rootView, id);
      if (rlBootsfaktor == null) {
        break missingId;
      }

      id = R.id.seekBar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.seekBarBootFaktor;
      // Both SeekBars have the same type, so only their ids tell them apart; no type check catches
      // a mix-up between them.
      SeekBar seekBarBootFaktor = ViewBindings.findChildViewById(rootView, id);
      if (seekBarBootFaktor == null) {
        break missingId;
      }

      id = R.id.seekBarContainer;
      RelativeLayout seekBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (seekBarContainer == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // rootView is cast again and passed twice, once as the root and once as dialogBackground.
      return new RowingSettingsFragmentBinding((RelativeLayout) rootView, dialogBackground,
          dialogHeader, etBootsfaktor, infoText, ivBootsfaktor, multiBannerTable, rlBootsfaktor,
          seekBar, seekBarBootFaktor, seekBarContainer, textView);
    }
    // Reached only through a break, with id holding the first missing id in lookup order. For
    // example, if dialogHeader is present and etBootsfaktor is absent, the message names
    // etBootsfaktor.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
