/*
 * Turns the board's reboot flag, read from level-4 hardware samples, into EventBus events.
 * Construction registers an anonymous sample listener, and onDestroy must be called to unregister
 * it. When the flag rises, a starting event is posted and the last desired ICVT seen outside a
 * boot is sent back to the hardware. When the flag falls, a completed event is posted carrying the
 * time since the starting event. On EightPro both flags are forced false, so no event is ever
 * posted.
 */
package de.zalnenia.backend.hardware.watchdogs;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.hardware.HardwareSample;
import de.zalnenia.backend.hardware.config.HardwareConfig;
import de.zalnenia.backend.logging.Crashlytics;
import de.zalnenia.backend.workout.SimpleWorkoutSampleListener;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class BoardWatchdog {
    private boolean flagBooting;
    /**
     * Kept so the completed event can measure the reboot duration from the starting event's
     * timestamp.
     */
    private BoardRebootStartingEvent lastEvent = null;
    private boolean prevBootingFlag;
    private Float prevDesiredICVT;
    private final SimpleWorkoutSampleListener mSampleListener = new SimpleWorkoutSampleListener()
    {


        @Override
        public void onHardwareSampleFreqLvl4(HardwareSample.FreqLvl4 sample) {
            handleSampleV4(sample);
        }

        @Override
        public String getName() {
            return "BoardWatchdog";
        }
    };

    private final EventBus mBus = EventBus.getDefault();

    private BoardWatchdog()
	{
		ErgoApplication.addWorkoutSampleListener(mSampleListener);
	}

	public static BoardWatchdog create() {
		return new BoardWatchdog();
	}

	public void onDestroy() {
		ErgoApplication.removeWorkoutSampleListener(mSampleListener);
	}

	public void handleSampleV4(HardwareSample.FreqLvl4 rawData) {
        if(ErgoApplication.isEightPro())
        {
            // Both flags are false here, so the ICVT below is captured on every EightPro sample.
            prevBootingFlag =flagBooting=false;
        }else {
            prevBootingFlag = flagBooting;
            flagBooting = rawData.boardRebooted;
            // The previous and current flag values give the edge. false then true starts a reboot,
            // true then false completes it, and a flag that stays true fires nothing.
            if (!prevBootingFlag && flagBooting) {
                onBoardReboot();
            } else if (prevBootingFlag && !flagBooting) {
                Timber.d("Boot completed");
                onBoardRebootComplete();
            }
        }
        if (!flagBooting && !prevBootingFlag) //remember the desired ICVT only while the board is not booting
        {
            prevDesiredICVT = rawData.icvtControllerDesiredRatio;
        }
    }

    public boolean isRebooting() {
		return flagBooting;
	}

	private void onBoardReboot()
	{
		lastEvent = new BoardRebootStartingEvent();
		mBus.post(lastEvent);
		if(prevDesiredICVT!=null)
		{
            Crashlytics.log("Settings to prevICVT by BoardReboot");
            ErgoApplication.getHardware().setICVT(prevDesiredICVT, HardwareConfig.sInstance.STEPPER_DEFAULT_RPM);
			// Cleared so the ICVT is sent once per reboot. It is captured again only once two
			// consecutive samples report no boot.
			prevDesiredICVT = null;
		}
	}

	private void onBoardRebootComplete()
	{
		BoardRebootCompletedEvent event = new BoardRebootCompletedEvent(lastEvent);
		mBus.post(event);
		Timber.i("Board reboot took %d ms",event.duration);
	}

	public static class BoardRebootStartingEvent {
		long timestamp = System.currentTimeMillis();
	}

	public static class BoardRebootCompletedEvent {
		long duration;

		public BoardRebootCompletedEvent(BoardRebootStartingEvent event) {
			// A missing starting event gives a duration of 0 instead of failing.
			if (event != null) {
				duration = System.currentTimeMillis() - event.timestamp;

			} else {
				duration = 0;
			}
		}
	}
}
