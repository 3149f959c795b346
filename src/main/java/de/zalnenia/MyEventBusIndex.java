/*
 * Gives EventBus a prebuilt table of subscriber methods so these classes can be registered without
 * scanning them for annotations. A static block fills one map, keyed by subscriber class, through
 * putIndex when this class is first loaded; after that the map is only read. EventBus calls
 * getSubscriberInfo with the class being registered and gets back method names, event types,
 * delivery threads, priorities and sticky flags. Each entry must match a real method of its class
 * by name and event parameter type, since the library resolves the method from that pair.
 */
package de.zalnenia;

import de.zalnenia.backend.hardware.HardwareSample;
import de.zalnenia.backend.hardware.config.MessageDown;
import de.zalnenia.backend.hardware.heartrate.events.HrAvailableDevicesChangedEvent;
import de.zalnenia.backend.hardware.heartrate.events.HrBatteryEvent;
import de.zalnenia.backend.hardware.heartrate.events.HrSourceConflictEvent;
import de.zalnenia.backend.hardware.heartrate.events.HrStateEvent;
import de.zalnenia.backend.hardware.heartrate.events.HrValueEvent;
import de.zalnenia.backend.hardware.messages.MotorRangeCompletedEvent;
import de.zalnenia.backend.hardware.watchdogs.BoardWatchdog;
import de.zalnenia.displayManagement.screenState.ScreenStateEvent;
import de.zalnenia.model.PreferenceChangeEvent;
import de.zalnenia.utils.OnTargetResistanceChangedEvent;
import de.zalnenia.utils.UsbErrorEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

public class MyEventBusIndex implements SubscriberInfoIndex {
    /**
     * Written only by putIndex during the static block, so its twenty entries are fixed once the
     * class has loaded.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // In SimpleSubscriberInfo, true makes EventBus also look up infos for superclasses. The
        // five-argument SubscriberMethodInfo means priority 0 and sticky true: on registration the
        // most recent sticky HrStateEvent is handed straight to onHrStateEvent on the main thread,
        // so a screen opened after a state change still sees the current state.
        putIndex(new SimpleSubscriberInfo(de.zalnenia.frontend.activities.rowing.HeartRateCharts.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onHrStateEvent", HrStateEvent.class, ThreadMode.MAIN, 0, true),
        }));

        // The three-argument form means priority 0 and not sticky, so only events posted after
        // registration arrive; BACKGROUND runs the handler on the posting thread unless that is
        // the main thread, otherwise on an EventBus background thread.
        putIndex(new SimpleSubscriberInfo(de.zalnenia.backend.network.FirebaseConnectivityManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onScreenStateChanged", ScreenStateEvent.class, ThreadMode.BACKGROUND),
        }));

        putIndex(new SimpleSubscriberInfo(de.zalnenia.frontend.activities.settings.heartrate.HeartRateMonitorSettings.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onHrStateEvent", HrStateEvent.class, ThreadMode.MAIN, 0, true),
        }));

        // The same PowerStateChangeEvent reaches this class on a background thread and
        // ErgoActivity on the main thread; each entry's thread mode applies only to its own
        // method.
        putIndex(new SimpleSubscriberInfo(de.zalnenia.frontend.fragments.DebugOverlayFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onPowerDataReceived", ErgoBroadcastReceiver.PowerStateChangeEvent.class, ThreadMode.BACKGROUND),
        }));

        putIndex(new SimpleSubscriberInfo(de.zalnenia.backend.hardware.heartrate.HrConflictHost.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onHrSourceConflict", HrSourceConflictEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(de.zalnenia.frontend.activities.settings.MotorEncoderFragmentThree.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onFullRangeDataAvailable", MotorRangeCompletedEvent.class, ThreadMode.BACKGROUND),
        }));

        // A class with several handlers lists one SubscriberMethodInfo per method; each name and
        // event type pair must match a declared method, or registration fails when EventBus tries
        // to resolve it.
        putIndex(new SimpleSubscriberInfo(de.zalnenia.frontend.activities.settings.MotorEncoderFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMotorRuntimeData", HardwareSample.MotorRuntimeData.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onMotorTestCompleted", MotorRangeCompletedEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onMotorTestResult", HardwareSample.MotorTestResult.class, ThreadMode.BACKGROUND),
        }));

        putIndex(new SimpleSubscriberInfo(de.zalnenia.frontend.activities.rowing.RowingDataHandler.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onBoardRebootStartEvent", BoardWatchdog.BoardRebootStartingEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onRebootCompleted", BoardWatchdog.BoardRebootCompletedEvent.class, ThreadMode.BACKGROUND),
        }));

        putIndex(new SimpleSubscriberInfo(de.zalnenia.frontend.activities.settings.heartrate.HeartRateMonitorScanFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onHrStateEvent", HrStateEvent.class, ThreadMode.MAIN, 0, true),
        }));

        putIndex(new SimpleSubscriberInfo(de.zalnenia.frontend.activities.settings.SensorAnalyzerFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onTMAGMessage", HardwareSample.TMAGData.class, ThreadMode.BACKGROUND),
        }));

        putIndex(new SimpleSubscriberInfo(de.zalnenia.frontend.activities.settings.MotorEncoderFragmentFour.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMotorReturnTimeData", HardwareSample.MotorERuntimeData.class, ThreadMode.BACKGROUND),
        }));

        putIndex(new SimpleSubscriberInfo(de.zalnenia.backend.hardware.heartrate.HeartRateMonitor.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onScreenStateEvent", ScreenStateEvent.class, ThreadMode.BACKGROUND),
        }));

        putIndex(new SimpleSubscriberInfo(de.zalnenia.frontend.activities.rowing.map.core.MapPreferences.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSharedPreferenceChanged", PreferenceChangeEvent.class, ThreadMode.MAIN),
        }));

        // All three handlers are sticky, so registering this fragment replays the last sticky
        // value, battery and state events, each to its own method.
        putIndex(new SimpleSubscriberInfo(de.zalnenia.frontend.activities.settings.heartrate.HeartRateMonitorConnectedFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onHrValueEvent", HrValueEvent.class, ThreadMode.MAIN, 0, true),
            new SubscriberMethodInfo("onHrBatteryEvent", HrBatteryEvent.class, ThreadMode.MAIN, 0, true),
            new SubscriberMethodInfo("onHrStateEvent", HrStateEvent.class, ThreadMode.MAIN, 0, true),
        }));

        putIndex(new SimpleSubscriberInfo(de.zalnenia.frontend.fragments.UiThreadMonitor.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onScreenState", ScreenStateEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(de.zalnenia.frontend.activities.startmenu.StartMenu.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onHrValueEvent", HrValueEvent.class, ThreadMode.MAIN, 0, true),
            new SubscriberMethodInfo("onHrStateEvent", HrStateEvent.class, ThreadMode.MAIN, 0, true),
        }));

        putIndex(new SimpleSubscriberInfo(de.zalnenia.frontend.activities.ErgoActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onPowerDataReceived", ErgoBroadcastReceiver.PowerStateChangeEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(de.zalnenia.ErgoApplication.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onPingSend", MessageDown.PingEvent.class, ThreadMode.MAIN),
        }));

        // Only onHrStateEvent is sticky here; the resistance and USB error handlers see just
        // events posted while Rowing is registered.
        putIndex(new SimpleSubscriberInfo(de.zalnenia.frontend.activities.rowing.Rowing.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("resistanceChangeShowProgressBar", OnTargetResistanceChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("usbErrorMessageHandling", UsbErrorEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onHrStateEvent", HrStateEvent.class, ThreadMode.MAIN, 0, true),
        }));

        putIndex(new SimpleSubscriberInfo(de.zalnenia.services.EntertainmentForegroundService.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onHrAvailableDevicesChanged", HrAvailableDevicesChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onHrStateEvent", HrStateEvent.class, ThreadMode.MAIN, 0, true),
        }));

    }

    /**
     * A second call with the same class replaces the earlier entry and drops its methods, so each
     * class must be indexed in one call listing all its handlers.
     */
    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Matches the exact class only.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            // Null tells EventBus this class has no entry in the index, so its methods must be
            // found another way.
            return null;
        }
    }
}
