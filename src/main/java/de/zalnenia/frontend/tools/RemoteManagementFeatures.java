/*
 * Lets a Firebase Realtime Database drive this device remotely: under a node named by the ergo ID
 * it watches three children, one that opens a system settings screen, one that shows the debug
 * overlay and one that wakes the device. onResume attaches a listener for each feature enabled in
 * ExperimentalFeatureStorage and onPause detaches them, so the two calls are meant to come in
 * pairs. Each handler acts on the value it receives and then writes a neutral value ("" or false)
 * back to the same node, so a command is carried out once. The activity is reached only through a
 * weak reference.
 */
package de.zalnenia.frontend.tools;

import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.persistence.ExperimentalFeatureStorage;
import de.zalnenia.frontend.activities.ErgoActivity;
import de.zalnenia.frontend.activities.rowing.Rowing;

import java.lang.ref.WeakReference;

import timber.log.Timber;

public class RemoteManagementFeatures {
    /**
     * Held weakly so this object does not keep the activity alive; every handler calls get() at
     * the moment a command arrives.
     */
    private final WeakReference<ErgoActivity> mRef;

    /**
     * Values of the openDeviceSettings node that are acted on; any other non-empty value is only
     * logged.
     */
    private static final String OPEN_GENERAL_SETTINGS = "general";
    private static final String OPEN_BLUETOOTH_SETTINGS = "bluetooth";
    private static final String OPEN_LAUNCHER_SETTINGS = "launcher";

    /**
     * Each reference stays null until the matching create method first runs with a valid ergo ID,
     * and is then reused on later resumes.
     */
    private DatabaseReference wakeUpDeviceRef;
    private DatabaseReference showDebugRef;
    private ValueEventListener openSettingsListener;
    private DatabaseReference openSettingsRef;

    public RemoteManagementFeatures(ErgoActivity ref) {
        mRef = new WeakReference<>(ref);

        onCreate();
    }

    /**
     * Builds the settings listener once per instance and keeps it in a field, so the same object
     * can be passed to removeEventListener in onPause and onDestroy.
     */
    private void onCreate() {
        openSettingsListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // guard against a null snapshot
                if (dataSnapshot == null) {
                    return;
                }

                // A snapshot of a missing node does not exist, so nothing happens until a value is
                // written.
                if (dataSnapshot.exists()) {
                    try {
                        String openSettingsResult = dataSnapshot.getValue(String.class);

                        // The empty string is the reset value written after handling, so the
                        // change event caused by that write ends here.
                        if (openSettingsResult == null || openSettingsResult.equals("")) {
                            return;
                        }
                        Timber.d("received remote command to open settings: %s", openSettingsResult);

                        // If the current activity is Rowing, it is first switched to its start
                        // menu before the settings screen opens.
                        if (ErgoApplication.getCurrentActivity().getClass() == Rowing.class) {
                            Timber.d("switching to start menu before opening settings");
                            ((Rowing)ErgoApplication.getCurrentActivity()).switchToStartMenu();
                        }

                        if (openSettingsResult.equals(OPEN_GENERAL_SETTINGS)) {
                            mRef.get().startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                        } else if (openSettingsResult.equals(OPEN_BLUETOOTH_SETTINGS)) {
                            mRef.get().startActivityForResult(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS), 0);
                        } else if (openSettingsResult.equals(OPEN_LAUNCHER_SETTINGS)) {
                            mRef.get().startActivityForResult(new Intent(Settings.ACTION_HOME_SETTINGS), 0);
                        } else {
                            Timber.e("this command (%s) to open device settings ist not recognized", openSettingsResult);
                        }
                        // Clears the command even when it was not recognized. Firebase delivers
                        // the current value again when a listener is attached, so an uncleared
                        // command would reopen settings on the next resume. An exception thrown
                        // before this line leaves the command in place.
                        openSettingsRef.setValue("");
                    } catch (Exception e) {
                        Timber.d(Log.getStackTraceString(e));
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Timber.e(databaseError.toException(), "enable open device settings ist not recognized");
            }
        };
    }

    /**
     * Each create method checks its own experimental flag, so any subset of the three listeners
     * may be active.
     */
    public void onResume() {

        createRemoteOverlayListener();

        createRemoteWakeUpService();

        createRemoteDeviceSettingsListener();
    }

    /**
     * Detaches only listeners whose reference exists; the references are kept for reuse by the
     * next onResume.
     */
    public void onPause(){
        if (showDebugRef != null) {
            showDebugRef.removeEventListener(showDebugListener);
            Timber.d("removing value event listener debug overlay");
        }

        if (wakeUpDeviceRef != null) {
            wakeUpDeviceRef.removeEventListener(remoteWakeUpHandler);
            Timber.d("removing value event listener for wake up service");
        }

        if (openSettingsRef != null) {
            openSettingsRef.removeEventListener(openSettingsListener);
            Timber.d("removing value event listener open Settings");
        }
    }

    public void onDestroy() {
        if (showDebugRef != null) {
            showDebugRef.removeEventListener(showDebugListener);
        }

        if (openSettingsRef != null) {
            openSettingsRef.removeEventListener(openSettingsListener);
        }
    }


    public void createRemoteWakeUpService() {
        if (ExperimentalFeatureStorage.remoteManagementWakeUp()){
            try {
                String ergoID = ErgoApplication.getErgoID();
                // The ID must be longer than three characters. For example "ABCD" gives the path
                // "ABCD/wakeDeviceUp", while "ABC" sets up no listener.
                if (ergoID != null && !ergoID.isEmpty() && ergoID.length() > 3) {
                    Timber.d("Listening to remote settings commands");
                    if (wakeUpDeviceRef == null){
                        wakeUpDeviceRef = FirebaseDatabase.getInstance().getReference(ErgoApplication.getErgoID() +  "/wakeDeviceUp");
                    }
                    // Firebase delivers the node's current value right after attaching and then
                    // each change, so a true left pending while paused wakes the device on resume.
                    wakeUpDeviceRef.addValueEventListener(remoteWakeUpHandler);
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        }
    }

    public void createRemoteOverlayListener() {
        if (ExperimentalFeatureStorage.remoteManagementDebugTool()) {
            String ergoID = ErgoApplication.getErgoID();
            if (ergoID != null && !ergoID.isEmpty() && ergoID.length() > 3) {
                Timber.d("Listening to remote settings commands");
                if (showDebugRef == null){
                    showDebugRef = FirebaseDatabase.getInstance().getReference(ErgoApplication.getErgoID() + "/showDebugOverlay");
                }
                showDebugRef.addValueEventListener(showDebugListener);
            }
        }

    }

    public void createRemoteDeviceSettingsListener() {
        if (ExperimentalFeatureStorage.remoteManagementSettings()){
            String ergoID = ErgoApplication.getErgoID();
            if (ergoID != null && !ergoID.isEmpty() && ergoID.length() > 3){
                Timber.d("Listening to remote commands");
                if (openSettingsRef == null){
                    openSettingsRef = FirebaseDatabase.getInstance().getReference(ErgoApplication.getErgoID() + "/openDeviceSettings");
                }
                openSettingsRef.addValueEventListener(openSettingsListener);
            }
        }
    }

    /**
     * Handles the showDebugOverlay node; it is a field so the same instance can be detached in
     * onPause and onDestroy.
     */
    private final ValueEventListener showDebugListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // guard against a null snapshot
            if (dataSnapshot == null) {
                return;
            }

            if (dataSnapshot.exists()) {
                try {
                    Boolean showDebug = dataSnapshot.getValue(Boolean.class);
                    // Only a stored true shows the overlay; false or a non-boolean value does not.
                    if (showDebug != null && showDebug) {
                        mRef.get().showDebugOverlay();
                    }
                    // Resets the node to false. On the 12V tablet the device is woken for every
                    // existing snapshot, whether its value was true or false.
                    showDebugRef.setValue(false);
                    if(ErgoApplication.is12VTablet()){
                        mRef.get().wakeUp("remote");
                    }
                } catch (Exception e) {
                    Timber.d(Log.getStackTraceString(e));
                }
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Timber.e(databaseError.toException(), "remote wakeup");
        }
    };

    /**
     * Handles the wakeDeviceUp node and is attached and detached together with wakeUpDeviceRef.
     */
    private final ValueEventListener remoteWakeUpHandler =  new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // guard against a null snapshot
            if (dataSnapshot == null) {
                return;
            }

            if (dataSnapshot.exists()) {
                try {
                    Boolean wakeUp = dataSnapshot.getValue(Boolean.class);
                    if (wakeUp != null && wakeUp) {
                       mRef.get().wakeUp("remote");
                    }
                    // Writing false afterwards means the next remote true is a fresh change and
                    // fires the handler again.
                    wakeUpDeviceRef.setValue(false);
                } catch (Exception e) {
                    Timber.d(Log.getStackTraceString(e));
                }
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Timber.e(databaseError.toException(), "enable to wakeup");
        }
    };
}
