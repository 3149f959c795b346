/*
 * Routes lifecycle events to UserAuthHelper: ON_START calls startListening and ON_STOP calls
 * stopListening. Other events, and the pass where onAny is true, do nothing.
 */
package de.zalnenia.backend.usermanagement;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class UserAuthHelper_LifecycleAdapter implements GeneratedAdapter {

    final UserAuthHelper mReceiver;

    UserAuthHelper_LifecycleAdapter(UserAuthHelper receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event,
                            boolean onAny, MethodCallsLogger logger) {

        boolean hasLogger = logger != null;

        if (onAny) {
            return;
        }

        if (event == Lifecycle.Event.ON_START) {
            // When a logger is present, each method runs only if the logger approves the call by
            // its name.
            if (!hasLogger || logger.approveCall("startListening", 1)) {
                mReceiver.startListening();
            }
        } else if (event == Lifecycle.Event.ON_STOP) {
            if (!hasLogger || logger.approveCall("stopListening", 1)) {
                mReceiver.stopListening();
            }
        }
    }
}
