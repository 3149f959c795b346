/*
 * Shows an in-layout notification panel that is driven by broadcasts. The static makeText methods
 * send an app-private broadcast carrying the title, text and duration. The receiver, registered in
 * onResume and unregistered in onPause, clears the panel, fills it, shows it and posts
 * autoCloseRunnable to hide it later. The inner layout is a ViewStub that is inflated on the first
 * show. Setters called before that store their values in the buffer fields, which
 * applyAndClearBuffs copies into the views. The isShown flag makes repeated show or hide calls
 * return early.
 */
package de.zalnenia.frontend.custumviews;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.activities.rowing.Rowing;
import de.zalnenia.utils.LocaleHelper;

import timber.log.Timber;

public class Notification extends RelativeLayout {

    /**
     * The same action is used to send in makeText and to filter in the receiver.
     */
    private static final String ACTION_SHOW_NOTIFICATION = "de.zalnenia.notifications.actions.show";

    private static final String EXTRA_TEXT = "text";

    private static final String EXTRA_TITLE = "title";

    /**
     * Defines the extra to send on (e.g. broadcast ) to override the default duration of the notification
     */
    private static final String EXTRA_DURATION = "duration";

    /**
     * Defines the extra to send on (e.g. broadcast ) to override the default image of the notification
     */
    public static final String EXTRA_OVERRIDE_IMAGE = "image_override";
    /**
     * When this extra is present, the receiver shows a connect button that asks the heart rate
     * monitor to connect over "ble" to this value.
     */
    public static final String EXTRA_CONNECT_TO_MAC = "de.zalnenia.hr.notification.connecto.mac";

    /**
     * Display durations in milliseconds, used as postDelayed delays by show(long). makeText falls
     * back to LENGHT_LONG.
     */
    public static final long LENGHT_SHORT = 1000;
    public static final long LENGHT_LONG = 2500;
    public static final long LENGHT_MEDIUM = 20000;
    public static final long LENGHT_EXTRA_LONG = 6500;
    public static final long LENGHT_EXTRA_EXTRA_LONG = 25000;

    /**
     * These views stay null until applyAndClearBuffs looks them up after the stub is inflated,
     * which is why each setter checks them before writing.
     */
    private TextView text;
    private TextView subText;
    private ImageView imageView;
    private Button button;


    /**
     * Overrides View.isShown to report this class's own show/hide flag, not the visibility of the
     * view tree.
     */
    @Override
    public boolean isShown() {
        return isShown;
    }

    private boolean isShown = false;

    /**
     * Checks isShown so a timer that fires after the user has tapped the panel closed does
     * nothing. It is posted by show(long) and setDisplayDuration and removed by reset.
     */
    private final Runnable autoCloseRunnable = () -> {
        if (isShown) {
            hide();
        }
    };

    /**
     * Buffers for values set before the views exist. applyAndClearBuffs applies them and sets them
     * back to null.
     */
    private String textBuf;
    private String subTextBuf;
    private Integer imageViewBuf;
    private View.OnClickListener onClicklistenerBuf;
    private String buttonTextBuf;


    public Notification(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.notification, this, true);
    }

    /**
     * Creates a notification with the given title and text
     *
     * @param context                   the applicaton context
     * @param title                     defines the title of the notification
     * @param text                      defines the text of the notification
     * @param duration                  if null, {@link #LENGHT_LONG} will be used, otherwise this value
     *                                  overrides the default duration
     * @param notificationExtraDataBand an optional intent whose extras will be added also in the extras of the
     *                                  intent which shows the notification.
     */
    public static void makeText(Context context,
                                String title, String text, Long duration, Intent notificationExtraDataBand) {
        Intent intent = null;

        // setPackage limits delivery to this app's own receivers.
        intent = new Intent(ACTION_SHOW_NOTIFICATION);
        intent.setPackage(context.getPackageName());


        intent.putExtra(EXTRA_TITLE, title == null ? "" : title);

        // The band's extras are added after the title but before the text and duration. A "title"
        // extra in the band therefore replaces the title, while "text" and "duration" in it are
        // overwritten by the next puts.
        if (notificationExtraDataBand != null) {
            intent.putExtras(notificationExtraDataBand);
        }


        intent.putExtra(EXTRA_TEXT, text == null ? "" : text);

        // A null duration becomes LENGHT_LONG, which is 2500 ms.
        intent.putExtra(EXTRA_DURATION, duration == null ? LENGHT_LONG : duration);

        Timber.d("Creating new notification with title %s, text %s and required duration of %d ms",
                intent.getStringExtra(EXTRA_TITLE),
                intent.getStringExtra(EXTRA_TEXT), intent.getLongExtra(EXTRA_DURATION, -1));
        //send intent
        context.sendBroadcast(intent);


    }

    public static void makeText(Context context,
                                String title, String text, Long duration) {
        makeText(context, title, text, duration, null);
    }

    /**
     * Both resource ids are resolved through LocaleHelper before the String overload is called.
     */
    public static void makeText(Context context,
                                int titleStringKey, int textKey, Long lengthShort) {
        makeText(context, LocaleHelper.getString(titleStringKey), LocaleHelper.getString(textKey), lengthShort, null);
    }


    /**
     * Exceptions in this method are swallowed, and isShown is set only at the end. A failure
     * part-way through therefore leaves the panel marked as hidden.
     */
    public void show() {
        try {
            if (isShown) {
                return;
            }
            View layout = findViewById(R.id.notification_layout);


            // The inner layout only exists once the stub has been inflated
            if (layout == null) {
                Timber.i("Layout is null --- view stub will be inflated now !!!!");
                ViewStub stub = findViewById(R.id.notification_inner_stub);
                layout = stub.inflate();
                // Buffers are applied only right after inflation. Later setters write straight to
                // the views.
                applyAndClearBuffs(layout);
            }

            if (layout instanceof RelativeLayout) {
                Timber.i("This is a normal layout .....");
            } else {
                Timber.i("Might be a stub !");
            }

            layout.setVisibility(VISIBLE);

            // Tapping the dimmed background hides the panel. A new listener replaces the old one
            // on every show.
            RelativeLayout background = findViewById(R.id.notification_background);
            background.setVisibility(VISIBLE);
            background.setOnClickListener(new ErgoOnClickListener() {
                @Override
                public void onClickEvent(View v) {
                    hide();
                }
            });

            final Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.slideup);

            layout.setAnimation(anim);

            // Restores clickability that hide turned off.
            if (button != null) {
                button.setClickable(true);
            }
            isShown = true;
        } catch (Exception e) {
        }
    }


    /**
     * Gets the references of the UI elements from the inflated XML file and then
     * applies the buffered values to the fields to make sure that the data which has been set before
     * the layout was inflated will be shown properly.
     * <p>
     * All the buffers will be cleared and set to null.
     *
     * @param layout the layout which has been inflated during the previous steps
     */
    private void applyAndClearBuffs(View layout) {
        // The views are looked up from this view and not from the layout argument, which works
        // because the inflated layout is now part of this view's tree.
        text = findViewById(R.id.notification_header);

        subText = findViewById(R.id.notification_text);

        imageView = findViewById(R.id.notification_image);

        button = findViewById(R.id.notificationButton);

        // The buffered text goes through setButtonText, so a null buffer hides the button and
        // removes its listener. That is why the buffered listener is applied afterwards, so it is
        // not cleared.
        setButtonText(buttonTextBuf);

        if (buttonTextBuf != null) {
            buttonTextBuf = null;
        }

        if (onClicklistenerBuf != null) {
            button.setOnClickListener(onClicklistenerBuf);
            onClicklistenerBuf = null;
        }

        if (subTextBuf != null) {
            subText.setText(subTextBuf);
            subTextBuf = null;
        }


        if (textBuf != null) {
            text.setText(textBuf);
            textBuf = null;
        }


        if (imageViewBuf != null) {
            imageView.setImageResource(imageViewBuf);
            imageViewBuf = null;
        }
    }


    /**
     * Does nothing unless the panel is shown. Otherwise it hides the background and the inner
     * layout with GONE and turns off the button.
     */
    public void hide() {
        try {
            if (!isShown) {
                return;
            }
            RelativeLayout myView = findViewById(R.id.notification_layout);

            final Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.notification_hide);

            myView.setAnimation(anim);
            RelativeLayout background = findViewById(R.id.notification_background);
            background.setVisibility(GONE);
            myView.setVisibility(GONE);
            if (button != null) {
                button.setClickable(false);
            }
            isShown = false;
        } catch (Exception e) {
        }
    }

    /**
     * reset removes any pending auto-close first, so an older timer cannot cut this display short.
     * For example, if a 25000 ms notification is showing and a 2500 ms broadcast arrives, the old
     * timer is dropped, show() returns early because isShown is already true, and the new 2500 ms
     * timer is posted.
     */
    public void show(long millis) {

        Timber.d("Showing the duration for %d ms", millis);

        try {
            reset();
            show();
            postDelayed(autoCloseRunnable, millis);
        } catch (Exception e) {
            Timber.e(e, "While showing a notification :");
        }
    }


    /**
     * Writes to the header view when it exists, and otherwise keeps the value in textBuf for the
     * first inflation.
     */
    public void setText(String text) {
        if (this.text != null) {
            this.text.setText(text);
        } else {
            textBuf = text;
        }
    }

    public void setSubText(String text) {
        if (this.subText != null) {
            this.subText.setText(text);
        } else {
            subTextBuf = text;
        }
    }

    public void setDrawableResource(int drawableResource) {
        if (imageView != null) {
            imageView.setImageResource(drawableResource);
        } else {
            imageViewBuf = drawableResource;
        }
    }

    public void setButtonOnClickListener(View.OnClickListener clickListener) {
        if (button != null) {
            button.setOnClickListener(clickListener);
        } else {
            onClicklistenerBuf = clickListener;
        }
    }

    /**
     * Before inflation the text is buffered, even when it is null. After inflation a null text
     * hides the button, removes its listener and empties its label, and a non-null text makes it
     * visible.
     */
    public void setButtonText(String text) {
        if (button == null) {
            buttonTextBuf = text;
            Timber.wtf("The button is null for text %s", text == null ? "null" : text);
            return;
        }


        if (text != null) {
            button.setVisibility(View.VISIBLE);
            button.setText(text);
        } else {
            button.setOnClickListener(null);
            button.setVisibility(GONE);
            button.setText("");
        }
    }

    /**
     * Empties both texts, hides the button and drops every buffer. The image view is not touched,
     * so a drawable set earlier stays until it is replaced.
     */
    public void clear() {
        if (text != null) {
            text.setText("");
        }

        if (subText != null) {
            subText.setText("");
        }

        setButtonText(null);

        textBuf = null;
        subTextBuf = null;
        imageViewBuf = null;
        buttonTextBuf = null;
        onClicklistenerBuf = null;
    }


    /**
     * Posts another auto-close timer after millis. Earlier timers stay queued unless reset is
     * called.
     */
    public void setDisplayDuration(final int millis, final Rowing rowing) {
        postDelayed(autoCloseRunnable, millis);
    }

    public void reset() {
        removeCallbacks(autoCloseRunnable);
    }

    /**
     * Any exception from unregistering, such as when the receiver was never registered, is
     * ignored.
     */
    public void onPause() {
        Context context = this.getContext();

        if (context == null) {
            return;
        }

        try {
            context.unregisterReceiver(mReceiver);
        } catch (Exception ignored) {
        }
    }


    public void onResume() {
        Context context = this.getContext();

        if (context == null) {
            return;
        }
        try {
            // RECEIVER_NOT_EXPORTED means only broadcasts from inside this app reach the receiver.
            ContextCompat.registerReceiver(context, mReceiver, mNotificationIntentFilter,
                    ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
        }
    }

    /**
     * Used to register for notification actions like showing a notification
     */
    private final IntentFilter mNotificationIntentFilter = new IntentFilter(ACTION_SHOW_NOTIFICATION);

    /**
     * Broadcast receiver which parses the information from the broadcast notification intent extras
     * and performs corresponding actions like displaying a notification
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action == null) {
                return;
            }
            Timber.d("Received notification aciton %s", action);
            if (action.equalsIgnoreCase(ACTION_SHOW_NOTIFICATION)) {
                // Clearing first !
                clear();
                String title = intent.getStringExtra(EXTRA_TITLE);
                String text = intent.getStringExtra(EXTRA_TEXT);
                // The extra normally comes from makeText, and LENGHT_LONG is used only when it is
                // absent.
                long duration = intent.getLongExtra(EXTRA_DURATION, LENGHT_LONG);

                final String connectMac = intent.getStringExtra(EXTRA_CONNECT_TO_MAC);
                // The connect button is set up only when a MAC extra is present. Otherwise the
                // earlier clear() leaves the button hidden.
                if (connectMac != null) {
                    Timber.d("ConnectionMac is set to %s !!!!", connectMac);
                    setButtonText(LocaleHelper.getString(R.string.connect));
                    setButtonOnClickListener(new ErgoOnClickListener("hr-connect-by-notification") {
                        @Override
                        public void onClickEvent(View view) {
                            ErgoApplication.getHeartRateMonitor().connect("ble", connectMac);
                            hide();
                        }
                    });

                } else {
                    Timber.e("ConnectionMac is not set!!!");
                }

                setSubText(text);
                setText(title);

                // -1 is the fallback meaning no override, so the current image stays.
                int overrideResId = intent.getIntExtra(EXTRA_OVERRIDE_IMAGE, -1);
                if (overrideResId != -1) {
                    setDrawableResource(overrideResId);
                }


                // show(long) resets the old timer, shows the panel and posts the new one.
                show(duration);
                //duration is handled by show already
            }
        }
    };
}
