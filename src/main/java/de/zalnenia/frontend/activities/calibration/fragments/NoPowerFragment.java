/*
 * Shows the power-off screen of the initialization flow: an arrow and instruction text for the
 * detected device, plus a standby bubble that powers the device down. While the fragment is
 * resumed, a runnable on mTaskHandler polls the power state every 200 ms. Once power is present,
 * it reports the NoPower step as complete and stops polling. After about ten minutes without
 * power, it shows a countdown notification offering to shut down. Power-saving settings are
 * restored when power returns and when the fragment detaches.
 */
package de.zalnenia.frontend.activities.calibration.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.logging.EventLogger;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.activities.ErgoActivity;
import de.zalnenia.frontend.activities.calibration.InitState;
import de.zalnenia.frontend.custumviews.Bubble;
import de.zalnenia.frontend.custumviews.CountdownNotification;
import de.zalnenia.frontend.custumviews.MultiLineBubbleTable;

import java.lang.ref.WeakReference;

import timber.log.Timber;

@SuppressWarnings("WeakerAccess")
public class NoPowerFragment extends StartFragment {
    private ImageView arrowEight, arrowEightPro;
    private TextView instructionsEight, instructionsEightPro;
    /**
     * Created in onCreate rather than with the view. It holds only a weak reference to the
     * fragment, so a queued post does not keep a destroyed fragment reachable.
     */
    private Runnable checkPowerConnectionRunnable;

    private ImageView arrowEightAndroid9;
    private TextView instructionsEightAndroid9;

	/**
	 * Set in onViewCreated, so it is null until then.
	 */
	private CountdownNotification mNotification;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkPowerConnectionRunnable = new CheckPowerConnectionRunnable(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View v = inflater.inflate(R.layout.fragment_no_power, container, false);

		final MultiLineBubbleTable bubbleTable = (MultiLineBubbleTable)v.findViewById(R.id.bubbleHolder);

		TextView tv = (TextView)v.findViewById(R.id.tvShutdownTitle);
		TextView tv1 = (TextView)v.findViewById(R.id.tvShutdownAction);

		arrowEight = (ImageView)v.findViewById(R.id.shutdownArrow_eight);
		arrowEightPro = (ImageView)v.findViewById(R.id.shutdownArrow_eightpro);
		instructionsEight = (TextView)v.findViewById(R.id.shutdowntext_eight);
		instructionsEightPro = (TextView)v.findViewById(R.id.shutdowntext_eightpro);

        arrowEightAndroid9 = (ImageView)v.findViewById(R.id.shutdownArrow_eight_android9);
        instructionsEightAndroid9 = (TextView)v.findViewById(R.id.shutdowntext_eight_android9);

		// Must come after all six views above are found, because showArrow sets the visibility of
		// each one.
		showArrow();

		// getActivity() must be non-null here, so the fragment has to be attached when its view is
		// created.
		final Bubble shutdownBubble = new Bubble(getActivity().getApplicationContext(), "", R.drawable.icon_standby);

		shutdownBubble.setOnClickListener(new ErgoOnClickListener("shutdown-bubble") {
			public void onClickEvent(View v) {
				shutdownNow(NoPowerFragment.this);
			}
		});
		bubbleTable.addBubble(shutdownBubble);

		return v;
	}

	@Override
	public void onDetach() {
		// Set back to original settings
		ErgoApplication.restorePowerSavingMode();
		super.onDetach();
	}

	/**
	 * At most one arrow-and-text pair stays visible: the pro pair, the eight pair on Android 9, or
	 * the plain eight pair. Any other model hides all six views.
	 */
	private void showArrow() {
		if(ErgoApplication.isEightPro()) {
			arrowEight.setVisibility(View.GONE);
			arrowEightAndroid9.setVisibility(View.GONE);
			instructionsEight.setVisibility(View.GONE);
			instructionsEightAndroid9.setVisibility(View.GONE);
			arrowEightPro.setVisibility(View.VISIBLE);
			instructionsEightPro.setVisibility(View.VISIBLE);
		} else if(ErgoApplication.isEight()) {
			if(ErgoApplication.isAndroid9()) {
				arrowEightAndroid9.setVisibility(View.VISIBLE);
				instructionsEightAndroid9.setVisibility(View.VISIBLE);
				arrowEightPro.setVisibility(View.GONE);
				arrowEight.setVisibility(View.GONE);
				instructionsEight.setVisibility(View.GONE);
				instructionsEightPro.setVisibility(View.GONE);
			} else {
				arrowEight.setVisibility(View.VISIBLE);
				instructionsEight.setVisibility(View.VISIBLE);
				arrowEightPro.setVisibility(View.GONE);
				instructionsEightPro.setVisibility(View.GONE);
				instructionsEightAndroid9.setVisibility(View.GONE);
				arrowEightAndroid9.setVisibility(View.GONE);
			}
		} else {
			arrowEightAndroid9.setVisibility(View.GONE);
			instructionsEightAndroid9.setVisibility(View.GONE);
			arrowEight.setVisibility(View.GONE);
			instructionsEight.setVisibility(View.GONE);
			arrowEightPro.setVisibility(View.GONE);
			instructionsEightPro.setVisibility(View.GONE);
		}
	}

	private void hideArrow() {
		arrowEight.setVisibility(View.GONE);
		arrowEightPro.setVisibility(View.GONE);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mNotification = (CountdownNotification)view.findViewById(R.id.countdown_notification);
	}

	@Override
	public void onResume() {
		super.onResume();
		EventLogger.setCurrentScreen(getActivity(), "NoPower Fragment", null);
		EventLogger.logView(getActivity(), getClass().getSimpleName());
		// Polling starts 200 ms after each resume, and the runnable then reposts itself while
		// power stays missing.
		mTaskHandler.postDelayed(checkPowerConnectionRunnable, 200);
	}

    @SuppressWarnings("WeakerAccess")
    protected static void shutdownNow(final NoPowerFragment frag) {
        // On Android 9 no power-off intent is sent, and power-save mode is enabled instead.
        if (ErgoApplication.isAndroid9()){
            ErgoApplication.enablePowerSaveMode();
        } else {
            try {
                // Ask the updater app to power off the device
                Intent intent = frag.getActivity().getPackageManager().getLaunchIntentForPackage("tools.augletics.ergoupdater");
                // getLaunchIntentForPackage returns null when the package is not installed. This
                // putExtra call then throws, and the catch logs instead of shutting down.
                intent.putExtra("tools.ergoupdater.shell", true);
                String[] cmds = new String[]{"reboot -p"};
                intent.putExtra("tools.ergoupdater.commands", cmds);
                ErgoApplication.unlockDevice();
                frag.startActivity(intent);
            } catch (Exception e) {
                Timber.wtf("Can't shutdown");
            }
        }
    }

    private static class CheckPowerConnectionRunnable implements Runnable {
        /**
         * doNotRun is set by the notification's deny button and stops both the reposting and the
         * countdown's own shutdown. shownOnce keeps the notification from appearing more than once
         * per stretch without power.
         */
        private boolean doNotRun = false, shownOnce;
        private final WeakReference<NoPowerFragment> ref;
        /**
         * Counts consecutive runs without power and is reset to zero when power returns.
         */
        private int timeCounter;
        /**
         * Counts runs after the notification was shown, used only to throttle the warning log.
         */
        private int logCounter;


        CheckPowerConnectionRunnable(NoPowerFragment f) {
            ref = new WeakReference<>(f);
            timeCounter = 0;
            doNotRun = false;
            shownOnce = false;
        }

        @Override
        public void run() {
            final NoPowerFragment frag = ref.get();
            // Once the fragment has been collected, the runnable ends without reposting.
            if(frag == null) {
                return;
            }

            // Returning here also stops polling until the next onResume posts the runnable again.
            if(!ErgoApplication.isAutoShutdownEnabled()) {
                Timber.i("Autoshutdown is disabled. Stopping Power guard which would show a notification ");
                return;
            }

            // With power present the step completes and the runnable is not reposted, so polling
            // ends here.
            if(ErgoApplication.isPowerConnected()) {
                frag.mCallback.onStepCompletion(true, InitState.NoPower);
                // Set back to original settings
                ErgoApplication.restorePowerSavingMode();
                // Reset
                shownOnce = false;
                // Reset
                timeCounter = 0;
            } else {
                // More than 3000 runs, at least 200 ms apart, take over 600 seconds, the same
                // value as AUTO_SHUTDOWN_NOTIFICATION_TIMER_SECONDS.
                if(++timeCounter > 3000) { // if power is missing for this amount of time
                    if(shownOnce) {
                        // Logs on the first ten runs, then only when logCounter is a multiple of
                        // 1000, such as 1000 or 2000.
                        if(logCounter < 10) {
                            Timber.w("Power auto shutdown is already shown");
                        } else if(logCounter % 1000 == 0) {
                            Timber.w("Power auto shutdown is already shown");
                        }
                        ++logCounter;
                        try {
                            // The sleep blocks the mTaskHandler thread, so after the notification
                            // the runs come roughly 2.2 s apart instead of 200 ms.
                            Thread.sleep(2000L);
                        } catch (InterruptedException e) {
                            Timber.e(e);
                        }
                    } else {
                        // shutmsg2 keeps its default when a lookup throws before it is assigned,
                        // because the catch resets only the other two texts.
                        String shutmsg, shutmsg1, shutmsg2 = "Abort";
                        try {
                            // getString throws when the fragment is no longer attached to a
                            // context, which sends control to the fallback texts.
                            if (ErgoApplication.isAndroid9()){
                                shutmsg = frag.getString(R.string.option_auto_shutdown_android9);
                                shutmsg1 = frag.getString(R.string.option_auto_shutdown_now_android9);
                                shutmsg2 = frag.getString(R.string.option_auto_shutdown_deny_android9);
                            } else {
                                shutmsg = frag.getString(R.string.option_auto_shutdown);
                                shutmsg1 = frag.getString(R.string.option_auto_shutdown_now);
                                shutmsg2 = frag.getString(R.string.option_auto_shutdown_deny);
                            }
                        } catch(Exception e) {
                            // Fall back to default texts
                            shutmsg = "Shutdown ?";
                            shutmsg1 = "Shutdown now !";
                        }
                        // Set before the notification is built, so later runs in the same stretch
                        // without power only log and sleep.
                        shownOnce = true;

                        // A screen that is off is woken through the hosting ErgoActivity before
                        // the notification appears. Any other host type is left as it is.
                        if(!ErgoApplication.getInstance().isScreenOn()) {
                            Timber.i("Screen is off !");
                            FragmentActivity f = frag.getActivity();
                            if(f instanceof ErgoActivity) {
                                ((ErgoActivity) f).wakeUp("Shutdown notification");
                            }
                        }
                        CountdownNotification.makeText(
                                shutmsg, shutmsg1, shutmsg2,
                                () -> {
                                    // Does nothing after the deny button was pressed. It reads the
                                    // weak reference again, so a collected fragment is skipped.
                                    if(doNotRun)
                                        return;
                                    if(ref.get() != null)
                                        shutdownNow(ref.get());
                                },
                                new ErgoOnClickListener() {
                                    @Override
                                    public void onClickEvent(View view) {
                                        if(ref.get() != null)
                                            shutdownNow(ref.get());
                                    }
                                },
                                new ErgoOnClickListener() {
                                    @Override
                                    public void onClickEvent(View view) {
                                        // Stops the reposting and clears every callback and
                                        // message queued on mUIHandler.
                                        doNotRun = true;
                                        frag.mUIHandler.removeCallbacksAndMessages(null);
                                    }
                                },
                                30000L
                        );
                    }
                }
                // Reposting continues while power is missing, unless the notification was denied.
                if (!doNotRun) {
                    frag.mTaskHandler.postDelayed(this, 200);
                }
            }
        }
    }
    public static final int AUTO_SHUTDOWN_NOTIFICATION_TIMER_SECONDS = 10 * 60;


    public CountdownNotification getCountdownNotification() {
		return mNotification;
    }
}
