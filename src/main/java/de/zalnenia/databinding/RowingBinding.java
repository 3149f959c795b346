/*
 * Gathers typed references to the views of the rowing layout and keeps them in public final
 * fields: resistance controls, the time display, custom header, pager and progress views, and
 * several ViewStubs. Either inflate builds the tree and passes its root to bind, or bind works on
 * a tree inflated elsewhere. bind resolves each child by id in a fixed order and takes the root
 * RelativeLayout as both rootView and rowinglayout. It constructs the binding only after every
 * lookup succeeds. The first id not found ends the search with a NullPointerException that names
 * that id.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;
import de.zalnenia.frontend.activities.rowing.RowTop;
import de.zalnenia.frontend.activities.rowing.WorkoutProgress;
import de.zalnenia.frontend.custumviews.CountdownNotification;
import de.zalnenia.frontend.custumviews.ProgressHeader;
import de.zalnenia.frontend.custumviews.SettingsNotification;
import de.zalnenia.frontend.custumviews.SlowViewPager;
import de.zalnenia.frontend.custumviews.ViewPagerControl;

public final class RowingBinding implements ViewBinding {
  /**
   * Returned by getRoot. It is the same object that bind also stores in rowinglayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView autoResistanceImage;

  @NonNull
  public final ConstraintLayout clStubContainer;

  @NonNull
  public final CountdownNotification countdownNotification;

  @NonNull
  public final ImageView currentResistanceImage;

  @NonNull
  public final LinearLayout currentResistanceLayout;

  @NonNull
  public final TextView currentResistanceText;

  @NonNull
  public final FragmentContainerView debugOverlay;

  @NonNull
  public final ProgressBar discreteCstep;

  /**
   * Like every ViewStub field here, this keeps the stub object itself. ViewStub.inflate removes
   * the stub from its parent and returns the new view. After inflation, therefore, the field no
   * longer points at anything in the visible tree, and callers have to keep the view that inflate
   * returned.
   */
  @NonNull
  public final ViewStub emptyStub;

  @NonNull
  public final RelativeLayout emptyview;

  @NonNull
  public final TextView fpsTextView;

  @NonNull
  public final ImageView fullScreenBtn;

  @NonNull
  public final ImageView heartrateResistanceImage;

  @NonNull
  public final Button increaseResistanceButton;

  @NonNull
  public final SettingsNotification mainSettingsNotification;

  @NonNull
  public final FrameLayout map;

  @NonNull
  public final RelativeLayout normalScreenLayout;

  @NonNull
  public final FrameLayout notConnectedContainer;

  @NonNull
  public final Button reduceResistanceButton;

  @NonNull
  public final RelativeLayout relativeViewpagerLayout;

  @NonNull
  public final TextView resistanceDescriptionText;

  @NonNull
  public final RelativeLayout resistanceLayout;

  @NonNull
  public final RelativeLayout rightView;

  @NonNull
  public final RelativeLayout rlFullScreen;

  @NonNull
  public final RowTop rowTop;

  @NonNull
  public final ProgressHeader rowingHeader;

  @NonNull
  public final RelativeLayout rowingHeaderLayout;

  /**
   * This field is not looked up by id; bind fills it from the root view itself.
   */
  @NonNull
  public final RelativeLayout rowinglayout;

  @NonNull
  public final ViewPagerControl slowViewPagerButtonLayout;

  @NonNull
  public final SlowViewPager slowviewpager;

  @NonNull
  public final ViewStub stubBeta;

  @NonNull
  public final ViewStub stubDebug;

  @NonNull
  public final ViewStub stubInfiniteHeader;

  @NonNull
  public final ViewStub stubNotConnected;

  @NonNull
  public final ViewStub stubServer;

  @NonNull
  public final TextView timeColon;

  @NonNull
  public final TextView timeHours;

  @NonNull
  public final TextView timeMinutes;

  @NonNull
  public final WorkoutProgress workoutProgressLayout;

  /**
   * Parameters are positional, and many share a type (RelativeLayout, TextView, ImageView,
   * ViewStub). A reordering between this signature and the call in bind would still compile but
   * wire views to the wrong fields. Keep both in field order.
   */
  private RowingBinding(@NonNull RelativeLayout rootView, @NonNull ImageView autoResistanceImage,
      @NonNull ConstraintLayout clStubContainer, @NonNull CountdownNotification countdownNotification,
      @NonNull ImageView currentResistanceImage, @NonNull LinearLayout currentResistanceLayout,
      @NonNull TextView currentResistanceText, @NonNull FragmentContainerView debugOverlay,
      @NonNull ProgressBar discreteCstep, @NonNull ViewStub emptyStub,
      @NonNull RelativeLayout emptyview, @NonNull TextView fpsTextView,
      @NonNull ImageView fullScreenBtn, @NonNull ImageView heartrateResistanceImage,
      @NonNull Button increaseResistanceButton, @NonNull SettingsNotification mainSettingsNotification,
      @NonNull FrameLayout map, @NonNull RelativeLayout normalScreenLayout,
      @NonNull FrameLayout notConnectedContainer, @NonNull Button reduceResistanceButton,
      @NonNull RelativeLayout relativeViewpagerLayout, @NonNull TextView resistanceDescriptionText,
      @NonNull RelativeLayout resistanceLayout, @NonNull RelativeLayout rightView,
      @NonNull RelativeLayout rlFullScreen, @NonNull RowTop rowTop,
      @NonNull ProgressHeader rowingHeader, @NonNull RelativeLayout rowingHeaderLayout,
      @NonNull RelativeLayout rowinglayout, @NonNull ViewPagerControl slowViewPagerButtonLayout,
      @NonNull SlowViewPager slowviewpager, @NonNull ViewStub stubBeta, @NonNull ViewStub stubDebug,
      @NonNull ViewStub stubInfiniteHeader, @NonNull ViewStub stubNotConnected,
      @NonNull ViewStub stubServer, @NonNull TextView timeColon, @NonNull TextView timeHours,
      @NonNull TextView timeMinutes, @NonNull WorkoutProgress workoutProgressLayout) {
    this.rootView = rootView;
    this.autoResistanceImage = autoResistanceImage;
    this.clStubContainer = clStubContainer;
    this.countdownNotification = countdownNotification;
    this.currentResistanceImage = currentResistanceImage;
    this.currentResistanceLayout = currentResistanceLayout;
    this.currentResistanceText = currentResistanceText;
    this.debugOverlay = debugOverlay;
    this.discreteCstep = discreteCstep;
    this.emptyStub = emptyStub;
    this.emptyview = emptyview;
    this.fpsTextView = fpsTextView;
    this.fullScreenBtn = fullScreenBtn;
    this.heartrateResistanceImage = heartrateResistanceImage;
    this.increaseResistanceButton = increaseResistanceButton;
    this.mainSettingsNotification = mainSettingsNotification;
    this.map = map;
    this.normalScreenLayout = normalScreenLayout;
    this.notConnectedContainer = notConnectedContainer;
    this.reduceResistanceButton = reduceResistanceButton;
    this.relativeViewpagerLayout = relativeViewpagerLayout;
    this.resistanceDescriptionText = resistanceDescriptionText;
    this.resistanceLayout = resistanceLayout;
    this.rightView = rightView;
    this.rlFullScreen = rlFullScreen;
    this.rowTop = rowTop;
    this.rowingHeader = rowingHeader;
    this.rowingHeaderLayout = rowingHeaderLayout;
    this.rowinglayout = rowinglayout;
    this.slowViewPagerButtonLayout = slowViewPagerButtonLayout;
    this.slowviewpager = slowviewpager;
    this.stubBeta = stubBeta;
    this.stubDebug = stubDebug;
    this.stubInfiniteHeader = stubInfiniteHeader;
    this.stubNotConnected = stubNotConnected;
    this.stubServer = stubServer;
    this.timeColon = timeColon;
    this.timeHours = timeHours;
    this.timeMinutes = timeMinutes;
    this.workoutProgressLayout = workoutProgressLayout;
  }

  /**
   * The return type is narrowed from View to RelativeLayout, so callers can use RelativeLayout
   * members on the root without a cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's own layout attributes are not turned into layout params
   * until the view is added somewhere.
   */
  @NonNull
  public static RowingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is given to the inflater only so it can create layout params for the root;
   * attaching is always done by addView here. A true attachToParent therefore needs a non-null
   * parent. The resulting tree is then bound the same way as one inflated separately.
   */
  @NonNull
  public static RowingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    @NonNull View root = inflater.inflate(R.layout.rowing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return RowingBinding.bind(root);
  }

  /**
   * Each findChildViewById call walks the tree below rootView, so binding costs one search per
   * field. Callers should keep the returned object rather than call bind again. The search stops
   * at the first failure, so views later in the order are never looked up once an earlier one is
   * missing.
   */
  @NonNull
  public static RowingBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before every lookup. A break out of this labelled block therefore leaves it
    // holding the id that was not found, which the code after the block turns into the error
    // message.
    missingId: {
      id = R.id.auto_resistance_image;
      ImageView autoResistanceImage = ViewBindings.findChildViewById(rootView, id);
      if (autoResistanceImage == null) {
        break missingId;
      }

      id = R.id.cl_stub_container;
      ConstraintLayout clStubContainer = ViewBindings.findChildViewById(rootView, id);
      if (clStubContainer == null) {
        break missingId;
      }

      id = R.id.countdown_notification;
      // findChildViewById is generic, so the result is cast to the type of the local at this
      // assignment. If a view with this id is not a CountdownNotification, this line throws
      // ClassCastException rather than the missing-id error. The same holds for every lookup
      // below, including RowTop, ProgressHeader, ViewPagerControl, SlowViewPager and
      // WorkoutProgress.
      CountdownNotification countdownNotification = ViewBindings.findChildViewById(rootView, id);
      if (countdownNotification == null) {
        break missingId;
      }

      id = R.id.current_resistance_image;
      ImageView currentResistanceImage = ViewBindings.findChildViewById(rootView, id);
      if (currentResistanceImage == null) {
        break missingId;
      }

      id = R.id.current_resistance_layout;
      LinearLayout currentResistanceLayout = ViewBindings.findChildViewById(rootView, id);
      if (currentResistanceLayout == null) {
        break missingId;
      }

      id = R.id.current_resistance_text;
      TextView currentResistanceText = ViewBindings.findChildViewById(rootView, id);
      if (currentResistanceText == null) {
        break missingId;
      }

      id = R.id.debug_overlay;
      FragmentContainerView debugOverlay = ViewBindings.findChildViewById(rootView, id);
      if (debugOverlay == null) {
        break missingId;
      }

      id = R.id.discreteCstep;
      ProgressBar discreteCstep = ViewBindings.findChildViewById(rootView, id);
      if (discreteCstep == null) {
        break missingId;
      }

      id = R.id.emptyStub;
      // A stub that has already been inflated is no longer in the tree as a ViewStub, so bind has
      // to run before any stub of this layout is inflated.
      ViewStub emptyStub = ViewBindings.findChildViewById(rootView, id);
      if (emptyStub == null) {
        break missingId;
      }

      id = R.id.emptyview;
      RelativeLayout emptyview = ViewBindings.findChildViewById(rootView, id);
      if (emptyview == null) {
        break missingId;
      }

      id = R.id.fpsTextView;
      TextView fpsTextView = ViewBindings.findChildViewById(rootView, id);
      if (fpsTextView == null) {
        break missingId;
      }

      id = R.id.full_screen_btn;
      ImageView fullScreenBtn = ViewBindings.findChildViewById(rootView, id);
      if (fullScreenBtn == null) {
        break missingId;
      }

      id = R.id.heartrate_resistance_image;
      ImageView heartrateResistanceImage = ViewBindings.findChildViewById(rootView, id);
      if (heartrateResistanceImage == null) {
        break missingId;
      }

      id = R.id.increase_resistance_button;
      Button increaseResistanceButton = ViewBindings.findChildViewById(rootView, id);
      if (increaseResistanceButton == null) {
        break missingId;
      }

      id = R.id.main_settings_notification;
      SettingsNotification mainSettingsNotification = ViewBindings.findChildViewById(rootView, id);
      if (mainSettingsNotification == null) {
        break missingId;
      }

      id = R.id.map;
      FrameLayout map = ViewBindings.findChildViewById(rootView, id);
      if (map == null) {
        break missingId;
      }

      id = R.id.normal_screen_layout;
      RelativeLayout normalScreenLayout = ViewBindings.findChildViewById(rootView, id);
      if (normalScreenLayout == null) {
        break missingId;
      }

      id = R.id.not_connected_container;
      FrameLayout notConnectedContainer = ViewBindings.findChildViewById(rootView, id);
      if (notConnectedContainer == null) {
        break missingId;
      }

      id = R.id.reduce_resistance_button;
      Button reduceResistanceButton = ViewBindings.findChildViewById(rootView, id);
      if (reduceResistanceButton == null) {
        break missingId;
      }

      id = R.id.relative_viewpager_layout;
      RelativeLayout relativeViewpagerLayout = ViewBindings.findChildViewById(rootView, id);
      if (relativeViewpagerLayout == null) {
        break missingId;
      }

      id = R.id.resistance_description_text;
      TextView resistanceDescriptionText = ViewBindings.findChildViewById(rootView, id);
      if (resistanceDescriptionText == null) {
        break missingId;
      }

      id = R.id.resistance_layout;
      RelativeLayout resistanceLayout = ViewBindings.findChildViewById(rootView, id);
      if (resistanceLayout == null) {
        break missingId;
      }

      id = R.id.right_view;
      RelativeLayout rightView = ViewBindings.findChildViewById(rootView, id);
      if (rightView == null) {
        break missingId;
      }

      id = R.id.rl_full_screen;
      RelativeLayout rlFullScreen = ViewBindings.findChildViewById(rootView, id);
      if (rlFullScreen == null) {
        break missingId;
      }

      id = R.id.row_top;
      // With duplicate ids, findViewById returns the first match in traversal order, and children
      // are searched in index order. The view bound here is therefore the first RowTop-id view met
      // below the root.
      RowTop rowTop = ViewBindings.findChildViewById(rootView, id);
      if (rowTop == null) {
        break missingId;
      }

      id = R.id.rowing_header;
      ProgressHeader rowingHeader = ViewBindings.findChildViewById(rootView, id);
      if (rowingHeader == null) {
        break missingId;
      }

      id = R.id.rowing_header_layout;
      RelativeLayout rowingHeaderLayout = ViewBindings.findChildViewById(rootView, id);
      if (rowingHeaderLayout == null) {
        break missingId;
      }

      // findChildViewById looks only at descendants, so the root is taken by cast instead. id is
      // not updated here, so a root of another type throws ClassCastException and never reaches
      // the missing-id message.
      RelativeLayout rowinglayout = (RelativeLayout) rootView;

      id = R.id.slowViewPagerButtonLayout;
      ViewPagerControl slowViewPagerButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (slowViewPagerButtonLayout == null) {
        break missingId;
      }

      id = R.id.slowviewpager;
      SlowViewPager slowviewpager = ViewBindings.findChildViewById(rootView, id);
      if (slowviewpager == null) {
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

      id = R.id.stub_infinite_header;
      ViewStub stubInfiniteHeader = ViewBindings.findChildViewById(rootView, id);
      if (stubInfiniteHeader == null) {
        break missingId;
      }

      id = R.id.stub_not_connected;
      ViewStub stubNotConnected = ViewBindings.findChildViewById(rootView, id);
      if (stubNotConnected == null) {
        break missingId;
      }

      id = R.id.stub_server;
      ViewStub stubServer = ViewBindings.findChildViewById(rootView, id);
      if (stubServer == null) {
        break missingId;
      }

      id = R.id.time_colon;
      TextView timeColon = ViewBindings.findChildViewById(rootView, id);
      if (timeColon == null) {
        break missingId;
      }

      id = R.id.time_hours;
      TextView timeHours = ViewBindings.findChildViewById(rootView, id);
      if (timeHours == null) {
        break missingId;
      }

      id = R.id.time_minutes;
      TextView timeMinutes = ViewBindings.findChildViewById(rootView, id);
      if (timeMinutes == null) {
        break missingId;
      }

      id = R.id.workout_progress_layout;
      WorkoutProgress workoutProgressLayout = ViewBindings.findChildViewById(rootView, id);
      if (workoutProgressLayout == null) {
        break missingId;
      }

      // Reached only when every lookup above returned non-null, so none of the fields of the
      // returned binding is null. rootView is cast again and passed alongside rowinglayout, which
      // gives two fields for one object.
      return new RowingBinding((RelativeLayout) rootView, autoResistanceImage, clStubContainer,
          countdownNotification, currentResistanceImage, currentResistanceLayout,
          currentResistanceText, debugOverlay, discreteCstep, emptyStub, emptyview, fpsTextView,
          fullScreenBtn, heartrateResistanceImage, increaseResistanceButton, mainSettingsNotification,
          map, normalScreenLayout, notConnectedContainer, reduceResistanceButton,
          relativeViewpagerLayout, resistanceDescriptionText, resistanceLayout, rightView,
          rlFullScreen, rowTop, rowingHeader, rowingHeaderLayout, rowinglayout,
          slowViewPagerButtonLayout, slowviewpager, stubBeta, stubDebug, stubInfiniteHeader,
          stubNotConnected, stubServer, timeColon, timeHours, timeMinutes, workoutProgressLayout);
    }
    // getResourceName turns the integer id into its package:type/entry name, so the message shows
    // which view was absent. The exception type is NullPointerException, so code that wants to
    // handle a missing view has to catch that type.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
