/*
 * Routes lifecycle events to MapServer: ON_RESUME calls onResume and ON_PAUSE calls onPause, while
 * the onAny pass and every other event do nothing.
 */
package de.zalnenia.frontend.activities.rowing.map.server;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class MapServer_LifecycleAdapter implements GeneratedAdapter {
    final MapServer mReceiver;

    MapServer_LifecycleAdapter(MapServer receiver) {
        mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_RESUME) {
            // When a MethodCallsLogger is supplied it must approve the call, so the same method is
            // not run twice for one event.
            if (!(hasLogger) || logger.approveCall("onResume", 1)) {
                this.mReceiver.onResume();
            }
        } else if (event == Lifecycle.Event.ON_PAUSE) {
            if (!(hasLogger) || logger.approveCall("onPause", 1)) {
                this.mReceiver.onPause();
            }
        }
    }
}
