/*
 * Device-administration broadcast receiver; both declared methods have empty bodies.
 */
package de.zalnenia.frontend.activities.startmenu;

import android.app.admin.DeviceAdminReceiver;

public class MyAdmin extends DeviceAdminReceiver {
    void OnEnabled(){

    }
    void onDisable(){

    }
}
