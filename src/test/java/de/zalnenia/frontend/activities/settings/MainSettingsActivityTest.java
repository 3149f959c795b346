/*
 * Drives the password-guarded settings hub and its pages under Robolectric, checking that the
 * admin password gates the menu and that chosen options survive a storage restart. It also checks
 * that several pages reach the database, Wi-Fi, Firebase and a local update server. Most tests set
 * the admin password first, build the hub, then open a page by clicking the banner whose text
 * matches a string resource and reading back the fragment tagged settingsPage. Work posted to the
 * main looper runs only when idle, idleFor or waitFor drains it, so clicks that change fragments
 * are followed by one of these before asserting. Tests that depend on background threads poll with
 * waitFor, which gives up after sixty seconds.
 */
package de.zalnenia.frontend.activities.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.local.LocalFiles;

import de.zalnenia.AppConsole;
import de.zalnenia.ConsoleDevice;
import de.zalnenia.ErgoApplication;
import de.zalnenia.FreshStart;
import de.zalnenia.R;
import de.zalnenia.backend.hardware.HardwareState;
import de.zalnenia.backend.hardware.HardwareThread;
import de.zalnenia.backend.hardware.simulation.Simulator;
import de.zalnenia.backend.logging.database.Database;
import de.zalnenia.backend.persistence.ApplicationLevelStorage;
import de.zalnenia.backend.server.RealtimeDatabase;
import de.zalnenia.backend.usermanagement.AutoLoginManager;
import de.zalnenia.backend.usermanagement.FirebaseUserManagement;
import de.zalnenia.backend.tools.FITFileTools;
import de.zalnenia.backend.persistence.ChooseBackgroundStorage;
import de.zalnenia.backend.network.requests.ApiClient;
import de.zalnenia.custonbarchart.ResistanceDesignerActivity;
import de.zalnenia.backend.persistence.MainSettingsStorage;
import de.zalnenia.backend.persistence.PrefConstants;
import de.zalnenia.backend.persistence.PrefStorage;
import de.zalnenia.backend.persistence.UnitsStorage;
import de.zalnenia.frontend.activities.resistancedesign.ResistanceNewDesignActivity;
import de.zalnenia.frontend.activities.startmenu.StartMenu;
import de.zalnenia.frontend.custumviews.Banner;
import de.zalnenia.frontend.custumviews.Bubble;
import de.zalnenia.frontend.custumviews.DialogHeader;
import de.zalnenia.frontend.custumviews.MultiLineBubbleTable;
import de.zalnenia.frontend.custumviews.MultipleChoiceBanner;
import de.zalnenia.utils.BackUpDataOnSoftReset;
import de.zalnenia.utils.ErrorLogStorage;
import updateserver.UpdateServer;

/**
 * T1 and T3: the settings hub behind the admin password, and the pages whose choices are kept;
 * T5: the Play services update from its settings page.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MainSettingsActivityTest {

    /**
     * JUnit runs this before each test, so every test begins only after FreshStart.app has run,
     * not from whatever an earlier test left behind.
     */
    @Before
    public void start() throws Exception {
        FreshStart.app();
    }

    /**
     * Runs every task already due on the main looper without moving the clock forward. Fragment
     * transactions committed by a click take effect only after this, which is why the helpers and
     * tests call it before looking up fragments by tag.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first, pre-order search of the view tree that returns the first Banner whose getText
     * equals title, or null when none matches. The view itself is checked before its children, so
     * an outer match wins over a nested one. Title must not be null, because title.equals is
     * called on every visited view.
     */
    private static Banner findBanner(View view, String title) {
        if (view instanceof Banner && title.equals(((Banner) view).getText())) {
            return (Banner) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Banner found = findBanner(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Same pre-order search as findBanner, but for Bubble views. It returns the first Bubble whose
     * getText equals text, or null if the tree holds none.
     */
    private static Bubble findBubble(View view, String text) {
        if (view instanceof Bubble && text.equals(((Bubble) view).getText())) {
            return (Bubble) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Bubble found = findBubble(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Finds a MultipleChoiceBanner by the text of its own in_bar_text child, not by a getter on
     * the banner. contentEquals lets a styled CharSequence match a plain String. Any
     * MultipleChoiceBanner visited before the match must contain an in_bar_text view, or getText
     * is called on null.
     */
    private static MultipleChoiceBanner choices(View view, String title) {
        if (view instanceof MultipleChoiceBanner
                && title.contentEquals(((TextView) view.findViewById(R.id.in_bar_text)).getText())) {
            return (MultipleChoiceBanner) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                MultipleChoiceBanner found = choices(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** What a new process finds: the storage read again from its file, and no value kept in memory. */
    private static void restart() throws Exception {
        FreshStart.dropStorageBackend();
    }

    /**
     * Opens one settings page by clicking its banner in the whole decor view, draining the looper
     * so the transaction commits, and returning the fragment under the tag settingsPage. Each page
     * shares that single tag, so the result is whichever page is current. It is null if the click
     * added no fragment with that tag. A title with no banner throws a NullPointerException on the
     * click.
     */
    private static Fragment open(MainSettingsActivity hub, int title) {
        findBanner(hub.getWindow().getDecorView(), hub.getString(title)).performClick();
        idle();
        return hub.getSupportFragmentManager().findFragmentByTag("settingsPage");
    }

    /**
     * Types a password into the hub's field and presses button2. The call to idle lets the menu
     * transaction, or the passwordWrong message, take effect before the caller asserts.
     */
    private static void enterPassword(MainSettingsActivity hub, String password) {
        ((EditText) hub.findViewById(R.id.settings_password)).setText(password);
        hub.findViewById(R.id.button2).performClick();
        idle();
    }

    @Test
    public void adminPasswordGuardsTheSettingsPages() {
        // A non-empty stored password set before the hub is built makes it start on the password
        // screen, so no menu fragment exists yet.
        MainSettingsStorage.setPassword("4711");
        MainSettingsActivity hub = Robolectric.buildActivity(MainSettingsActivity.class).setup().get();
        assertNull(hub.getSupportFragmentManager().findFragmentByTag("settingsMenu"));

        // A wrong entry shows passwordWrong and still adds no menu.
        enterPassword(hub, "1234");
        assertEquals(View.VISIBLE, hub.findViewById(R.id.passwordWrong).getVisibility());
        assertNull(hub.getSupportFragmentManager().findFragmentByTag("settingsMenu"));

        enterPassword(hub, "4711");
        assertNotNull(hub.getSupportFragmentManager().findFragmentByTag("settingsMenu"));
        // Null here means the password field is removed from the hierarchy once the menu shows,
        // not merely hidden.
        assertNull(hub.findViewById(R.id.settings_password));
        assertTrue(open(hub, R.string.settings_units) instanceof UnitsFragment);

        // The left button steps back one level. The first press pops the open page while the hub
        // stays, and the second press finishes the hub.
        hub.pressBtnLeft();
        idle();
        assertNull(hub.getSupportFragmentManager().findFragmentByTag("settingsPage"));
        hub.pressBtnLeft();
        assertTrue(hub.isFinishing());
    }

    @Test
    public void adminPasswordSetInTheHubGuardsItsNextOpening() {
        // An empty stored password lets the hub open straight on the menu, which is why open works
        // here without enterPassword.
        MainSettingsStorage.setPassword("");
        MainSettingsActivity hub = Robolectric.buildActivity(MainSettingsActivity.class).setup().get();
        View page = open(hub, R.string.settings_admin_password).getView();
        ((EditText) page.findViewById(R.id.admin_password)).setText("4711");
        ((EditText) page.findViewById(R.id.admin_password_again)).setText("4712");
        // The two entries differ, so this press must leave the stored password unchanged at the
        // empty string.
        page.findViewById(R.id.button2).performClick();
        assertEquals("", MainSettingsStorage.getPassword());
        ((EditText) page.findViewById(R.id.admin_password_again)).setText("4711");
        // Matching entries are saved by this press. The new hub built below is the only check that
        // the value took hold.
        page.findViewById(R.id.button2).performClick();
        hub.finish();

        // A fresh hub reads the password saved above, so it shows the password field and no menu.
        MainSettingsActivity again = Robolectric.buildActivity(MainSettingsActivity.class).setup().get();
        assertNotNull(again.findViewById(R.id.settings_password));
        assertNull(again.getSupportFragmentManager().findFragmentByTag("settingsMenu"));
    }

    @Test
    public void recreatedHubShowsOneMenuWithItsPages() {
        MainSettingsStorage.setPassword("");
        ActivityController<MainSettingsActivity> controller = Robolectric.buildActivity(MainSettingsActivity.class).setup();
        // Recreating the activity re-runs onCreate with saved fragment state. A back-stack count
        // of 1 afterwards shows the menu is restored once, not added a second time.
        controller.recreate();
        idle();
        MainSettingsActivity hub = controller.get();
        assertEquals(1, hub.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(open(hub, R.string.settings_units) instanceof UnitsFragment);
    }

    @Test
    public void languageChangeEndsTheHubSoTheStartMenuRestarts() {
        MainSettingsStorage.setPassword("");
        MainSettingsActivity hub = Robolectric.buildActivity(MainSettingsActivity.class).setup().get();
        findBanner(hub.getWindow().getDecorView(), hub.getString(R.string.settings_language)).performClick();
        idle();
        // The language banner starts LanguageActivity for a result instead of opening a fragment
        // page, so the intent is read from the shadow activity.
        Intent started = shadowOf(hub).getNextStartedActivityForResult().intent;
        assertEquals(LanguageActivity.class.getName(), started.getComponent().getClassName());

        // Feeding RESULT_LANGUAGE_CHANGED back makes the hub set result code 16, finish itself and
        // raise the application-wide language-changed flag.
        shadowOf(hub).receiveResult(started, LanguageActivity.RESULT_LANGUAGE_CHANGED, null);
        assertEquals(16, shadowOf(hub).getResultCode());
        assertTrue(hub.isFinishing());
        assertTrue(ErgoApplication.hasLanguageChangedFromSettings());
    }

    @Test
    public void fourHourScreenTimeoutIsAppliedAndKeptAfterARestart() throws Exception {
        // A null stored password is treated like an empty one here: the hub opens on the menu
        // without a password entry.
        MainSettingsStorage.setPassword(null);
        MainSettingsActivity hub = Robolectric.buildActivity(MainSettingsActivity.class).setup().get();
        open(hub, R.string.settings_display);
        Bubble fourHours = findBubble(hub.getWindow().getDecorView(), hub.getString(R.string.display_four_hours));
        // The click goes to the bubble's bubbleBackground child, which is the view that reacts to
        // taps.
        fourHours.findViewById(R.id.bubbleBackground).performClick();
        // 14400000 ms equals 4 × 60 × 60 × 1000, so choosing four hours is written to the system
        // screen-off timeout at once.
        assertEquals(14400000, Settings.System.getInt(hub.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
        hub.finish();
        restart();

        // Setting the system value to one minute after the restart means the next assertion passes
        // only if opening the display page applies the stored four-hour choice again.
        Settings.System.putInt(hub.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        MainSettingsActivity again = Robolectric.buildActivity(MainSettingsActivity.class).setup().get();
        open(again, R.string.settings_display);
        assertEquals(14400000, Settings.System.getInt(again.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
        Bubble kept = findBubble(again.getWindow().getDecorView(), again.getString(R.string.display_four_hours));
        assertEquals(View.VISIBLE, kept.findViewById(R.id.activated_circle).getVisibility());
    }

    @Test
    public void removingABubbleKeepsTheOthersAddedWhileTheViewExists() {
        // Uses a bare FragmentActivity, so the holder fragment is checked without the hub around
        // it.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SettingsBubbleHolderFragment holder = new SettingsBubbleHolderFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, holder).commit();
        // Drains the looper so the holder's view and its MultiLineBubbleTable exist before bubbles
        // are added.
        idle();
        Bubble gone = new Bubble(activity);
        holder.addSettingBubble(new Bubble(activity));
        holder.addSettingBubble(gone);
        holder.addSettingBubble(new Bubble(activity));
        // Removing the middle of three bubbles must leave the other two in the table. The count of
        // 2 shows the other bubbles are not dropped along with it.
        holder.removeBubble(gone);
        assertEquals(2, ((MultiLineBubbleTable) holder.requireView().findViewById(R.id.multiLineBubbleTable1)).getBubbleCount());
    }

    @Test
    public void chosenUnitsAreKeptAfterARestart() throws Exception {
        MainSettingsStorage.setPassword("");
        MainSettingsActivity hub = Robolectric.buildActivity(MainSettingsActivity.class).setup().get();
        View units = open(hub, R.string.settings_units).getView();
        // Choice indexes are zero-based within each MultipleChoiceBanner. The click goes to the
        // choice's checkbox_choice view, so index 1 is the second progress unit.
        choices(units, hub.getString(R.string.workout_progress_units)).getChoices().get(1).findViewById(R.id.checkbox_choice).performClick();
        // Index 3 on the performance banner is the fourth choice. The assertion after the restart
        // ties it to the stored unit string watts.
        choices(units, hub.getString(R.string.workout_performance_units)).getChoices().get(3).findViewById(R.id.checkbox_choice).performClick();
        hub.finish();
        restart();

        MainSettingsActivity again = Robolectric.buildActivity(MainSettingsActivity.class).setup().get();
        View kept = open(again, R.string.settings_units).getView();
        assertTrue(choices(kept, again.getString(R.string.workout_progress_units)).isChoiceChecked(1));
        assertTrue(choices(kept, again.getString(R.string.workout_performance_units)).isChoiceChecked(3));
        assertEquals("watts", UnitsStorage.getPerformMeasureUnit());
    }

    @Test
    public void chosenBackgroundIsKeptAfterARestartAndHighlighted() throws Exception {
        MainSettingsStorage.setPassword("");
        MainSettingsActivity hub = Robolectric.buildActivity(MainSettingsActivity.class).setup().get();
        GridView grid = open(hub, R.string.settings_background).getView().findViewById(R.id.gridview);
        // Clicks grid position 3 with id 3. The stored background ID read right after equals that
        // position, so the storage keeps the grid index.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        assertEquals(3, ChooseBackgroundStorage.getBackgroundResourcesID());

        // Pops the background page before the storage restart, so the reopen below builds the page
        // from storage again on the same hub.
        hub.pressBtnLeft();
        idle();
        restart();
        GridView reopened = open(hub, R.string.settings_background).getView().findViewById(R.id.gridview);
        // Passing a null convertView makes the adapter build each item fresh. Only the stored
        // position 3 has a background drawn as its highlight, and position 0 has none.
        assertNotNull(reopened.getAdapter().getView(3, null, reopened).getBackground());
        assertNull(reopened.getAdapter().getView(0, null, reopened).getBackground());
    }

    @Test
    public void aboutLeadsToPrivacyPolicyAndToTheErrorLogs() {
        MainSettingsStorage.setPassword("");
        // Logs an entry before the hub starts, so the error log list has at least one item.
        ErrorLogStorage.e("motor stalled");
        MainSettingsActivity hub = Robolectric.buildActivity(MainSettingsActivity.class).setup().get();
        View about = open(hub, R.string.settings_about).getView();

        // The privacy policy replaces the About page under the same settingsPage tag.
        about.findViewById(R.id.privacy_policy_btn).performClick();
        idle();
        assertTrue(hub.getSupportFragmentManager().findFragmentByTag("settingsPage") instanceof PrivacyPolicyFragment);
        // Accepting stores the flag and puts the About page back under that tag. The accept button
        // is reached through the hub because it lives in the replacing fragment's view.
        hub.findViewById(R.id.accept_btn).performClick();
        idle();
        assertTrue(ApplicationLevelStorage.getPrivacyPolicyAccepted());
        assertTrue(hub.getSupportFragmentManager().findFragmentByTag("settingsPage") instanceof AboutFragment);

        hub.findViewById(R.id.debug_options_btn).performClick();
        idle();
        assertTrue(hub.getSupportFragmentManager().findFragmentByTag("settingsPage") instanceof DebugOptionsFragment);
        findBanner(hub.getWindow().getDecorView(), hub.getString(R.string.fault_memory)).performClick();
        idle();
        // The error log list is added under its own errorLogs tag, not settingsPage.
        ErrorLogsFragment logs = (ErrorLogsFragment) hub.getSupportFragmentManager().findFragmentByTag("errorLogs");
        RecyclerView list = logs.getView().findViewById(R.id.recycler_view);
        // Compares with the stored count instead of a fixed number, because entries other than the
        // one logged above may exist.
        assertEquals(ErrorLogStorage.getLogs().size(), list.getAdapter().getItemCount());
    }

    @Test
    public void anEmptyErrorLogFileShowsNoEntriesAndTakesTheNextOne() throws Exception {
        MainSettingsStorage.setPassword("");
        // The error log file lives in the public Downloads directory.
        File log = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "error_logs.json");
        waitFor(() -> log.length() > 0); // the start's own entry, then an interrupted write leaves the file empty
        // Truncates the file to zero bytes, so the page and storage must cope with content that is
        // not valid JSON.
        Files.write(log.toPath(), new byte[0]);
        MainSettingsActivity hub = Robolectric.buildActivity(MainSettingsActivity.class).setup().get();
        open(hub, R.string.settings_about).getView().findViewById(R.id.debug_options_btn).performClick();
        idle();
        findBanner(hub.getWindow().getDecorView(), hub.getString(R.string.fault_memory)).performClick();
        idle();
        ErrorLogsFragment logs = (ErrorLogsFragment) hub.getSupportFragmentManager().findFragmentByTag("errorLogs");
        // An empty file yields an empty list rather than a failure when the page is built.
        assertEquals(0, ((RecyclerView) logs.getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        // After a new entry, storage must hold exactly that one. The wait covers a write that may
        // finish off the main thread.
        ErrorLogStorage.e("motor stalled");
        waitFor(() -> ErrorLogStorage.getLogs().size() == 1);
    }

    @Test
    public void experimentalSettingsOpenTheResistanceDesigners() {
        MainSettingsStorage.setPassword("");
        MainSettingsActivity hub = Robolectric.buildActivity(MainSettingsActivity.class).setup().get();
        open(hub, R.string.settings_experimental);
        // A short click on the dynamic resistance banner starts ResistanceNewDesignActivity.
        findBanner(hub.getWindow().getDecorView(), hub.getString(R.string.dynamic_resistance)).performClick();
        idle();
        assertEquals(ResistanceNewDesignActivity.class.getName(),
                shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        // A long click on the same banner starts ResistanceDesignerActivity.
        // getNextStartedActivity removes the intent it returns, so this call sees the second
        // start, not the first.
        findBanner(hub.getWindow().getDecorView(), hub.getString(R.string.dynamic_resistance)).performLongClick();
        assertEquals(ResistanceDesignerActivity.class.getName(),
                shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void experimentalBackupIsWrittenAndItsRestoreBringsTheWorkoutAndFitFileBack() throws Exception {
        MainSettingsStorage.setPassword("");
        // The ergo ID ab12 becomes the folder name under SQLDumps in the backup path checked
        // below.
        ErgoApplication.setErgoID(ErgoApplication.getInstance(), "ab12");
        ContentValues row = new ContentValues();
        row.put("w_distance", 2000f);
        row.put("workout_name", "2000 m");
        Database.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("tbl_summary", null, row);
        // A three-byte FIT file in the app's FIT directory, created with its parent folders, gives
        // the backup a file to copy beside the database dump.
        File fit = new File(FITFileTools.getFitFilesDirectory(RuntimeEnvironment.getApplication()), "w1.fit");
        fit.getParentFile().mkdirs();
        Files.write(fit.toPath(), new byte[]{1, 2, 3});
        MainSettingsActivity hub = Robolectric.buildActivity(MainSettingsActivity.class).setup().get();
        open(hub, R.string.settings_experimental);

        findBanner(hub.getWindow().getDecorView(), hub.getString(R.string.run_backup_title)).performClick();
        // The backup's expected location is the default/SQLDumps/ab12 folder under LocalFiles.dir
        // for firebase-storage, holding SQLbackup.bak and a FitFiles subfolder.
        File bucket = new File(LocalFiles.dir("firebase-storage"), "default/SQLDumps/ab12");
        waitFor(() -> new File(bucket, "SQLbackup.bak").exists() && new File(bucket, "FitFiles/w1.fit").exists());
        // Deleting every summary row and the FIT file means the restore below must bring both
        // back.
        Database.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().delete("tbl_summary", null, null);
        assertTrue(fit.delete());

        findBanner(hub.getWindow().getDecorView(), hub.getString(R.string.restore_backup_title)).performClick();
        // Restore first asks for confirmation in a dialog, and its positive button starts the
        // restore.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Passes only once the FIT file exists again and tbl_summary holds exactly the one row
        // inserted at the start.
        waitFor(() -> fit.exists() && DatabaseUtils.queryNumEntries(
                Database.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase(), "tbl_summary") == 1);
    }

    @Test
    public void aDatabaseOlderThanTheUpgradeStepsGetsTheNewColumns() {
        File path = RuntimeEnvironment.getApplication().getDatabasePath("old.db");
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        // Builds a database by hand at version 22 whose summary table has only an id and
        // w_distance, lacking the columns later steps add.
        old.execSQL("create table tbl_summary(_id integer primary key autoincrement, w_distance float default 0)");
        old.setVersion(22);
        old.close();

        // Opening it through Database with the file name runs the upgrade from version 22. The
        // query for workout_name and fit_file_local_name throws if either column was not added, so
        // the test passes by not throwing.
        Database upgraded = new Database(RuntimeEnvironment.getApplication(), "old.db");
        upgraded.getReadableDatabase().query("tbl_summary", new String[]{"workout_name", "fit_file_local_name"},
                null, null, null, null, null).close();
        upgraded.close();
    }

    @Test
    @Config(shadows = ConsoleDevice.ShadowClearData.class)
    public void softResetKeepsTheWorkoutsForTheNextStart() throws Exception {
        MainSettingsStorage.setPassword("");
        ContentValues row = new ContentValues();
        row.put("workout_name", "2000 m");
        Database.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("tbl_summary", null, row);
        MainSettingsActivity hub = Robolectric.buildActivity(MainSettingsActivity.class).setup().get();
        open(hub, R.string.settings_about).getView().findViewById(R.id.debug_options_btn).performClick();
        idle();
        findBanner(hub.getWindow().getDecorView(), hub.getString(R.string.reset_to_default)).performClick();
        // The reset is confirmed through the dialog's tv_okay view, after which the process is
        // marked as killed.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_okay).performClick();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // what the wipe leaves: no database, its copy in Download; the next start restores the copy
        assertFalse(hub.getDatabasePath(Database.DATABASE_NAME).exists());
        // Closing the open connection means the getReadableDatabase call below opens the database
        // file again after the import.
        Database.getInstance(RuntimeEnvironment.getApplication()).close();
        // Importing from the Download copy must bring back the one workout row inserted before the
        // reset.
        BackUpDataOnSoftReset.importHistoryTrainingWorkout();
        assertEquals(1, DatabaseUtils.queryNumEntries(
                Database.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase(), "tbl_summary"));
    }

    @Test
    public void aTruncatedAutoLoginBackupIsDroppedAtTheNextStart() throws Exception {
        File backup = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "auto_login_data.json");
        backup.getParentFile().mkdirs();
        // Writes JSON cut off inside a string value, which cannot be parsed.
        Files.write(backup.toPath(), "{\"users\": {\"u1\": {\"authKey\": \"k".getBytes());
        // Restoring from such a file deletes it instead of keeping it for a later start.
        BackUpDataOnSoftReset.restoreAutoLoginData();
        assertFalse(backup.exists());
    }

    @Test
    public void wifiListConnectsToAProtectedNetwork() {
        MainSettingsStorage.setPassword("");
        WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        ScanResult gym = new ScanResult();
        gym.SSID = "Gym";
        // The WPA2-PSK capability marks the network as protected, so choosing it asks for a
        // password.
        gym.capabilities = "[WPA2-PSK-CCMP][ESS]";
        gym.level = -40;
        shadowOf(wifiManager).setScanResults(Collections.singletonList(gym));
        MainSettingsActivity hub = Robolectric.buildActivity(MainSettingsActivity.class).setup().get();

        Fragment page = open(hub, R.string.settings_wifi);
        ListView list = page.getView().findViewById(R.id.scanList);
        // The list adapter holds the bare SSID without quotes.
        assertEquals("Gym", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        idle();
        // The password dialog is a child fragment of the Wi-Fi page, so it is looked up in the
        // page's child fragment manager.
        WifiDialog dialog = (WifiDialog) page.getChildFragmentManager().findFragmentByTag("wifiDialog");
        ((EditText) dialog.getView().findViewById(R.id.passwordEditText)).setText("secret123");
        ((DialogHeader) dialog.getView().findViewById(R.id.dialogHeader)).getBtnRight().performClick();
        idle();
        boolean configured = false;
        for (WifiConfiguration network : wifiManager.getConfiguredNetworks()) {
            // WifiConfiguration stores a text SSID and passphrase wrapped in double quotes. The OR
            // over every configured network passes if any one entry matches both.
            configured |= "\"Gym\"".equals(network.SSID) && "\"secret123\"".equals(network.preSharedKey);
        }
        assertTrue(configured);
    }

    @Test
    @Config(shadows = AppConsole.ShadowPlayServices.class)
    public void renameUserChangesTheNameOfTheSignedInUser() throws Exception {
        MainSettingsStorage.setPassword("");
        ErgoApplication.setErgoID(ErgoApplication.getInstance(), "ab12");
        // The user manager and its auth are set up in the background, so the test waits until both
        // exist before signing up.
        waitFor(() -> ErgoApplication.getUserManager() != null && ErgoApplication.getUserManager().getAuth() != null);
        FirebaseUserManagement users = ErgoApplication.getUserManager();
        Task<AuthResult> signUp = users.getAuth().createUserWithEmailAndPassword("rename@example.com", "secret-1");
        waitFor(() -> signUp.isComplete() && users.isUser());
        // The value from getIfisUser serves as the user's uid in the database path and the
        // auto-login entry.
        String uid = users.getIfisUser();
        AutoLoginManager.addAutoLogin(uid, "ab12");
        // Waits until the auto-login entry has its key, so the rename can find the user's stored
        // login data.
        waitFor(() -> AutoLoginManager.getAutoLoginFirebaseKey(uid) != null);
        MainSettingsActivity hub = Robolectric.buildActivity(MainSettingsActivity.class).setup().get();

        View page = open(hub, R.string.settings_rename_user).getView();
        ((EditText) page.findViewById(R.id.name_input)).setText("Ruth");
        page.findViewById(R.id.renameButton).performClick();
        // The one-element array lets the lambda below replace the pending read with a new one.
        Task<DataSnapshot>[] stored = new Task[]{RealtimeDatabase.getMasterDB().getReference("users/" + uid + "/name").get()};
        // A completed read that still shows the old name is issued again, because the write may
        // land after the first read. The loop ends once the hub is finishing and a read returns
        // the new name.
        waitFor(() -> {
            if (stored[0].isComplete() && !"Ruth".equals(stored[0].getResult().getValue())) {
                stored[0] = RealtimeDatabase.getMasterDB().getReference("users/" + uid + "/name").get();
            }
            return hub.isFinishing() && stored[0].isComplete() && "Ruth".equals(stored[0].getResult().getValue());
        });
        // The rename must also reach the signed-in auth user's display name and the auto-login
        // record, not only the database.
        assertEquals("Ruth", users.getAuth().getCurrentUser().getDisplayName());
        assertEquals("Ruth", AutoLoginManager.getAutoLoginUserName(uid));
    }

    @Test
    @Config(shadows = AppConsole.ShadowPlayServices.class, qualifiers = "w1280dp-h800dp-land-mdpi")
    public void whatsNewAfterAnUpdateShowsTheReleaseWithItsFeatures() throws Exception {
        // Sets the flag that makes the start menu show the what's-new fragment.
        ErgoApplication.setShowWhatsNewFragment(true);
        ShadowChoreographer.setPaused(true);
        StartMenu menu = Robolectric.buildActivity(StartMenu.class).setup().get();
        // Waits for the whatsNew fragment and for its background container to hold at least one
        // entry, since the release data arrives asynchronously.
        waitFor(() -> menu.getSupportFragmentManager().findFragmentByTag("whatsNew") != null
                && ((ViewGroup) menu.getSupportFragmentManager().findFragmentByTag("whatsNew").getView().findViewById(R.id.background)).getChildCount() > 0);
        ViewGroup entries = menu.getSupportFragmentManager().findFragmentByTag("whatsNew").getView().findViewById(R.id.background);
        // Exactly one release group is shown, and its texts are checked by content below.
        assertEquals(1, entries.getChildCount());
        WhatsNewGroupItem release = (WhatsNewGroupItem) entries.getChildAt(0);
        assertNotNull(findText(release, "First release"));
        assertNotNull(findText(release, "Interval workouts"));
        assertNotNull(findText(release, "Heart rate"));
    }

    /**
     * Pre-order search for the first TextView whose text matches by contentEquals. Subclasses such
     * as Button count as well, and null is returned when nothing matches.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void diagnosticPagesStartWithTheTabletAndBoardInfo() throws Exception {
        MainSettingsStorage.setPassword("");
        // the simulated board, connected as a simulator pairing leaves it
        HardwareThread thread = ErgoApplication.getHardware().getBackgroundThread();
        waitFor(() -> thread.getConnectingController() != null && ErgoApplication.getWorkout() != null);
        // Setting the simulator's MAC address on the connecting controller pairs it with the
        // simulated board.
        thread.getConnectingController().setMacAdress(Simulator.MAC_ADDRESS);
        // Waits for the board to run with up-to-date firmware, so the diagnostic pages read real
        // values.
        waitFor(() -> ErgoApplication.getHardwareState() == HardwareState.RUNNING && ErgoApplication.getHardware().isFirmwareUpToDate());
        MainSettingsActivity hub = Robolectric.buildActivity(MainSettingsActivity.class).setup().get();
        open(hub, R.string.settings_diagnostics);
        // Advances the main looper clock by 500 ms so delayed posts, such as the pager's first
        // page, run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // the pages belong to the hub (the pager's adapter is built on the activity)
        Fragment info = hub.getSupportFragmentManager().findFragmentByTag("f0");
        // ViewPager2's FragmentStateAdapter tags its fragments f plus the item id, and by default
        // the item id equals the position, so f0 is the first page.
        assertTrue(info instanceof TabDataFragment);
        TextView ergoId = info.getView().findViewById(R.id.tv_ergo_id);
        TextView firmware = info.getView().findViewById(R.id.tv_installed_firmware);
        // The firmware line ends with a colon, a space and the installed version number. The wait
        // covers the text being filled in after the board reports it.
        waitFor(() -> firmware.getText().toString().endsWith(": " + thread.getInstalledFirmwareVersion()));
        assertTrue(thread.getInstalledFirmwareVersion() > 0);
        assertTrue(ergoId.getText().toString().contains(String.valueOf(ErgoApplication.getErgoID())));

        // the analyzer, scope, motor test and PID pages open on the running board
        ViewPager2 pager = hub.findViewById(R.id.viewPager);
        // Entry i - 1 of this array is the class expected at pager position i, so positions 1 to 3
        // are analyzer pages and 4 to 6 are the motor pages.
        Class<?>[] pages = {SensorAnalyzerFragment.class, SensorAnalyzerFragment.class, SensorAnalyzerFragment.class,
                MotorEncoderFragment.class, MotorEncoderFragmentThree.class, MotorEncoderFragmentFour.class};
        for (int i = 1; i <= pages.length; i++) {
            // Passing false jumps without a smooth scroll, and the idle of 500 ms after it lets
            // the new page's fragment be created.
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertTrue(pages[i - 1].isInstance(hub.getSupportFragmentManager().findFragmentByTag("f" + i)));
        }
    }

    @Test
    public void playServicesUpdateIsFoundDownloadedAndHandedToTheInstaller() throws Exception {
        MainSettingsStorage.setPassword("");
        File root = Files.createTempDirectory("updates").toFile();
        File gms = new File(root, "GMS");
        assertTrue(gms.mkdir());
        // The update server serves the root folder, and the GMS subfolder holds one 50,000-byte
        // APK whose file name carries the version number checked below.
        Files.write(new File(gms, "250000000.apk").toPath(), new byte[50_000]);
        UpdateServer server = new UpdateServer(0, root);
        server.start();
        try {
            // Points the app's update requests at this server by storing its base URL in
            // preferences.
            PrefStorage.putString(PrefConstants.PREF_KEY_UPDATE_SERVER, server.baseUrl());
            // Uses reflection to null ApiClient's static apiService field, so no service instance
            // built before the URL was stored is left in it.
            Field service = ApiClient.class.getDeclaredField("apiService");
            service.setAccessible(true);
            service.set(null, null);
            AppConsole.online(RuntimeEnvironment.getApplication());
            ShadowSystemClock.advanceBy(Duration.ofSeconds(6));

            MainSettingsActivity hub = Robolectric.buildActivity(MainSettingsActivity.class).setup().get();
            View page = open(hub, R.string.settings_dependency_update).getView();
            TextView message = page.findViewById(R.id.software_tvMessage);
            // The check banner starts the lookup. The download banner appears only once an update
            // is found, and the message then names the version from the file name.
            findBanner(page, hub.getString(R.string.bubble_label_check)).performClick();
            waitFor(() -> findBanner(page, hub.getString(R.string.bubble_label_download)) != null);
            assertTrue(message.getText().toString().contains("250000000"));

            findBanner(page, hub.getString(R.string.bubble_label_download)).performClick();
            // After the download finishes, an install banner replaces it. Its click starts the
            // system installer from the application context.
            waitFor(() -> findBanner(page, hub.getString(R.string.bubble_label_install)) != null);
            findBanner(page, hub.getString(R.string.bubble_label_install)).performClick();
            Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        } finally {
            // Stops the server even when an assertion fails, so the port is released for other
            // tests.
            server.stop();
        }
    }

    /**
     * Polls condition until it holds, and returns at once if it is already true. Each round lets
     * 100 ms pass on the main looper, running the tasks that fall due, then sleeps 20 ms so
     * background threads can progress. An AssertionError is thrown once System.currentTimeMillis
     * passes 60,000 ms after the start.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
