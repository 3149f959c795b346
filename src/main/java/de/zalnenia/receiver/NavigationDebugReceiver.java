/*
 * Routes two debug actions to the app's current activity: one starts a row from the start menu and
 * the other leaves the rowing screen. Each path yields a status string, which is logged and, for
 * ordered broadcasts, returned to the sender.
 */
package de.zalnenia.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.zalnenia.ErgoApplication;
import de.zalnenia.frontend.activities.ErgoActivity;
import de.zalnenia.frontend.activities.rowing.Rowing;
import de.zalnenia.frontend.activities.startmenu.StartMenu;

import timber.log.Timber;

/**
 * Debug receiver that opens or leaves the rowing screen on broadcast. For ordered broadcasts the
 * outcome is returned as result data.
 */
public class NavigationDebugReceiver extends BroadcastReceiver {

    public static final String ACTION_OPEN_ROWING  = "de.zalnenia.debug.OPEN_ROWING";
    public static final String ACTION_LEAVE_ROWING = "de.zalnenia.debug.LEAVE_ROWING";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) return;

        ErgoActivity current = ErgoApplication.getCurrentActivity();
        // Only used in log and result text, so a missing activity shows up as "null".
        String simpleName = current == null ? "null" : current.getClass().getSimpleName();
        String result;

        switch (intent.getAction()) {
            case ACTION_OPEN_ROWING:
                result = triggerOpenRowing(current, simpleName);
                break;
            case ACTION_LEAVE_ROWING:
                result = triggerLeaveRowing(current, simpleName);
                break;
            default:
                // Other actions return without logging or setting any result.
                return;
        }

        Timber.i("[NavDebug] %s -> %s", intent.getAction(), result);
        // Result code and data are set only for ordered broadcasts, where a sender can read them
        // back.
        if (isOrderedBroadcast()) {
            setResultCode(Activity.RESULT_FIRST_USER);
            setResultData(result);
        }
    }

    private static String triggerOpenRowing(Activity current, String currentName) {
        // instanceof is false for null as well, so having no current activity yields the IGNORED
        // message.
        if (!(current instanceof StartMenu)) {
            return "IGNORED: not in StartMenu (current=" + currentName + ")";
        }
        StartMenu menu = (StartMenu) current;
        // startRow is posted to the UI thread, so OK means the start was queued, not that rowing
        // has begun.
        menu.runOnUiThread(() -> menu.startRow(null));
        return "OK: startRow triggered";
    }

    private static String triggerLeaveRowing(Activity current, String currentName) {
        if (!(current instanceof Rowing)) {
            return "IGNORED: not in Rowing (current=" + currentName + ")";
        }
        ((Rowing) current).debugTriggerLeave();
        return "OK: leave-rowing triggered";
    }
}
