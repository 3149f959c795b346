/*
 * Runs the permission step of a setup flow and reports success through mCallback.onStepCompletion
 * with InitState.AskPermissions. It checks a fixed list of runtime permissions plus write-settings
 * access and asks for whatever is missing. Pressing ok, or the simulated press in onResume when no
 * valid ID exists, runs requestAllPermissionsWithUI. That method fires the system permission
 * request, opens the write-settings screen, or completes the step. Lock task mode is left around
 * the system request and restored afterwards, tracked by relock. A root shell path through
 * runAsRoot can grant the list directly, gated by canHandleSelfPermissions.
 */
package de.zalnenia.frontend.activities.calibration.fragments;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.frontend.activities.calibration.InitState;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class PermissionFragment extends StartFragment implements View.OnClickListener {

    private ImageButton okButton;


    /**
     * Sent with the write-settings intent and matched in onActivityResult; the runtime dialog uses
     * REQUEST_RUNTIME_PERMISSIONS instead.
     */
    public static final int REQUEST_CODE_PERMISSION_MANAGEMENT = 459;
    public static final int REQUEST_RUNTIME_PERMISSIONS = 43;

    /**
     * Checked one by one in checkAllPermissions, passed as-is to
     * ActivityCompat.requestPermissions, and turned into one pm grant line each in
     * selfGrantPermissions.
     */
    private static final String[] ALL_PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.KILL_BACKGROUND_PROCESSES,
            "android.permission.ACCESS_NOTIFICATION_POLICY"
    };


    /**
     * The actual write-settings state is read from Settings.System.canWrite; this entry only feeds
     * the checkSelfPermission value that is logged beside it.
     */
    private static final String[] SPECIAL_PERMISSIONS = {Manifest.permission.WRITE_SETTINGS};


    /**
     * Checks if all required permissions are set and granted on this system
     *
     * @return true if all permissions and granted and set, else false
     */
    public static boolean hasAllPermissionsGranted() {

        // Runtime permissions exist only from API 23, so on API 22 and below this returns true
        // without checking anything.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // we skip ALL checks up to android 5.1
            return true;
        }

        Timber.v("This tablet is not android 5.1.1 but larger - this means we should check for permissions!");
        // Passing true adds the write-settings check on top of the runtime list.
        return checkAllPermissions(true);
    }


    /**
     * The startsWith test is case-sensitive. For example, manufacturer "maker" with model "maker
     * tab 10" gives "Maker Tab 10", while a model of "tab 10" is returned unchanged.
     */
    public static String getDeviceModelName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return model;
        }
    }

    /**
     * Upper-cases the first letter at the start and after any whitespace, leaving all else
     * unchanged. A non-letter does not use up the pending capital, so "2nd gen" becomes "2Nd Gen".
     * Null or empty input is returned as is.
     */
    public static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }

        return phrase.toString();
    }

    /**
     * Checks the runtime list only; the ok-button flow checks write settings separately.
     */
    private static boolean checkAllPermissions() {
        return checkAllPermissions(false);
    }

    /**
     * ANDs the grant state of every entry in ALL_PERMISSIONS and logs each one. When the
     * application instance is null, no entry is checked and the result stays true. A true argument
     * also ANDs in hasSettingsPermission, while false returns the runtime result alone.
     */
    private static boolean checkAllPermissions(boolean onlyLowPriority) {
        boolean retValue = true;
        for (String s : ALL_PERMISSIONS) {
            if (ErgoApplication.getInstance() != null) {
                boolean isAvail =
                        ContextCompat.checkSelfPermission(ErgoApplication.getInstance()
                                .getApplicationContext(), s) == PackageManager.PERMISSION_GRANTED;
                Timber.v("Permission %s is granted %b", s, isAvail);
                retValue = retValue & isAvail;
            }
        }

        if (!onlyLowPriority) {
            return retValue;
        }

        retValue = retValue && hasSettingsPermission();

        return retValue;
    }

    /**
     * The result is Settings.System.canWrite on the given Context; the checkSelfPermission value
     * is computed only for the log line.
     */
    private static boolean hasSettingsPermissionLive(final Context context) {
        boolean hasSettingsPermission = cond_hasSettingsPermission(context);
        if (ErgoApplication.getInstance() != null) {
            boolean isAvail = ContextCompat.checkSelfPermission(context,
                    SPECIAL_PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED;

            Timber.v("System.canWrite = %b , self permission is %b", hasSettingsPermission, isAvail);
        }

        return hasSettingsPermission;
    }

    private static boolean hasSettingsPermission() {
        boolean hasSettingsPermission = cond_hasSettingsPermission();
        if (ErgoApplication.getInstance() != null) {
            boolean isAvail = ContextCompat.checkSelfPermission(ErgoApplication
                    .getInstance().getApplicationContext(), SPECIAL_PERMISSIONS[0])
                    == PackageManager.PERMISSION_GRANTED;
            Timber.d("System.canWrite = %b , self permission is %b", hasSettingsPermission,
                    isAvail);
        }

        return hasSettingsPermission;
    }

    private static boolean cond_hasSettingsPermission(final Context context) {

        if (context == null) {
            Timber.w("Instance of application is null ! Thus returning false");
            return false;
        }

        if (!Settings.System.canWrite(context)) {
            Timber.e("Setting is really not enabled ! ");
            return false;
        }

        return true;
    }

    private static boolean cond_hasSettingsPermission() {
        if (ErgoApplication.getInstance() == null) {
            Timber.w("Instance of application is null ! Thus returning false");
            return false;
        }
        return Settings.System.canWrite(ErgoApplication.getInstance());
    }

    /**
     * Starts one sh process and writes each command, then exit, as lines to its standard input. It
     * waits for the process to end, then drains standard output and standard error into buffers
     * that are only logged. An interrupted wait is logged and the reads still run. An IOException
     * from starting the process or from the streams reaches the caller.
     */
    public static void runAsRoot(String[] cmds) throws IOException {
        Process p = Runtime.getRuntime().exec("sh");
        DataOutputStream os = new DataOutputStream(p.getOutputStream());
        for (String tmpCmd : cmds) {
            Timber.d("Shell:>%s", tmpCmd);
            os.writeBytes(tmpCmd + "\n");
        }

        os.writeBytes("exit\n");
        os.flush();

        //wait for the command to finish:
        try {
            p.waitFor();
        } catch (InterruptedException e) {
            Timber.e(e);
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
        int read;
        char[] buffer = new char[4096];
        StringBuffer output = new StringBuffer();
        while ((read = reader.read(buffer)) > 0) {
            output.append(buffer, 0, read);
        }
        StringBuffer err = new StringBuffer();
        BufferedReader reader2 = new BufferedReader(
                new InputStreamReader(p.getErrorStream()));
        char[] buffer2 = new char[4096];
        while ((read = reader2.read(buffer2)) > 0) {
            err.append(buffer2, 0, read);
        }
        reader2.close();
        reader.close();
        os.close();
        Timber.d("Shell is idle");

        Timber.d("Shell is ready");
        Timber.d(output.toString());
        Timber.d("Shell has completed with errors : ");
        Timber.d(err.toString());
    }


    /**
     * True when the device was in lock task mode and was unlocked before the permission request.
     * onRequestPermissionsResult locks it again and clears the flag.
     */
    boolean relock = false;


    byte clickCount = 0;

    /**
     * getContext() returns null when the fragment is detached; the exception is then caught and
     * logged, and the intent is sent without package data. The screen opens only while an activity
     * is attached.
     */
    private void cond_requestSettingsPermission() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        try {
            intent.setData(Uri.parse("package:" + this.getContext().getPackageName()));
        } catch (Exception e) {
            Timber.e(e, "Failed to route to appropiate target settings page ! ");
        }
        if (this.getActivity() != null) {
            this.getActivity()
                    .startActivityForResult(intent, REQUEST_CODE_PERMISSION_MANAGEMENT);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs the returned state; onStepCompletion is not called here.
        if (requestCode == REQUEST_CODE_PERMISSION_MANAGEMENT) {

            Timber.e("received result code %d", resultCode);
            if (hasSettingsPermission()) {
                Timber.i("Settings permission seems to be set now ! ");
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mainView = inflater.inflate(R.layout.fragment_permissions, container, false);

        okButton = mainView.findViewById(R.id.okButton);
        okButton.setOnClickListener(PermissionFragment.this);

        if (canHandleSelfPermissions()) {
            automaticallyGrantAllPermissions();
        }

        return mainView;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.okButton) {
            requestAllPermissionsWithUI();
        } else {
            throw new IllegalArgumentException("Button does not exist");
        }
    }


    private void requestAllPermissionsWithUI() {
        // A missing runtime permission leads to the system dialog. Only when all runtime
        // permissions are granted is write settings checked, which then either completes the step
        // or opens its settings screen.
        boolean allPerms = checkAllPermissions();
        Timber.d("Result of all permissions yields %b", allPerms);
        if (!allPerms) {
            Timber.d("Asking for permissions now!!!!");

            // Lock task mode is left before the dialog and re-entered in
            // onRequestPermissionsResult.
            relock = (ErgoApplication.getLockStatus() == ActivityManager.LOCK_TASK_MODE_LOCKED);

            if (relock) {
                Timber.d("Unlocking Kiosk mode ! ");
                ErgoApplication.unlockDevice();
            }
            ActivityCompat.requestPermissions(getActivity(), ALL_PERMISSIONS, REQUEST_RUNTIME_PERMISSIONS);
            Timber.d("Fired the request for all permissions !!!!!");
        } else {
            Timber.d("All required permissions are granted !!!");
            if (hasSettingsPermissionLive(getContext())) {
                mCallback.onStepCompletion(true, InitState.AskPermissions);
            } else {

                // the settings permission is still missing, ask for it
                cond_requestSettingsPermission();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        for (int i = 0; i < permissions.length; i++) {

            Timber.d("Permission %s was granted ? %b", permissions[i],
                    grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }

        // if we chose to relock the device, we relock it here!
        if (relock) {
            Timber.d("locked previously - relocking again !");
            ErgoApplication.lockDevice();
            relock = false;
        }

        if (canHandleSelfPermissions()) {
            automaticallyGrantAllPermissions();
        }

        // After a runtime request, the write-settings screen follows while canWrite is still
        // false; this method does not complete the step.
        if (!hasSettingsPermission()) {
            cond_requestSettingsPermission();
        }
    }

    private void automaticallyGrantAllPermissions() {
        selfGrantPermissions();
        waitAndFinish();
    }

    /**
     * Makes a single check 500 ms later. If not every permission is granted by then, nothing more
     * happens and the step stays open.
     */
    private void waitAndFinish() {
        mTaskHandler.postDelayed(() -> {
            if (hasAllPermissionsGranted()) {
                mCallback.onStepCompletion(true, InitState.AskPermissions);
            }
        }, 500L);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!ErgoApplication.hasValidErgoID()) {
            Timber.w("No ID is set -> we click on the button in 200ms");

            // Without a valid ID, a tap on ok is simulated after 200 ms, starting the same flow a
            // user tap would.
            mUIHandler.postDelayed(() -> {
                Timber.i("Stimulating ok button click ! ");
                okButton.callOnClick();
            }, 200L);
        }
    }

    public void selfGrantPermissions() {
        final List<String> cmds = new ArrayList<String>();
        // Lines go to the shell in list order, so su is sent before every pm grant line.
        cmds.add("su");
        for (String tmp : ALL_PERMISSIONS) {
            // One grant command per listed permission for package de.zalnenia. The whole list runs on
            // the background handler, not the calling thread.
            final String cmd = "pm grant de.zalnenia " + tmp;
            Runtime r = Runtime.getRuntime();
            cmds.add(cmd);
            Timber.d("Runnind cmd %s", cmd);
        }

        mTaskHandler.post(new Runnable() {
            @Override
            public void run() {
                try {

                    String[] tmp = new String[cmds.size()];
                    runAsRoot(cmds.toArray(tmp));
                } catch (Exception e) {
                    Timber.e(e, "Self grant failed !");
                }
            }
        });
    }


    /**
     * Its result gates the root self-grant path in onCreateView and onRequestPermissionsResult. It
     * returns false, so both callers stay on the dialog-based flow.
     */
    private boolean canHandleSelfPermissions() {
        return false;
    }

    /**
     * True from API 23 on. NotConnectingOptionsFragment shows its reboot banner only when this is
     * false.
     */
    public static boolean isGreaterThanAndroid5() {
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }
}
