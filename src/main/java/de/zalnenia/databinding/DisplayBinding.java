/*
 * Binds a RelativeLayout-rooted layout to typed fields: a SeekBar with its label, a CheckBox with
 * its label, a pager, a fragment container, a header, a LinearLayout and three ViewStubs. inflate
 * inflates the layout and passes the root to bind. bind looks up twelve children by ID in a fixed
 * order and uses the root itself for displaylayout. The first ID it cannot find ends the lookups
 * with a NullPointerException naming it, so any instance has every field filled.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;
import de.zalnenia.frontend.custumviews.NewHeader;
import de.zalnenia.frontend.custumviews.SlowViewPager;

public final class DisplayBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final SeekBar brightnessSlider;

  @NonNull
  public final TextView brightnessText;

  /**
   * bind only locates this container; it neither adds a fragment to it nor looks one up.
   */
  @NonNull
  public final FragmentContainerView debugOverlay;

  /**
   * Not a separate child: this is the root itself, the same object getRoot returns, so changes
   * made through either reach both.
   */
  @NonNull
  public final RelativeLayout displaylayout;

  @NonNull
  public final TextView enableSeatRecognition;

  @NonNull
  public final NewHeader header1;

  @NonNull
  public final TextView headerText;

  @NonNull
  public final LinearLayout linearLayout4;

  /**
   * Held only as a typed reference; bind sets no adapter on it.
   */
  @NonNull
  public final SlowViewPager pager;

  @NonNull
  public final CheckBox seatRecognitionBtn;

  /**
   * Together with stubDebug and stubServer, these remain ViewStub references; inflating one
   * replaces it in the hierarchy, after which its field points at a detached stub.
   */
  @NonNull
  public final ViewStub stubBeta;

  @NonNull
  public final ViewStub stubDebug;

  @NonNull
  public final ViewStub stubServer;

  /**
   * Private, so every instance comes from bind; rootView and displaylayout arrive as the same
   * object.
   */
  private DisplayBinding(@NonNull RelativeLayout rootView, @NonNull SeekBar brightnessSlider,
      @NonNull TextView brightnessText, @NonNull FragmentContainerView debugOverlay,
      @NonNull RelativeLayout displaylayout, @NonNull TextView enableSeatRecognition,
      @NonNull NewHeader header1, @NonNull TextView headerText, @NonNull LinearLayout linearLayout4,
      @NonNull SlowViewPager pager, @NonNull CheckBox seatRecognitionBtn,
      @NonNull ViewStub stubBeta, @NonNull ViewStub stubDebug, @NonNull ViewStub stubServer) {
    this.rootView = rootView;
    this.brightnessSlider = brightnessSlider;
    this.brightnessText = brightnessText;
    this.debugOverlay = debugOverlay;
    this.displaylayout = displaylayout;
    this.enableSeatRecognition = enableSeatRecognition;
    this.header1 = header1;
    this.headerText = headerText;
    this.linearLayout4 = linearLayout4;
    this.pager = pager;
    this.seatRecognitionBtn = seatRecognitionBtn;
    this.stubBeta = stubBeta;
    this.stubDebug = stubDebug;
    this.stubServer = stubServer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DisplayBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root without layout parameters until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DisplayBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // With attachToRoot false, the inflater returns the layout's root; the parent only shapes its
    // layout parameters.
    View root = inflater.inflate(R.layout.display, parent, false);
    if (attachToParent) {
      // parent must not be null when attachToParent is true, or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DisplayBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be reported by name.
    int id;
    // Every failed lookup breaks to the throw below with id holding the missing view's ID; a full
    // pass returns from inside the block.
    missingId: {
      id = R.id.brightness_slider;
      SeekBar brightnessSlider = ViewBindings.findChildViewById(rootView, id);
      if (brightnessSlider == null) {
        break missingId;
      }

      id = R.id.brightness_text;
      TextView brightnessText = ViewBindings.findChildViewById(rootView, id);
      if (brightnessText == null) {
        break missingId;
      }

      id = R.id.debug_overlay;
      FragmentContainerView debugOverlay = ViewBindings.findChildViewById(rootView, id);
      if (debugOverlay == null) {
        break missingId;
      }

      // No lookup or null check is needed because this is the root; the cast throws
      // ClassCastException here, before the later lookups, if the root is not a RelativeLayout.
      RelativeLayout displaylayout = (RelativeLayout) rootView;

      id = R.id.enableSeatRecognition;
      TextView enableSeatRecognition = ViewBindings.findChildViewById(rootView, id);
      if (enableSeatRecognition == null) {
        break missingId;
      }

      id = R.id.header1;
      // The result of findChildViewById is cast to the variable's type, so a view with this ID
      // that is not a NewHeader throws ClassCastException.
      NewHeader header1 = ViewBindings.findChildViewById(rootView, id);
      if (header1 == null) {
        break missingId;
      }

      id = R.id.header_text;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      id = R.id.linearLayout4;
      LinearLayout linearLayout4 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout4 == null) {
        break missingId;
      }

      id = R.id.pager;
      SlowViewPager pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.seatRecognitionBtn;
      CheckBox seatRecognitionBtn = ViewBindings.findChildViewById(rootView, id);
      if (seatRecognitionBtn == null) {
        break missingId;
      }

      id = R.id.stub_beta;
      ViewStub stubBeta = ViewBindings.findChildViewById(rootView, id);
      if (stubBeta == null) {
        break missingId;
      }

      id = R.id.stub_debug;
      ViewStub stubDebug = ViewBindings.findChildViewById(rootView, id);
      if (stubDebug == null) {
        break missingId;
      }

      id = R.id.stub_server;
      ViewStub stubServer = ViewBindings.findChildViewById(rootView, id);
      if (stubServer == null) {
        break missingId;
      }

      // rootView is passed twice, once as the root and once as displaylayout.
      return new DisplayBinding((RelativeLayout) rootView, brightnessSlider, brightnessText,
          debugOverlay, displaylayout, enableSeatRecognition, header1, headerText, linearLayout4,
          pager, seatRecognitionBtn, stubBeta, stubDebug, stubServer);
    }
    // Builds the message from the resource name of the first missing ID; an ID unknown to the
    // resources makes getResourceName throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
