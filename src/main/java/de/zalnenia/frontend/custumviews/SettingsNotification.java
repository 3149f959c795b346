/*
 * Shows a banner-style notification view that is driven through local broadcasts. The static
 * makeText and hideMessages methods send intents, and each instance's receiver handles them while
 * it is registered, from onResume until onPause. On a show intent the receiver puts the title,
 * subtext and icon into buffer fields and calls requestShow, which keeps each message on screen
 * for a minimum time by queuing the next one. performShow then cancels the old auto-close,
 * inflates or swaps the inner layout, applies the buffers and action buttons, and schedules a new
 * auto-close. Action buttons come from static slots set before the broadcast, and the next show
 * consumes them.
 */
package de.zalnenia.frontend.custumviews;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.activities.ErgoActivity;
import de.zalnenia.frontend.activities.settings.heartrate.HeartRateConnectionHelpFragment;
import de.zalnenia.utils.LocaleHelper;

import java.lang.ref.WeakReference;

import timber.log.Timber;

public class SettingsNotification extends RelativeLayout {

    private TextView text;
    private TextView subText;
    private ImageView imageView;
    private Button actionButton;
    private Button secondaryActionButton;
    private ImageView closeButton;
    /**
     * Internal visibility flag, set only at the end of a successful show(boolean) and cleared by
     * hide(); the overridden isShown() returns it.
     */
    private boolean isShown = false;
    /**
     * resBuf, textBuf and subTextBuf hold content until applyAndClearBuffs binds it to views; null
     * means nothing is pending for that slot.
     */
    private Integer resBuf;
    private ProgressBar spinner;
    private ObjectAnimator iconRotationAnimator;
    private String textBuf;
    private String subTextBuf;

    /**
     * Durations in milliseconds. requestShow raises any positive duration to at least
     * MIN_VISIBLE_MS, so LENGHT_SHORT (1000) and LENGHT_LONG (1000 * 2.5f = 2500) both end up as
     * 4000 in practice.
     */
    public final static long LENGHT_SHORT = 1000;         //shows a notification for 1 sec
    public final static long LENGHT_LONG = (long) (LENGHT_SHORT * 2.5f); // shows a notification for 2.5 sec
    public final static long LENGHT_EXTRA_LONG = (long) (LENGHT_SHORT * 6.5f);    //shows a notification for 6.5 sec
    public final static long LENGHT_ERROR = LENGHT_SHORT * 15;           //shows a notification for 15 sec
    public final static long LENGHT_EXTRA_EXTRA_LONG = LENGHT_SHORT * 25;            //shows a notification for 25 sec
    public final static long LENGTH_EXTRA_DISMISABLE = LENGHT_SHORT * 4;           //used for dismissable notifications
    // Broadcast keys
    private final static String ACTION_SHOW_NOTIFICATION = "de.zalnenia.settingsnotifications.actions.show";
    /**
     * The hide action is added to the intent filter only in onResume, so a receiver registered
     * with the filter before then would hear only show intents.
     */
    private static final String ACTION_HIDE_NOTIFICATION = "de.zalnenia.settingsnotifications.actions.hide";
    /**
     * Intent extra keys shared by makeText and the receiver; both sides must use the same keys.
     */
    private static final String EXTRA_IMG_RES = "imgres";
    private static final String DISMISABLE = "is_dismisable";
    private static final String EXTRA_DURATION = "duration";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_TEXT = "text";

    // Layout templates (BLE vs Apple Watch)
    private static final int TEMPLATE_BLE = 0;
    /**
     * The receiver picks the Apple Watch inner layout only for the progress_spinner icon; every
     * other icon uses the BLE layout.
     */
    private static final int TEMPLATE_APPLE_WATCH = 1;

    // Minimum time a message stays on screen before the next one replaces it.
    private static final long MIN_VISIBLE_MS = 4000;

    /**
     * State for at most one queued show. A newer request replaces the older one instead of
     * stacking behind it.
     */
    private Runnable pendingShowRunnable;
    private Long pendingDuration;
    private boolean pendingDismissable;

    /**
     * Static action slots are shared by every instance, so whichever instance shows next picks
     * them up.
     */
    private static String sActionLabel;
    private static Runnable sActionRunnable;
    /**
     * Remembers the last non-null primary action so the warning icon's "try again" button can
     * reuse it after the slot itself has been cleared.
     */
    private static Runnable sLastPrimaryActionRunnable;
    private static String sSecondaryActionLabel;
    private static Runnable sSecondaryActionRunnable;

    /**
     * Icon of the latest received message; show(boolean) uses it to decide whether an empty
     * message still gets the connected title.
     */
    private int lastImgRes = R.drawable.icon_info_black;
    private int layoutTemplate = TEMPLATE_BLE;
    /**
     * -1 never equals a template constant, so the first show always inflates an inner layout.
     */
    private int inflatedLayoutTemplate = -1;

    /**
     * Spins the ProgressBar by hand: 18 degrees every 16 ms gives a full turn in 20 ticks, about
     * 320 ms. It reposts itself until spinnerRotationRunning is cleared.
     */
    private final Runnable spinnerTick = new Runnable() {
        @Override
        public void run() {
            if (!spinnerRotationRunning || spinner == null) return;
            try {
                // Rotate a bit more per frame (smooth + readable)
                float deg = (spinner.getRotation() + 18f) % 360f;
                spinner.setRotation(deg);
            } catch (Exception ignore) {
            }
            // The repost happens even if setting the rotation threw; only the flag or a null
            // spinner ends the chain.
            spinner.postDelayed(this, 16);
        }
    };
    private boolean spinnerRotationRunning = false;
    /**
     * Uptime of the last performShow. It starts at 0, so the first request is never queued on time
     * alone.
     */
    private long lastShownUptimeMs = 0;

    //contructor
    public SettingsNotification(Context context, AttributeSet attrs) {
        // Only the outer container is inflated here; show(boolean) adds the inner notification
        // layout lazily.
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.main_settings_notification, this, true);
    }


    public static void makeText(Context context, String title, String text, int imgRes, Long length) {
        makeText(context, title, text, imgRes, length, null, false);
    }

    /**
     * Null title and text become empty strings, imgRes 0 becomes the info icon, and a null length
     * becomes LENGHT_LONG. The srcData extras are merged after the title, so a same-named key in
     * srcData replaces it, while text, image, duration and the dismiss flag are written afterwards
     * and win.
     */
    public static void makeText(Context context, String title, String text, int imgRes, Long length, Intent srcData, Boolean isDismisable) {
        Intent sent = new Intent(ACTION_SHOW_NOTIFICATION);
        sent.putExtra(EXTRA_TITLE, title == null ? "" : title);
        if (srcData != null) sent.putExtras(srcData);
        sent.putExtra(EXTRA_TEXT, text == null ? "" : text);
        sent.putExtra(EXTRA_IMG_RES, imgRes == 0 ? R.drawable.icon_info_black : imgRes);
        sent.putExtra(EXTRA_DURATION, length != null ? length : LENGHT_LONG);
        sent.putExtra(DISMISABLE, isDismisable);


        Timber.d("Creating new notification with title %s, text %s and required duration of %d ms", sent.getStringExtra(EXTRA_TITLE), sent.getStringExtra(EXTRA_TEXT), sent.getLongExtra(EXTRA_DURATION, -1));

        // LocalBroadcastManager returns false when no registered receiver matches, e.g. when no
        // SettingsNotification is currently between onResume and onPause.
        if (LocalBroadcastManager.getInstance(context).sendBroadcast(sent)) {
            Timber.d("Sucessfully scheduled notification");
        } else {
            Timber.w("Failed to schedule notification");
        }
    }

    public static void hideMessages(Context context) {
        Intent sent = new Intent(ACTION_HIDE_NOTIFICATION);
        LocalBroadcastManager.getInstance(context).sendBroadcast(sent);
    }

    /**
     * Both string resources are resolved through LocaleHelper before delegating; a null context
     * drops the message entirely.
     */
    public static void makeText(Context context, int title, int text, int imgRes, Long length, Boolean isDismisable) {
        if (context == null) return;
        makeText(context, LocaleHelper.getString(title), LocaleHelper.getString(text), imgRes, length, isDismisable);
    }

    public static void makeText(Context context, String title, String text, int imgRes, Long length, Boolean isDismisable) {
        makeText(context, title, text, imgRes, length, null, isDismisable);
    }

    /**
     * imgRes 0 selects the default info icon in the main overload.
     */
    public static void makeText(Context context, String title, String text, Long length) {
        makeText(context, title, text, 0, length, null);
    }

    public void show(final boolean isDismisable) {
        Timber.d("Showing notification! ");
        try {
            View notificationLayout = findViewById(R.id.notification_layout);
            // Reinflate when nothing is attached yet or when the receiver switched templates since
            // the last inflation.
            if (notificationLayout == null || inflatedLayoutTemplate != layoutTemplate) {
                // (Re)inflate inner notification layout if template changed
                if (notificationLayout != null) {
                    // Cached view references point into the removed layout, so they are nulled;
                    // applyAndClearBuffs rebinds them from the new one.
                    removeView(notificationLayout);
                    // Clear cached refs
                    text = null;
                    subText = null;
                    actionButton = null;
                    secondaryActionButton = null;
                    imageView = null;
                    spinner = null;
                    closeButton = null;
                }

                final int innerLayoutId = (layoutTemplate == TEMPLATE_APPLE_WATCH)
                        ? R.layout.main_settings_notification_inner_layout_apple_watch
                        : R.layout.main_settings_notification_inner_layout_ble;

                notificationLayout = LayoutInflater.from(getContext()).inflate(innerLayoutId, this, false);
                addView(notificationLayout);
                inflatedLayoutTemplate = layoutTemplate;
            }

            // Buffers are applied before the emptiness check, so the check sees the final title
            // and subtext.
            applyAndClearBuffs(notificationLayout);
            boolean hasTitle = text != null && !TextUtils.isEmpty(String.valueOf(text.getText()).trim());
            boolean hasSubText = subText != null && !TextUtils.isEmpty(String.valueOf(subText.getText()).trim());

            // For an empty message, the check-mark and confirmation icons still get the connected
            // title; any other icon returns early with isShown unchanged and the primary action
            // dropped.
            if (!hasTitle && !hasSubText) {
                // For Apple Watch connected state, always show a primary message.
                if (lastImgRes == R.drawable.confirmation || lastImgRes == R.drawable.check_mark) {
                    if (text != null) {
                        text.setText(getContext().getString(R.string.apple_watch_connected_title));
                    }
                } else {
                    // Never render an empty notification.
                    Timber.w("Skip rendering empty notification layout");
                    if (actionButton != null) actionButton.setVisibility(View.GONE);
                    sActionLabel = null;
                    sActionRunnable = null;
                    return;
                }
            }

            notificationLayout.setVisibility(View.VISIBLE);
            RelativeLayout shadowLayout = findViewById(R.id.notification_background);
            shadowLayout.setVisibility(View.VISIBLE);

            shadowLayout.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fadein));
            // The listener captures this call's isDismisable, so a tap on the background hides
            // only messages shown as dismissable.
            shadowLayout.setOnClickListener(new ErgoOnClickListener() {
                public void onClickEvent(View v) {
                    if (isDismisable)
                        hide();
                }
            });
            notificationLayout.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slideup));

            // Any exception above is swallowed, leaving isShown at its previous value.
            isShown = true;
        } catch (Exception e) {
        }
    }

    private void applyAndClearBuffs(View layout) {
        final RelativeLayout contentLayout;
        // Views are rebound only when the layout has a notification_content child; otherwise the
        // earlier references are kept.
        if ((contentLayout = layout.findViewById(R.id.notification_content)) != null) {
            text = contentLayout.findViewById(R.id.notification_header);
            subText = contentLayout.findViewById(R.id.notification_text);
            actionButton = layout.findViewById(R.id.notification_action_btn);
            secondaryActionButton = layout.findViewById(R.id.notification_secondary_action_btn);
            imageView = layout.findViewById(R.id.notification_image);
            closeButton = layout.findViewById(R.id.notification_close_btn);
            spinner = layout.findViewById(R.id.notification_spinner);
        }
        if (closeButton != null) {
            // The close button always hides, whatever the dismiss flag.
            closeButton.setOnClickListener(v -> hide());
        }
        // The subtext is applied on every show. A null buffer with a bound view sets null text and
        // hides the subtext, so a message without subtext clears the previous one.
        setSubText(subTextBuf);
        if (subTextBuf != null)
            subTextBuf = null;
        if (textBuf != null) {
            // Unlike the subtext, the title is written only when buffered. With no header view
            // bound this throws, and show(boolean)'s catch absorbs it.
            text.setText(textBuf);
            textBuf = null;
        }
        if (resBuf != null) {
            imageView.setImageResource(resBuf);
            // Spinner only when explicitly requested by resource.
            showSpinner(resBuf == R.drawable.progress_spinner);
            // With no buffered icon the spinner is turned off, so only a progress_spinner message
            // shows it.
            resBuf = null;
        } else {
            showSpinner(false);
        }
        applyActionButton();
    }

    /**
     * Consumes the static action slots into the bound buttons. Each button hides the notification
     * first, then runs its action.
     */
    private void applyActionButton() {
        if (actionButton == null) return;
        // The primary slots are cleared in both branches, so a primary action applies to exactly
        // one displayed message.
        if (sActionLabel == null || sActionRunnable == null) {
            actionButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            actionButton.setVisibility(GONE);
            sActionLabel = null;
            sActionRunnable = null;
        } else {
            actionButton.setText(sActionLabel);
            actionButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.link_icon, 0, 0, 0);
            actionButton.setCompoundDrawablePadding(8);
            actionButton.setVisibility(VISIBLE);
            // The runnable is copied into a local so the click listener still has it after the
            // static slot is nulled.
            Runnable action = sActionRunnable;
            actionButton.setOnClickListener(v -> {
                hide();
                action.run();
            });
            sActionLabel = null;
            sActionRunnable = null;
        }

        // Without a secondary button the secondary slots stay set for a later show. If only one of
        // label and runnable is set, both are also left in place.
        if (secondaryActionButton == null) return;
        if (sSecondaryActionLabel == null || sSecondaryActionRunnable == null) {
            secondaryActionButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            secondaryActionButton.setVisibility(GONE);
        } else {
            secondaryActionButton.setText(sSecondaryActionLabel);
            secondaryActionButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.question_in_circle, 0, 0, 0);
            secondaryActionButton.setCompoundDrawablePadding(8);
            secondaryActionButton.setVisibility(VISIBLE);
            Runnable action = sSecondaryActionRunnable;
            secondaryActionButton.setOnClickListener(v -> {
                hide();
                action.run();
            });
            sSecondaryActionLabel = null;
            sSecondaryActionRunnable = null;
        }
    }

    /**
     * Does nothing unless isShown. It neither cancels the auto-close timer nor a queued show.
     */
    public void hide() {
        try {
            if (!isShown) {
                return;
            } else {
                RelativeLayout notificationLayout = findViewById(R.id.notification_layout);
                notificationLayout.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.notification_hide));
                notificationLayout.setVisibility(GONE);
                RelativeLayout shadowLayout = findViewById(R.id.notification_background);
                shadowLayout.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fadeout));
                shadowLayout.setVisibility(GONE);
                isShown = false;
                if (actionButton != null) actionButton.setVisibility(GONE);
                if (secondaryActionButton != null) secondaryActionButton.setVisibility(GONE);
                stopIconRotation();
            }
        } catch (Exception e) {
        }
    }

    public void show(long duration, final boolean isDismisable) {
        requestShow(duration, isDismisable);
    }

    /**
     * Positive durations are raised to MIN_VISIBLE_MS, and zero or negative ones pass through to
     * mean no auto-close. Example: message shown at uptime 10000, next request at 11500, remaining
     * = 4000 - 1500 = 2500, so the new message waits 2500 ms.
     */
    private void requestShow(long duration, final boolean isDismisable) {
        final long now = SystemClock.uptimeMillis();
        // Keep a message visible for a minimum time.
        // If we receive a second message too quickly, enqueue (replace pending) instead of overwriting.
        final long safeDuration = duration <= 0 ? duration : Math.max(duration, MIN_VISIBLE_MS);
        final long remaining = MIN_VISIBLE_MS - (now - lastShownUptimeMs);
        // When nothing is shown, the request is displayed at once regardless of elapsed time.
        if (isShown && remaining > 0) {
            if (pendingShowRunnable != null) {
                removeCallbacks(pendingShowRunnable);
            }
            pendingDuration = safeDuration;
            pendingDismissable = isDismisable;
            // The runnable reads the pending fields when it runs, so the latest request queued
            // before then decides the duration and dismiss flag.
            pendingShowRunnable = () -> {
                Long pd = pendingDuration;
                boolean pdDis = pendingDismissable;
                pendingShowRunnable = null;
                pendingDuration = null;
                performShow(pd != null ? pd : safeDuration, pdDis);
            };
            postDelayed(pendingShowRunnable, remaining);
            return;
        }
        performShow(safeDuration, isDismisable);
    }

    /**
     * reset() first cancels the previous auto-close so an old timer cannot hide the new message
     * early. The timestamp is recorded even when show(boolean) skipped an empty message.
     */
    private void performShow(long duration, final boolean isDismisable) {
        Timber.d("Showing the duration for %d ms", duration);
        try {
            reset();
            show(isDismisable);
            if (duration > 0) {
                postDelayed(autoCloseRunnable, duration);
            }
            lastShownUptimeMs = SystemClock.uptimeMillis();
        } catch (Exception e) {
            Timber.e(e, "While showing a notification :");
        }
    }

    /**
     * Writes through when the header view is bound, even while the notification is hidden;
     * otherwise buffers for the next show.
     */
    public void setText(String text) {
        if (this.text != null) {
            this.text.setText(text);
        } else {
            textBuf = text;
        }
    }

    public void setSubText(String subText) {
        if (this.subText != null) {
            this.subText.setText(subText);
            // A null or blank subtext collapses the view, so an empty line takes no space.
            this.subText.setVisibility((subText == null || subText.trim().isEmpty()) ? GONE : VISIBLE);
        } else {
            subTextBuf = subText;
        }
    }

    /**
     * With a bound image, stops rotation and the spinner and shows the static icon at once; before
     * binding it only buffers the resource.
     */
    public void setDrawableResource(int drawableRes) {
        if (imageView != null) {
            try {
                imageView.clearAnimation();
            } catch (Exception e) {
            }
            // Stop drawable rotation for static icons
            stopIconRotation();
            // Ensure spinner is hidden when setting a static icon
            if (spinner != null) spinner.setVisibility(GONE);
            imageView.setVisibility(VISIBLE);
            imageView.setImageResource(drawableRes);
        } else {
            resBuf = drawableRes;
        }
    }

    /**
     * The spinner and icon are mutually exclusive. INVISIBLE keeps the icon's layout space so the
     * banner does not jump.
     */
    public void showSpinner(boolean show) {
        if (spinner != null) {
            spinner.setVisibility(show ? VISIBLE : GONE);
            if (show) {
                spinner.setIndeterminate(true);
                
                startSpinnerRotation();
            } else {
                stopSpinnerRotation();
            }
        }
        if (imageView != null) {
            // Hide the icon while the spinner is shown
            imageView.setVisibility(show ? INVISIBLE : VISIBLE);
        }
    }

    /**
     * Clear any previously set content.
     */
    public void clear() {
        // Resets shown views and pending buffers alike, so a later show will not bring back old
        // content.
        if (text != null) text.setText("");
        textBuf = null;
        if (subText != null) subText.setText("");
        subTextBuf = null;
        resBuf = null;
        stopIconRotation();
        stopSpinnerRotation();
        showSpinner(false);
        if (actionButton != null) actionButton.setVisibility(View.GONE);
        if (secondaryActionButton != null) secondaryActionButton.setVisibility(View.GONE);
    }

    /**
     * Rotates the icon itself with an animator: one full linear turn every 900 ms, repeating
     * forever.
     */
    private void startIconRotation() {
        if (imageView == null) return;
        // Always stop old animator to avoid stacking
        stopIconRotation();

        // Smooth, continuous rotation (not button-like)
        iconRotationAnimator = ObjectAnimator.ofFloat(imageView, View.ROTATION, 0f, 360f);
        iconRotationAnimator.setDuration(900);
        iconRotationAnimator.setInterpolator(new LinearInterpolator());
        iconRotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        iconRotationAnimator.start();
    }

    /**
     * Cancels the animator and puts the icon back at 0 degrees so a static icon is not left
     * tilted.
     */
    private void stopIconRotation() {
        try {
            if (iconRotationAnimator != null) {
                iconRotationAnimator.cancel();
                iconRotationAnimator = null;
            }
        } catch (Exception ignore) {
        }
        if (imageView != null) {
            try {
                imageView.setRotation(0f); // reset
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Stopping first ensures only one spinnerTick chain is posted at a time.
     */
    private void startSpinnerRotation() {
        if (spinner == null) return;
        stopSpinnerRotation();
        spinnerRotationRunning = true;
        spinner.post(spinnerTick);
    }

    private void stopSpinnerRotation() {
        spinnerRotationRunning = false;
        if (spinner != null) {
            try {
                spinner.removeCallbacks(spinnerTick);
                spinner.setRotation(0f);
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Cancels only the auto-close; a queued show is left in place.
     */
    public void reset() {
        removeCallbacks(autoCloseRunnable);
    }

    /**
     * The posted close callback holds the view only weakly; if the view has been collected, the
     * callback does nothing.
     */
    private final Runnable autoCloseRunnable = new AutoCloseRunner(this);

    private static final class AutoCloseRunner implements java.lang.Runnable {
        private final WeakReference<SettingsNotification> mRef;

        private AutoCloseRunner(SettingsNotification ref) {
            mRef = new WeakReference<>(ref);
        }

        @Override
        public void run() {
            if (mRef.get() == null) return;
            // Hides only if still shown, so a close that fires after a manual hide is a no-op.
            if (mRef.get().isShown) {
                mRef.get().hide();
            }
        }
    }

    private final IntentFilter mNotificationIntentFilter = new IntentFilter(
            ACTION_SHOW_NOTIFICATION);

    /**
     * Handles both the show and the hide actions; intents without an action are logged and
     * ignored.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                Timber.d("Received notification action %s", action);
                return;
            } else {
                Timber.d("Received notification action %s", action);
            }
            if (action.equalsIgnoreCase(ACTION_SHOW_NOTIFICATION)) {
                String title = intent.getStringExtra(EXTRA_TITLE);
                String subText = intent.getStringExtra(EXTRA_TEXT);
                int imageRes = intent.getIntExtra(EXTRA_IMG_RES, R.drawable.icon_info_black);
                long duration = intent.getLongExtra(EXTRA_DURATION, LENGHT_LONG);
                boolean isDismisable = intent.getBooleanExtra(DISMISABLE, false);

                title = title == null ? null : title.trim();
                subText = subText == null ? null : subText.trim();

                // Drop empty messages.
                if (TextUtils.isEmpty(title) && TextUtils.isEmpty(subText)) {
                    Timber.w("Skipping empty SettingsNotification payload");
                    sActionLabel = null;
                    sActionRunnable = null;
                    sSecondaryActionLabel = null;
                    sSecondaryActionRunnable = null;
                    return;
                }

                // A lone text becomes the title.
                if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(subText)) {
                    title = subText;
                    subText = "";
                }
                title = title == null ? "" : title;
                subText = subText == null ? "" : subText;

                // A warning message always gets a "try again" primary button, overriding any label
                // set via setAction; it runs the last primary action or a no-op. Help is added
                // only if no secondary runnable is already set.
                if (imageRes == R.drawable.warning_icon) {
                    sActionLabel = LocaleHelper.getString(R.string.hrm_bar_try_again);
                    sActionRunnable = sLastPrimaryActionRunnable != null ? sLastPrimaryActionRunnable : () -> {
                    };
                    if (sSecondaryActionRunnable == null) {
                        sSecondaryActionLabel = LocaleHelper.getString(R.string.hrm_bar_help);
                        sSecondaryActionRunnable = () -> openHrmHelpScreen();
                    }
                }
                lastImgRes = imageRes;
                layoutTemplate = (imageRes == R.drawable.progress_spinner) ? TEMPLATE_APPLE_WATCH : TEMPLATE_BLE;
                // Content goes into the buffers rather than through setText, so a message still
                // within its minimum time stays unchanged until the queued performShow applies the
                // new one.
                textBuf = title;
                subTextBuf = subText;
                resBuf = imageRes;
                requestShow(duration, isDismisable);
            } else if (action.equalsIgnoreCase(ACTION_HIDE_NOTIFICATION)) {
                Timber.d("Received notification action %s", action);
                // A hide request also drops any queued show, so it cannot reappear after being
                // hidden.
                if (pendingShowRunnable != null) {
                    removeCallbacks(pendingShowRunnable);
                    pendingShowRunnable = null;
                    pendingDuration = null;
                }
                hide();
            }
        }
    };

    /**
     * Opens the heart-rate help dialog on the current activity; the tag lookup keeps a second copy
     * from opening while one is already showing.
     */
    private static void openHrmHelpScreen() {
        try {
            ErgoActivity activity = ErgoApplication.getCurrentActivity();
            if (activity == null || activity.isFinishing()) return;
            FragmentManager fm = activity.getSupportFragmentManager();
            if (fm.findFragmentByTag("hrm_help_dialog") != null) return;
            new HeartRateConnectionHelpFragment()
                    .show(fm, "hrm_help_dialog");
        } catch (Exception e) {
            Timber.w(e, "Failed to open HRM help screen");
        }
    }

    /**
     * Counterpart of onResume; after this call, broadcasts no longer reach this view.
     */
    public void onPause() {
        Context context = getContext();
        if (context == null) return;
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mReceiver);
        } catch (Exception e) {
            // Ignore if receiver was not registered
        }
    }

    /**
     * Must be called for the view to receive any broadcasts.
     */
    public void onResume() {
        Context context = getContext();
        if (context == null) return;
        if (!mNotificationIntentFilter.hasAction(ACTION_HIDE_NOTIFICATION))
            mNotificationIntentFilter.addAction(ACTION_HIDE_NOTIFICATION);

        try {
            LocalBroadcastManager.getInstance(context).registerReceiver(mReceiver, mNotificationIntentFilter);
        } catch (Exception e) {
            // Ignore if receiver registration fails
        }
    }

    /**
     * Must be called before the matching makeText, because the slots are read at the next show. A
     * null runnable clears the slot but keeps the remembered last primary action.
     */
    public static void setAction(String label, Runnable runnable) {
        sActionLabel = label;
        sActionRunnable = runnable;
        if (runnable != null) {
            sLastPrimaryActionRunnable = runnable;
        }
    }

    /**
     * Consumed at the next show that has a secondary button, like the primary slots.
     */
    public static void setSecondaryAction(String label, Runnable runnable) {
        sSecondaryActionLabel = label;
        sSecondaryActionRunnable = runnable;
    }

    /**
     * Returns the internal flag instead of the View's own visibility check, so the result ignores
     * ancestor visibility.
     */
    @Override
    public boolean isShown() {
        return isShown;
    }


}
