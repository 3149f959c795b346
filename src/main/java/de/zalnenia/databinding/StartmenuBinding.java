/*
 * Gives typed access to an inflated startmenu layout, whose root is a RelativeLayout, by exposing
 * its buttons, text views, containers, project views and ViewStubs as final fields. Callers either
 * use one of the two inflate methods or pass an existing root to bind. In every case bind performs
 * all child lookups in a fixed sequence and builds the instance only when each of them succeeds.
 * Holding the binding keeps references to the whole hierarchy.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;
import de.zalnenia.frontend.custumviews.CountdownNotification;
import de.zalnenia.frontend.custumviews.MultiLineBubbleTable;
import de.zalnenia.frontend.custumviews.Notification;
import de.zalnenia.frontend.custumviews.SettingsNotification;
import de.zalnenia.frontend.tools.feedback.FeedbackButton;
import de.zalnenia.frontend.userprofileview.UserStatsHeader;

public final class StartmenuBinding implements ViewBinding {
  /**
   * Same object as background, because bind uses the root for both, so getRoot() == background
   * holds for every instance.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton anmeldeBtn;

  /**
   * Not a child but the root layout itself, taken without any id lookup.
   */
  @NonNull
  public final RelativeLayout background;

  @NonNull
  public final Button btnBroadcastKinomap;

  @NonNull
  public final TextView btnVidGallery;

  @NonNull
  public final ConstraintLayout clStubContainer;

  @NonNull
  public final CountdownNotification countdownNotification;

  @NonNull
  public final FragmentContainerView debugOverlay;

  @NonNull
  public final FeedbackButton feedbackButton;

  @NonNull
  public final FrameLayout fragmentHolder;

  @NonNull
  public final ImageButton historyBtn;

  @NonNull
  public final RelativeLayout mainButtonContainer;

  @NonNull
  public final SettingsNotification mainSettingsNotification;

  @NonNull
  public final MultiLineBubbleTable multiLineBubbleTable1;

  @NonNull
  public final FrameLayout notConnectedContainer;

  @NonNull
  public final RelativeLayout rlGenerateStats;

  @NonNull
  public final Notification rowingNotification;

  @NonNull
  public final TextView settingsNotification;

  @NonNull
  public final RelativeLayout sevenTimeClick;

  @NonNull
  public final Button startBtn;

  @NonNull
  public final FrameLayout startFragmentContainer;

  @NonNull
  public final ImageButton startMenuSettingsButton;

  @NonNull
  public final ImageButton startMenuSleepButton;

  /**
   * Each stub field, from here through stubServer, holds the ViewStub object itself.
   * ViewStub.inflate removes the stub from its parent, so after that call the field still points
   * at the detached stub, not at the inflated view.
   */
  @NonNull
  public final ViewStub stubBeta;

  @NonNull
  public final ViewStub stubDebug;

  @NonNull
  public final ViewStub stubDebugWarning;

  @NonNull
  public final ViewStub stubErrorContainer;

  @NonNull
  public final ViewStub stubHeartRateView;

  @NonNull
  public final ViewStub stubNotConnected;

  @NonNull
  public final ViewStub stubServer;

  @NonNull
  public final TextView textTimeHours;

  @NonNull
  public final TextView textTimeMinutes;

  @NonNull
  public final ImageView updateNotification;

  @NonNull
  public final UserStatsHeader userStatsHeader;

  /**
   * Only bind calls this, after confirming every argument is non-null. It stores references and
   * performs no checks of its own.
   */
  private StartmenuBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton anmeldeBtn,
      @NonNull RelativeLayout background, @NonNull Button btnBroadcastKinomap,
      @NonNull TextView btnVidGallery, @NonNull ConstraintLayout clStubContainer,
      @NonNull CountdownNotification countdownNotification,
      @NonNull FragmentContainerView debugOverlay, @NonNull FeedbackButton feedbackButton,
      @NonNull FrameLayout fragmentHolder, @NonNull ImageButton historyBtn,
      @NonNull RelativeLayout mainButtonContainer,
      @NonNull SettingsNotification mainSettingsNotification,
      @NonNull MultiLineBubbleTable multiLineBubbleTable1,
      @NonNull FrameLayout notConnectedContainer, @NonNull RelativeLayout rlGenerateStats,
      @NonNull Notification rowingNotification, @NonNull TextView settingsNotification,
      @NonNull RelativeLayout sevenTimeClick, @NonNull Button startBtn,
      @NonNull FrameLayout startFragmentContainer, @NonNull ImageButton startMenuSettingsButton,
      @NonNull ImageButton startMenuSleepButton, @NonNull ViewStub stubBeta,
      @NonNull ViewStub stubDebug, @NonNull ViewStub stubDebugWarning,
      @NonNull ViewStub stubErrorContainer, @NonNull ViewStub stubHeartRateView,
      @NonNull ViewStub stubNotConnected, @NonNull ViewStub stubServer,
      @NonNull TextView textTimeHours, @NonNull TextView textTimeMinutes,
      @NonNull ImageView updateNotification, @NonNull UserStatsHeader userStatsHeader) {
    // Every field is final, so the set of views cannot change after construction, though the views
    // themselves stay mutable.
    this.rootView = rootView;
    this.anmeldeBtn = anmeldeBtn;
    this.background = background;
    this.btnBroadcastKinomap = btnBroadcastKinomap;
    this.btnVidGallery = btnVidGallery;
    this.clStubContainer = clStubContainer;
    this.countdownNotification = countdownNotification;
    this.debugOverlay = debugOverlay;
    this.feedbackButton = feedbackButton;
    this.fragmentHolder = fragmentHolder;
    this.historyBtn = historyBtn;
    this.mainButtonContainer = mainButtonContainer;
    this.mainSettingsNotification = mainSettingsNotification;
    this.multiLineBubbleTable1 = multiLineBubbleTable1;
    this.notConnectedContainer = notConnectedContainer;
    this.rlGenerateStats = rlGenerateStats;
    this.rowingNotification = rowingNotification;
    this.settingsNotification = settingsNotification;
    this.sevenTimeClick = sevenTimeClick;
    this.startBtn = startBtn;
    this.startFragmentContainer = startFragmentContainer;
    this.startMenuSettingsButton = startMenuSettingsButton;
    this.startMenuSleepButton = startMenuSleepButton;
    this.stubBeta = stubBeta;
    this.stubDebug = stubDebug;
    this.stubDebugWarning = stubDebugWarning;
    this.stubErrorContainer = stubErrorContainer;
    this.stubHeartRateView = stubHeartRateView;
    this.stubNotConnected = stubNotConnected;
    this.stubServer = stubServer;
    this.textTimeHours = textTimeHours;
    this.textTimeMinutes = textTimeMinutes;
    this.updateNotification = updateNotification;
    this.userStatsHeader = userStatsHeader;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the RelativeLayout that was passed to bind, whether it came from inflate or directly
    // from a caller.
    return rootView;
  }

  @NonNull
  public static StartmenuBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater creates no layout params for the root, so the root element's
    // layout_ attributes are dropped. The three-argument overload avoids that when those
    // attributes matter.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StartmenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps attaching under this method's control: parent still supplies layout params, and
    // the add below runs only when attachToParent is true, so parent must then be non-null.
    View root = inflater.inflate(R.layout.startmenu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StartmenuBinding bind(@NonNull View rootView) {
    // Looks up each required child; the id of the first missing one is reported.
    int id;
    // Lookups run in this fixed sequence and the first null stops the rest. For example, with both
    // historyBtn and startBtn absent, the error names historyBtn because it is checked earlier.
    missingId: {
      // id is set before each lookup so that, on a break, it still identifies the view that was
      // not found.
      id = R.id.anmeldeBtn;
      // findChildViewById returns a generic type. A view that has this id but is of another class
      // therefore fails with ClassCastException at this assignment rather than taking the
      // missing-id path.
      ImageButton anmeldeBtn = ViewBindings.findChildViewById(rootView, id);
      if (anmeldeBtn == null) {
        break missingId;
      }

      // No id lookup here, so this step cannot break out. A root that is not a RelativeLayout
      // throws ClassCastException, and id keeps the anmeldeBtn value from before.
      RelativeLayout background = (RelativeLayout) rootView;

      id = R.id.btnBroadcastKinomap;
      Button btnBroadcastKinomap = ViewBindings.findChildViewById(rootView, id);
      if (btnBroadcastKinomap == null) {
        break missingId;
      }

      id = R.id.btn_vid_gallery;
      TextView btnVidGallery = ViewBindings.findChildViewById(rootView, id);
      if (btnVidGallery == null) {
        break missingId;
      }

      id = R.id.cl_stub_container;
      ConstraintLayout clStubContainer = ViewBindings.findChildViewById(rootView, id);
      if (clStubContainer == null) {
        break missingId;
      }

      id = R.id.countdown_notification;
      // Project views such as this one are matched only by id and class; they were already
      // constructed when the hierarchy was inflated, before bind runs.
      CountdownNotification countdownNotification = ViewBindings.findChildViewById(rootView, id);
      if (countdownNotification == null) {
        break missingId;
      }

      id = R.id.debug_overlay;
      FragmentContainerView debugOverlay = ViewBindings.findChildViewById(rootView, id);
      if (debugOverlay == null) {
        break missingId;
      }

      id = R.id.feedbackButton;
      FeedbackButton feedbackButton = ViewBindings.findChildViewById(rootView, id);
      if (feedbackButton == null) {
        break missingId;
      }

      id = R.id.fragment_holder;
      FrameLayout fragmentHolder = ViewBindings.findChildViewById(rootView, id);
      if (fragmentHolder == null) {
        break missingId;
      }

      id = R.id.historyBtn;
      ImageButton historyBtn = ViewBindings.findChildViewById(rootView, id);
      if (historyBtn == null) {
        break missingId;
      }

      id = R.id.mainButtonContainer;
      RelativeLayout mainButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainButtonContainer == null) {
        break missingId;
      }

      id = R.id.main_settings_notification;
      SettingsNotification mainSettingsNotification = ViewBindings.findChildViewById(rootView, id);
      if (mainSettingsNotification == null) {
        break missingId;
      }

      id = R.id.multiLineBubbleTable1;
      MultiLineBubbleTable multiLineBubbleTable1 = ViewBindings.findChildViewById(rootView, id);
      if (multiLineBubbleTable1 == null) {
        break missingId;
      }

      id = R.id.not_connected_container;
      FrameLayout notConnectedContainer = ViewBindings.findChildViewById(rootView, id);
      if (notConnectedContainer == null) {
        break missingId;
      }

      id = R.id.rl_generate_stats;
      RelativeLayout rlGenerateStats = ViewBindings.findChildViewById(rootView, id);
      if (rlGenerateStats == null) {
        break missingId;
      }

      id = R.id.rowing_notification;
      Notification rowingNotification = ViewBindings.findChildViewById(rootView, id);
      if (rowingNotification == null) {
        break missingId;
      }

      id = R.id.settings_notification;
      // A plain TextView with its own id, separate from mainSettingsNotification looked up above,
      // so the two fields always refer to different views.
      TextView settingsNotification = ViewBindings.findChildViewById(rootView, id);
      if (settingsNotification == null) {
        break missingId;
      }

      id = R.id.seven_time_click;
      RelativeLayout sevenTimeClick = ViewBindings.findChildViewById(rootView, id);
      if (sevenTimeClick == null) {
        break missingId;
      }

      id = R.id.startBtn;
      Button startBtn = ViewBindings.findChildViewById(rootView, id);
      if (startBtn == null) {
        break missingId;
      }

      id = R.id.start_fragment_container;
      FrameLayout startFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (startFragmentContainer == null) {
        break missingId;
      }

      id = R.id.startMenuSettingsButton;
      ImageButton startMenuSettingsButton = ViewBindings.findChildViewById(rootView, id);
      if (startMenuSettingsButton == null) {
        break missingId;
      }

      id = R.id.startMenuSleepButton;
      ImageButton startMenuSleepButton = ViewBindings.findChildViewById(rootView, id);
      if (startMenuSleepButton == null) {
        break missingId;
      }

      // These stub lookups succeed only while each ViewStub is still in the hierarchy. An inflated
      // stub is removed from its parent, so its id either finds nothing or finds a view that is
      // not a ViewStub.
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

      id = R.id.stub_debug_warning;
      ViewStub stubDebugWarning = ViewBindings.findChildViewById(rootView, id);
      if (stubDebugWarning == null) {
        break missingId;
      }

      id = R.id.stub_error_container;
      ViewStub stubErrorContainer = ViewBindings.findChildViewById(rootView, id);
      if (stubErrorContainer == null) {
        break missingId;
      }

      id = R.id.stub_heart_rate_view;
      ViewStub stubHeartRateView = ViewBindings.findChildViewById(rootView, id);
      if (stubHeartRateView == null) {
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

      id = R.id.text_time_hours;
      TextView textTimeHours = ViewBindings.findChildViewById(rootView, id);
      if (textTimeHours == null) {
        break missingId;
      }

      id = R.id.text_time_minutes;
      TextView textTimeMinutes = ViewBindings.findChildViewById(rootView, id);
      if (textTimeMinutes == null) {
        break missingId;
      }

      id = R.id.update_notification;
      ImageView updateNotification = ViewBindings.findChildViewById(rootView, id);
      if (updateNotification == null) {
        break missingId;
      }

      id = R.id.user_stats_header;
      UserStatsHeader userStatsHeader = ViewBindings.findChildViewById(rootView, id);
      if (userStatsHeader == null) {
        break missingId;
      }

      // Argument order must match the constructor's parameter list. Adjacent parameters of the
      // same type, such as the ImageButton pair startMenuSettingsButton and startMenuSleepButton,
      // would be swapped silently if reordered.
      return new StartmenuBinding((RelativeLayout) rootView, anmeldeBtn, background,
          btnBroadcastKinomap, btnVidGallery, clStubContainer, countdownNotification, debugOverlay,
          feedbackButton, fragmentHolder, historyBtn, mainButtonContainer,
          mainSettingsNotification, multiLineBubbleTable1, notConnectedContainer, rlGenerateStats,
          rowingNotification, settingsNotification, sevenTimeClick, startBtn,
          startFragmentContainer, startMenuSettingsButton, startMenuSleepButton, stubBeta, stubDebug,
          stubDebugWarning, stubErrorContainer, stubHeartRateView, stubNotConnected, stubServer,
          textTimeHours, textTimeMinutes, updateNotification, userStatsHeader);
    }
    // Reached only through a break. getResourceName turns the numeric id into a name such as
    // package:id/startBtn, which becomes the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown during bind, so a layout lacking any of these ids fails as soon as the screen is
    // bound, not later when a field is first used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
