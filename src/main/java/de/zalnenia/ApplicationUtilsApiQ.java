/*
 * Reports whether this app currently holds the home-screen role through RoleManager, answering
 * false when the service is absent or its class cannot load.
 */
package de.zalnenia;

import android.app.role.RoleManager;
import android.content.Context;

import timber.log.Timber;

class ApplicationUtilsApiQ {
    static boolean isDefaultHomeApp(Context context) {
        try {
            RoleManager roleManager = context.getSystemService(RoleManager.class);
            if (roleManager != null)
                return roleManager.isRoleHeld(RoleManager.ROLE_HOME);
        } catch (NoClassDefFoundError e) {
            Timber.w(e, "NoClassDefFoundError while checking RoleManager home role");
        }
        return false;
    }

}
