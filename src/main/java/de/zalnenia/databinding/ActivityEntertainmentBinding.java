/*
 * Wraps the views of the activity_entertainment layout so callers reach them through typed final
 * fields instead of repeated lookups. The inflate overloads turn the layout into a view tree and
 * pass its root to bind. bind finds each required child by id and either builds the wrapper or
 * throws when one is missing. Each binding holds only the references found in the one tree it was
 * built from, and getRoot returns that tree's top view.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;
import de.zalnenia.frontend.custumviews.NewHeader;
import de.zalnenia.frontend.custumviews.SettingsNotification;

public final class ActivityEntertainmentBinding implements ViewBinding {
/**
 * Top of the inflated tree, exposed only through getRoot; bind casts the view it receives to
 * ConstraintLayout, so a layout whose root has another type fails at that cast.
 */
@NonNull
private final ConstraintLayout rootView;

@NonNull
public final ImageView barImage;

@NonNull
public final NewHeader headerEntertainment;

@NonNull
public final TextView inBarText;

@NonNull
public final TextView inBarTextSmall;

@NonNull
public final ImageView ivShowHint;

@NonNull
public final SettingsNotification mainSettingsNotification;

@NonNull
public final ProgressBar progress;

@NonNull
public final ConstraintLayout progressLayout;

@NonNull
public final TextView progressText;

@NonNull
public final ConstraintLayout rlHintLayout;

@NonNull
public final RecyclerView rvEntertainment;

/**
 * Holds the ViewStub itself; once the stub is inflated it leaves the hierarchy, so the inflated
 * content has to be taken from the stub's inflate return value, not from this field.
 */
@NonNull
public final ViewStub stubNotConnected;

/**
 * Only bind calls this, and only after every lookup returned a view, so no argument reaches it as
 * null.
 */
private ActivityEntertainmentBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView barImage,
    @NonNull NewHeader headerEntertainment, @NonNull TextView inBarText,
    @NonNull TextView inBarTextSmall, @NonNull ImageView ivShowHint,
    @NonNull SettingsNotification mainSettingsNotification, @NonNull ProgressBar progress,
    @NonNull ConstraintLayout progressLayout, @NonNull TextView progressText,
    @NonNull ConstraintLayout rlHintLayout, @NonNull RecyclerView rvEntertainment,
    @NonNull ViewStub stubNotConnected) {
  this.rootView = rootView;
  this.barImage = barImage;
  this.headerEntertainment = headerEntertainment;
  this.inBarText = inBarText;
  this.inBarTextSmall = inBarTextSmall;
  this.ivShowHint = ivShowHint;
  this.mainSettingsNotification = mainSettingsNotification;
  this.progress = progress;
  this.progressLayout = progressLayout;
  this.progressText = progressText;
  this.rlHintLayout = rlHintLayout;
  this.rvEntertainment = rvEntertainment;
  this.stubNotConnected = stubNotConnected;
}

@Override
@NonNull
public ConstraintLayout getRoot() {
  return rootView;
}

@NonNull
public static ActivityEntertainmentBinding inflate(@NonNull LayoutInflater inflater) {
  return inflate(inflater, null, false);
}

/**
 * Handing parent to the inflater with attach set to false lets the root take layout parameters
 * from parent without being added; the explicit addView then attaches it only when asked. A true
 * attachToParent therefore needs a non-null parent, because addView is called on it directly.
 */
@NonNull
public static ActivityEntertainmentBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  View root = inflater.inflate(R.layout.activity_entertainment, parent, false);
  if (attachToParent) {
    parent.addView(root);
  }
  return bind(root);
}

/**
 * Twelve child views are looked up by id in a fixed order, and the first one not found stops the
 * search and decides the error message: if both bar_image and progress are absent, the exception
 * names bar_image because it is checked first.
 */
@NonNull
public static ActivityEntertainmentBinding bind(@NonNull View rootView) {
  // The body of this method is generated in a way you would not otherwise write.
  int id;
  missingId: {
    // The id is stored before its lookup so that, after a break, id still holds the one that
    // failed.
    id = R.id.bar_image;
    ImageView barImage = ViewBindings.findChildViewById(rootView, id);
    if (barImage == null) {
      break missingId;
    }

    id = R.id.headerEntertainment;
    NewHeader headerEntertainment = ViewBindings.findChildViewById(rootView, id);
    if (headerEntertainment == null) {
      break missingId;
    }

    id = R.id.in_bar_text;
    TextView inBarText = ViewBindings.findChildViewById(rootView, id);
    if (inBarText == null) {
      break missingId;
    }

    id = R.id.in_bar_text_small;
    TextView inBarTextSmall = ViewBindings.findChildViewById(rootView, id);
    if (inBarTextSmall == null) {
      break missingId;
    }

    id = R.id.iv_show_hint;
    ImageView ivShowHint = ViewBindings.findChildViewById(rootView, id);
    if (ivShowHint == null) {
      break missingId;
    }

    id = R.id.main_settings_notification;
    SettingsNotification mainSettingsNotification = ViewBindings.findChildViewById(rootView, id);
    if (mainSettingsNotification == null) {
      break missingId;
    }

    id = R.id.progress;
    ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
    if (progress == null) {
      break missingId;
    }

    id = R.id.progressLayout;
    ConstraintLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
    if (progressLayout == null) {
      break missingId;
    }

    id = R.id.progressText;
    TextView progressText = ViewBindings.findChildViewById(rootView, id);
    if (progressText == null) {
      break missingId;
    }

    id = R.id.rl_hint_layout;
    ConstraintLayout rlHintLayout = ViewBindings.findChildViewById(rootView, id);
    if (rlHintLayout == null) {
      break missingId;
    }

    id = R.id.rvEntertainment;
    RecyclerView rvEntertainment = ViewBindings.findChildViewById(rootView, id);
    if (rvEntertainment == null) {
      break missingId;
    }

    id = R.id.stub_not_connected;
    ViewStub stubNotConnected = ViewBindings.findChildViewById(rootView, id);
    if (stubNotConnected == null) {
      break missingId;
    }

    // The root cast comes only after all lookups succeed, so a wrong root type surfaces as a
    // ClassCastException, not as the missing-view exception.
    return new ActivityEntertainmentBinding((ConstraintLayout) rootView, barImage,
        headerEntertainment, inBarText, inBarTextSmall, ivShowHint, mainSettingsNotification,
        progress, progressLayout, progressText, rlHintLayout, rvEntertainment,
        stubNotConnected);
  }
  // getResourceName turns the failing numeric id into its package:type/entry name, so the message
  // says which view the layout lacks.
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
