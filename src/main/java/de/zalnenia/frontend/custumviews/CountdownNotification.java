/*
 * Shows a timed notification that slides up from inside a lazily inflated view stub, with a header
 * text and two buttons, and closes itself when its duration runs out. Content set before the stub
 * is inflated waits in the *Buf fields, and applyBufsAndClear copies it into the views on the
 * first show(). show(long) cancels any pending auto-close, starts progressBarUpdater on a
 * background handler and posts autoCloseRunnable, which runs defaultAction and then hide(). The
 * isShown flag is shared by these runnables and ends the progress loop. Between onResume() and
 * onPause(), local broadcasts can show or hide the notification from other code.
 */
package de.zalnenia.frontend.custumviews;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.network.DefaultExecutorSupplier;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.activities.ErgoActivity;
import de.zalnenia.frontend.activities.rowing.Rowing;

import timber.log.Timber;

public class CountdownNotification extends RelativeLayout {

  private static final String ACTION_SHOW_COUNTDOWN_NOTIFICATION = "de.zalnenia.countdownnotifications.actions.show";
  private static final String ACTION_HIDE_COUNTDOWN_NOTIFICATION = "de.zalnenia.countdownnotifications.actions.hide";
  private static final String EXTRA_TITLE = "title";
  private static final String EXTRA_IMG_RES = "imgres";
  private static final String EXTRA_DURATION = "duration";
  /**
   * Display durations in milliseconds, read by show(long) and used as the default when a show
   * broadcast carries no duration.
   */
  public static final long LENGHT_LONG = 2500;
  public static final long LENGHT_EXTRA_LONG = 6500;
  public static final long LENGHT_SHORT = 1000;
  public static final long LENGHT_EXTRA_EXTRA_LONG = 25000;
  private static final String EXTRA_TEXT = "text";
  private Runnable defaultAction;
  private ProgressBar progressbar;
  private String textBuf;
  private Integer imageViewBuf;
  private String buttonRightTextBuf;
  private OnClickListener buttonRightOnClickBuf;
  private String buttonLeftTextBuf;
  private OnClickListener buttonLeftOnclickBuf;
  private Button buttonLeft;
  private Button buttonRight;
  private TextView text;
  private long duration;
  private long beginMillis;
  /**
   * Starts with only the show action; onResume() adds the hide action the first time it runs.
   */
  private final IntentFilter mNotificationIntentFilter = new IntentFilter(ACTION_SHOW_COUNTDOWN_NOTIFICATION);
  private boolean isShown = false;
  /**
   * Runs on a background thread and loops until the duration has elapsed, the progress bar is null
   * or the notification is hidden, so hide() ends it within about one tick.
   */
  final Runnable progressBarUpdater = new Runnable() {
    @Override
    public void run() {
      while (System.currentTimeMillis() - beginMillis < duration && progressbar != null && isShown) {
        try {
          // Elapsed time is scaled to the bar's maximum of duration/200; for 2500 ms the maximum
          // is 12, and after 1000 ms progress is 1000*12/2500 = 4.8, truncated to 4.
          int progress = (int) ((((float) (System.currentTimeMillis() - beginMillis)) * progressbar.getMax()) / duration);
          Timber.d("Progress is %d", progress);
          setCircularProgress(progress);

          // A 200 ms sleep matches the maximum of duration/200, so each tick advances the bar by
          // about one step.
          Thread.sleep(200);
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        }catch (Exception e){
        }
      }
    }
  };

  /**
   * Posted by show(long) and setDisplayDuration; when the notification was already closed by a tap
   * or hide(), isShown is false and defaultAction is not run.
   */
  private final Runnable autoCloseRunnable = new Runnable() {
    @Override
    public void run() {
      if(isShown) {
        if (defaultAction != null) {
          defaultAction.run();
        }
        CountdownNotification.this.hide();
      }
    }
  };

  /**
   * Handles broadcasts sent while registered in onResume(); a show clears earlier content, then
   * applies title, image resource and duration, with defaults of icon_info_black and LENGHT_LONG.
   */
  private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (action == null) {
        Timber.d("Received notification action %s", action);
        return;
      }
      Timber.d("Received notification action %s", action);
      if (action.equalsIgnoreCase(ACTION_SHOW_COUNTDOWN_NOTIFICATION)) {
        clear();
        String title = intent.getStringExtra(EXTRA_TITLE);
        int imgRes = intent.getIntExtra(EXTRA_IMG_RES, R.drawable.icon_info_black);
        long duration = intent.getLongExtra(EXTRA_DURATION, CountdownNotification.LENGHT_LONG);
        setText(title);
        setDrawableResource(imgRes);
        show(duration);
      } else if (action.equalsIgnoreCase(ACTION_HIDE_COUNTDOWN_NOTIFICATION)) {
        Timber.d("Received notification action %s", action);
        hide();
      }
    }
  };

  public CountdownNotification(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater.from(context).inflate(R.layout.countdown_notification, this, true);
  }

  /**
   * Resolves the string resources on the UI thread and passes them to the activity, with a
   * trailing false flag that the activity interprets.
   */
  public static void makeText(final ErgoActivity activity, int title, int buttonLeftText, int buttonRightText, Runnable defaultAction,
                             ErgoOnClickListener onClickListenerLeft, ErgoOnClickListener onClickListenerRight, Long duration) {
    if (activity != null) {
      activity.runOnUiThread(() -> {
        if (activity != null) {
          activity.showCountdownNotification(activity.getString(title), activity.getString(buttonLeftText), activity.getString(buttonRightText),
                  defaultAction, onClickListenerLeft, onClickListenerRight, duration, false);
        }
      });
    }
  }

  /**
   * The current activity is read again inside the runnable because it may change between posting
   * and running; nothing is shown when there is none.
   */
  public static void makeText(String title, String buttonLeftText, String buttonRightText,
                              Runnable defaultAction,
                              ErgoOnClickListener onClickListenerLeft, ErgoOnClickListener onClickListenerRight, Long duration) {
    if (ErgoApplication.getCurrentActivity() != null) {
      ErgoApplication.getCurrentActivity().runOnUiThread(() -> {
        if (ErgoApplication.getCurrentActivity() != null) {
          ErgoApplication.getCurrentActivity().showCountdownNotification(title, buttonLeftText, buttonRightText,
                  defaultAction, onClickListenerLeft, onClickListenerRight, duration);
        }
      });
    }
  }

  /**
   * Only instances that have registered their receiver in onResume() and not yet unregistered it
   * receive this hide.
   */
  public static void hideMessages(Context context) {
    Intent intent = new Intent(ACTION_HIDE_COUNTDOWN_NOTIFICATION);
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
  }

  /**
   * Same as the longer overload with no default action, so a timeout only hides.
   */
  public static void makeText(String title, String buttonLeftText, String buttonRightText, ErgoOnClickListener onClickListenerLeft,
                              ErgoOnClickListener onClickListenerRight, Long duration) {
    makeText(title, buttonLeftText, buttonRightText, null, onClickListenerLeft,
            onClickListenerRight, duration);
  }

  /**
   * Plain show() starts no timers; show(long) adds the progress updater and auto-close. A second
   * call while shown returns early and keeps the earlier beginMillis.
   */
  public void show() {
    try {
      if (isShown) {
        return;// already shown!
      }

      beginMillis = System.currentTimeMillis();

      // notification_layout exists only after the stub is inflated, so the first call inflates it
      // and flushes the buffered content into the new views.
      View notificationLayout = findViewById(R.id.notification_layout);
      if (notificationLayout == null) {
        ViewStub viewStub = findViewById(R.id.countdown_notification_stub);
        notificationLayout = viewStub.inflate();

        applyBufsAndClear(notificationLayout);
      }
      notificationLayout.setVisibility(View.VISIBLE);
      RelativeLayout backgroundLayout = findViewById(R.id.notification_background);
      backgroundLayout.setVisibility(View.VISIBLE);
      Animation anim = AnimationUtils.loadAnimation(this.getContext(), R.anim.fadein);
      backgroundLayout.setAnimation(anim);
      // Tapping the dimmed background closes the notification without running defaultAction.
      backgroundLayout.setOnClickListener(new ErgoOnClickListener("notification_background_button") {
        @Override
        public void onClickEvent(View v) {
          hide();
        }
      });
      anim = AnimationUtils.loadAnimation(this.getContext(), R.anim.slideup);
      notificationLayout.setAnimation(anim);
      // Set last, so an exception in the steps above leaves the notification marked hidden.
      isShown = true;
      Timber.d("showing.");
    } catch (Exception e) {
      Timber.e(e);
      Timber.d("exception %s while showing.", e.getMessage());
    }
  }

  /**
   * Caches the child views in fields, so later setters write to them directly instead of
   * buffering. Each buffer is cleared once applied.
   */
  private void applyBufsAndClear(View notificationLayout) {
    RelativeLayout content = notificationLayout.findViewById(R.id.notification_content);
    text = content.findViewById(R.id.notification_header);
    buttonLeft = findViewById(R.id.cn_button_left);
    buttonRight = findViewById(R.id.cn_button_right);
    progressbar = findViewById(R.id.cn_progress_bar);
    if (textBuf != null) {
      // Titles over 20 characters get 20sp, others 35sp; a 25-character title gets 20sp and a
      // 12-character one gets 35sp.
      if (textBuf.length() > 20) {
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
      } else {
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
      }
      text.setText(textBuf);
      textBuf = null;
    }
    if (buttonLeftOnclickBuf != null) {
      buttonLeft.setOnClickListener(buttonLeftOnclickBuf);
      buttonLeftOnclickBuf = null;
    }
    if (buttonLeftTextBuf != null) {
      buttonLeft.setText(buttonLeftTextBuf);
      buttonLeftTextBuf = null;
    }
    if (buttonRightOnClickBuf != null) {
      buttonRight.setOnClickListener(buttonRightOnClickBuf);
      buttonRightOnClickBuf = null;
    }
    if (buttonRightTextBuf != null) {
      buttonRight.setText(buttonRightTextBuf);
      buttonRightTextBuf = null;
    }
    // A buffered image resource is dropped with an error log because the layout shows no image.
    if (imageViewBuf != null) {
      Timber.e("Image view ist not used by countdown notification");
      imageViewBuf = null;
    }
  }

  /**
   * No-op when not shown. isShown is cleared at once; the view changes are posted to the layout's
   * queue and skipped if show() runs before that runnable.
   */
  public void hide() {
    Timber.d("trying to hide...");
    try {
      if (!isShown) {
        return;
      }
      Timber.d("hiding...");
      RelativeLayout notificationLayout = findViewById(R.id.notification_layout);

      // Cleared before the view work is posted, so progressBarUpdater and autoCloseRunnable stop
      // at once.
      isShown = false;

      notificationLayout.post(new Runnable() {
        @Override
        public void run() {
          try {
            if (isShown) {
              return;
            }
            Animation anim = AnimationUtils.loadAnimation(notificationLayout.getContext(), R.anim.notification_hide);
            notificationLayout.setAnimation(anim);
            notificationLayout.setVisibility(View.GONE);

            RelativeLayout backgroundLayout = findViewById(R.id.notification_background);
            anim = AnimationUtils.loadAnimation(CountdownNotification.this.getContext(), R.anim.fadeout);
            backgroundLayout.setAnimation(anim);
            backgroundLayout.setVisibility(View.GONE);

            Timber.d("hidden.");
          } catch (Exception e) {
            Timber.e(e, "while hiding notification layout");
          }
        }
      });
    } catch (Exception e) {
      Timber.e(e);
      Timber.d("exception %s when trying to hide.", e.getMessage());
    }
  }

  /**
   * Wraps the listener so the notification hides after the caller's handler runs; a null listener
   * still hides. Before the views are looked up, the wrapper is buffered and attached on first
   * show.
   */
  public void setLeftOnClickListener(ErgoOnClickListener onClickListener) {
    if (buttonLeft == null) {
      buttonLeftOnclickBuf = new ErgoOnClickListener("set_left_onclick_listener") {
        @Override
        public void onClickEvent(View v) {
          if (onClickListener != null) {
            onClickListener.onClickEvent(v);
          }
          hide();
        }
      };
      return;
    }
    buttonLeft.setOnClickListener(new ErgoOnClickListener("button_left") {
      @Override
      public void onClickEvent(View v) {
        if (onClickListener != null) {
          onClickListener.onClickEvent(v);
        }
        hide();
      }
    });
  }

  /**
   * Same wrapping and buffering as setLeftOnClickListener, for the right button.
   */
  public void setRightOnClickListener(ErgoOnClickListener onClickListener) {
    if (buttonRight == null) {
      buttonRightOnClickBuf = new ErgoOnClickListener("set_right_click_listener") {
        @Override
        public void onClickEvent(View v) {
          if (onClickListener != null) {
            onClickListener.onClickEvent(v);
          }
          hide();
        }
      };
      return;
    }
    buttonRight.setOnClickListener(new ErgoOnClickListener("button_right") {
      @Override
      public void onClickEvent(View v) {
        if (onClickListener != null) {
          onClickListener.onClickEvent(v);
        }
        hide();
      }
    });

  }

  /**
   * reset() first removes any pending auto-close, so calling again restarts the timeout from this
   * call instead of stacking timeouts.
   */
  public void show(long dur) {
    Timber.d("Showing the duration for %d ms", dur);
    try {
      reset();
      this.duration = dur;
      if (progressbar != null) {
        // The maximum is duration/200, matching the updater's 200 ms ticks: 2500 ms gives 12
        // steps, and durations under 200 ms give 0.
        progressbar.setMax((int) (duration / 200));
      }
      show();
      Handler handler = DefaultExecutorSupplier.getInstance().newBackgroundHandler("countdown-notification");
      handler.post(progressBarUpdater);
      // Posted on this view, so the auto-close runs on the UI thread after the full duration.
      postDelayed(autoCloseRunnable, duration);
    } catch (Exception e) {
      Timber.e(e);
      Timber.e(e, "While showing a countdown notification :");
    }
  }

  /**
   * Returns null until the views have been looked up by the first show().
   */
  public String getText() {
    if(this.text == null){
      return null;
    }
    if(this.text.getText() == null){
      return null;
    }
    return this.text.getText().toString();
  }

  /**
   * Uses the same 20-character size rule as applyBufsAndClear; before the views exist, the text is
   * buffered and the size is chosen when it is applied.
   */
  public void setText(String text) {
    if (this.text != null) {
      if (text != null && text.length() > 20) {
        this.text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
      } else {
        this.text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
      }
      this.text.setText(text);
    } else {
      this.textBuf = text;
    }
  }

  /**
   * The value is only stored, and applyBufsAndClear later drops it with a log.
   */
  public void setDrawableResource(int res) {
    Timber.e("Countdown notification does not support updating the drawable....");
    this.imageViewBuf = res;
  }

  /**
   * Empties the visible texts, removes the button listeners and drops every buffer and the default
   * action; the show broadcast calls it before applying new content.
   */
  public void clear() {
    if (text != null) {
      text.setText("");
    }
    if (buttonLeft != null) {
      buttonLeft.setText("");
      buttonLeft.setOnClickListener(null);
    }
    if (buttonRight != null) {
      buttonRight.setText("");
      buttonRight.setOnClickListener(null);
    }
    defaultAction = null;
    textBuf = null;
    imageViewBuf = null;
    buttonLeftTextBuf = null;
    buttonRightTextBuf = null;
    buttonRightOnClickBuf = null;
    buttonLeftOnclickBuf = null;
  }

  /**
   * Posts another auto-close without removing earlier ones, so whichever delay ends first closes
   * the notification.
   */
  public void setDisplayDuration(final int millis, final Rowing rowingActivity) {
    postDelayed(autoCloseRunnable, millis);
  }

  /**
   * Only cancels the pending auto-close; the progress loop stops through isShown instead.
   */
  public void reset() {
    Timber.d("resetting...");
    removeCallbacks(autoCloseRunnable);
    Timber.d("reset.");
  }

  public void onPause() {
    Context context = getContext();
    if (context == null) {
      return;
    }
    try {
      // Exceptions from unregistering are swallowed, so a pause without a prior resume does not
      // fail.
      LocalBroadcastManager.getInstance(context).unregisterReceiver(mReceiver);
    } catch (Exception e) {
    }
  }

  public void onResume() {
    Context context = getContext();
    if (context == null) {
      return;
    }
    // The filter object persists across resumes, so the hide action is added only once.
    if (!this.mNotificationIntentFilter.hasAction(ACTION_HIDE_COUNTDOWN_NOTIFICATION)) {
      this.mNotificationIntentFilter.addAction(ACTION_HIDE_COUNTDOWN_NOTIFICATION);
    }
    try {
      LocalBroadcastManager.getInstance(context).registerReceiver(mReceiver, mNotificationIntentFilter);
    } catch (Exception e) {
    }
  }

  /**
   * Sets the countdown progress on the UI thread.
   */

  private void setCircularProgress(final int progress) {
    if (ErgoApplication.getCurrentActivity() != null) {
      ErgoApplication.getCurrentActivity().runOnUiThread(() -> {
        progressbar.setProgress(progress);
      });
    }
  }

  public String getButtonLeftText() {
    if(buttonLeft == null){
      return null;
    }
    if(buttonLeft.getText() == null){
      return null;
    }
    return buttonLeft.getText().toString();
  }

  public void setButtonLeftText(String bLText) {
    if(buttonLeft != null){
      buttonLeft.setText(bLText);
    } else{
      this.buttonLeftTextBuf = bLText;
    }
  }

  public String getButtonRightText() {
    if(buttonRight == null){
      return null;
    }
    if(buttonRight.getText() == null){
      return null;
    }
    return buttonRight.getText().toString();
  }

  public void setButtonRightText(String bRText) {
    if(buttonRight != null){
      buttonRight.setText(bRText);
    } else{
      this.buttonRightTextBuf = bRText;
    }
  }

  public long getDuration() {
    return duration;
  }

  /**
   * Returns the notification's own flag, not the View visibility chain that the base method
   * checks.
   */
  @Override
  public boolean isShown() {
    return isShown;
  }

  /**
   * Run only when the timeout fires while shown, not on button or background taps.
   */
  public void setDefaultAction(Runnable defaultAction) {
    this.defaultAction = defaultAction;
  }
}
