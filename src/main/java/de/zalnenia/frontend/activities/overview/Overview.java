/*
 * Runs the screen where a rowing workout is chosen or built before it starts; the mode fragment,
 * the interval-type banners and several dialogs are given a reference to this activity and call
 * into it. Each start path builds a list of WorkoutIntervalConfig objects, registers it with
 * ErgoApplication.addPendingConfig under a key made from the current time in hex, puts that key in
 * the result intent and finishes. Time, distance and custom workouts are also written as XML to
 * app-private files named workout1.xml to workout100.xml, and the next free slot is found by a
 * binary search over file existence checks. Intervals built step by step collect in the shared
 * intervalConfigs list, and IntervalFragment.updateList is called after each change so the list on
 * screen follows it. Dialog and fragment fields hold only the most recently opened instance, so
 * the hide and dismiss calls act on that one.
 */
package de.zalnenia.frontend.activities.overview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.logging.AnalyticsEvent;
import de.zalnenia.backend.logging.Param;
import de.zalnenia.backend.logging.SafeAnalytics;
import de.zalnenia.backend.persistence.ExperimentalFeatureStorage;
import de.zalnenia.backend.persistence.OverviewStorage;
import de.zalnenia.backend.tools.LogCatcher;
import de.zalnenia.backend.workout.WorkoutIntervalConfig;
import de.zalnenia.dialogutil.DialogExtensionsKt;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.activities.ErgoActivity;
import de.zalnenia.frontend.activities.settings.SettingsBannerHolderFragment;
import de.zalnenia.frontend.activities.startmenu.WorkoutStartingFragment;
import de.zalnenia.frontend.activities.tools.BitmapTools;
import de.zalnenia.frontend.custumviews.Banner;
import de.zalnenia.frontend.custumviews.NewHeader;
import de.zalnenia.utils.ExtensionsKt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

import timber.log.Timber;

/**
 * The back key is ignored because onBackPressed is empty. The screen closes through the header
 * button, which returns RESULT_CANCELED, or through a start path, which returns RESULT_OK with a
 * config key (or RESULT_CANCELED when the config list is null).
 */
public class Overview extends ErgoActivity {

    public static final String TAG = "Overview";

    /**
     * Seconds per 500 m assumed by getProjectedDuration when it turns a distance interval into a
     * time range: the slow value gives the upper bound and the fast value the lower one.
     */
    private static final int SLOW_SPEED_ESTIMATE = 170;
    private static final int FAST_SPEED_ESTIMATE = 105;

    //Dialoge
    public TeamDialog teamDialog;
    /**
     * teamDialog above, modusDialog here and customValueDialog below hold the instance from the
     * latest open call. hideTeamDialog, hideModusDialog and hideCustomValueDialog dismiss through
     * them without a null check, so the matching open method must have run first.
     */
    public ModusDialog modusDialog;
    private CustomValueDialog customValueDialog;

    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    public NewHeader header;

    public SeatsFragment seatsFragment = new SeatsFragment();
    public ModusFragment modusFragment = new ModusFragment();
    public IntervalFragment intervalFragment = new IntervalFragment();
    /**
     * Intervals assembled by the add, change and repeat methods. getIntervalConfig hands out this
     * same list object, and deleteIntervalWorkout and hideCustomIntervalFragment empty it in
     * place.
     */
    private List<WorkoutIntervalConfig> intervalConfigs;
    private boolean isIntervalMode;
    private View background;


    private WorkoutStartingFragment loadingWorkoutFragment;

    /**
     * STANDARD, TIME and DISTANCE are whole-workout choices for setTrainingMode. In the add and
     * change methods TIME_INTERVAL becomes a Duration config, DISTANCE_INTERVAL a Distance config,
     * and any other value a Pause. startRepeatIntervalWorkout accepts TIME and DISTANCE as well as
     * their interval forms.
     */
    public enum TrainingMode {
        STANDARD,
        TIME,
        DISTANCE,
        REST_INTERVAL,
        TIME_INTERVAL,
        DISTANCE_INTERVAL
    }

    private TrainingMode mode;
    /**
     * Raw number passed with the chosen mode to setTrainingMode. STANDARD stores it too, although
     * its workout does not use it.
     */
    private int trainingModeValue;
    //Interval-Dialog
    private CustomIntervalDialog customIntervalDialog = null;
    /**
     * Each open call creates a new dialog and removes the previous instance in the same
     * transaction, so at most one of each kind is tracked here.
     */
    private RepeatIntervalDialog repeatIntervalDialog = null;
    /**
     * Built in onCreate with three banners. openIntervalTypeFragment adds or shows it, and
     * hideIntervalTypeFragment hides it again without detaching it.
     */
    private SettingsBannerHolderFragment intervalTypeFragment;


    /**
     * Callback type for parts whose background is replaced by a given Drawable.
     */
    public interface BackgraoundChangeable {
        void updateBackground(Drawable id);
    }

    //Host-Related
    protected Boolean isHost = false;
    /**
     * Seat count of the boat. updateRowerList builds one row per seat from 0 to numberOfSeats - 1,
     * so with 0 seats both lists end up empty.
     */
    protected int numberOfSeats = 0;
    protected String hostUserName;
    private final byte seatRequest = 0;
    private final byte[] saveSeats = null;
    /**
     * Latest names passed to updateRowerList, stored even while a drag is in progress. It starts
     * as an empty array so that isBoatFull never reads null.
     */
    private String[] saveRowerNames = new String[0];
    private Bitmap[] savePictures;

    /**
     * Declared after modusFragment so that this initializer sees the created instance. Moving it
     * above that field would put null in the array.
     */
    private final Fragment[] fragments = {modusFragment};

    /**
     * Backing rows for the two seat lists: seats 1 to 4 go in rowerList and seats 5 and up in
     * rowerList2. The adapters wrap these lists in onCreate, so updateRowerList edits them in
     * place and never replaces them.
     */
    private final List<Object> rowerList = new ArrayList<>(20);
    private final List<Object> rowerList2 = new ArrayList<>(20);

    private Overview_RowerListAdapter rowerListAdapter;
    private Overview_RowerListAdapter rowerListAdapter2;


    public int getNumberOfSeats() {
        return numberOfSeats;
    }

    public TrainingMode getTrainingMode() {
        return mode;
    }

    public int getTrainingModeValue() { // returns e.g. duration seconds or distance
        return trainingModeValue;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applies the zoom animation pair to the transition into this screen.
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);

        setContentView(R.layout.overview);

        background = findViewById(R.id.overviewlayout);

        // The initial intervalFragment gets its activity reference here.
        // openCustomIntervalFragment later swaps in a fresh instance and repeats the call.
        intervalFragment.setOverview(this);

        // Reuses the app-wide blurred background when one exists; otherwise the layout keeps its
        // own background.
        Drawable d = ErgoApplication.getBackgroundDrawableBlurred();
        if (d != null) {
            background.setBackground(d);
        }

        header = findViewById(R.id.header1);
        header.setBtnLeft(getString(R.string.back));
        header.setBtnLeftImage(R.drawable.btn_left_image);
        // Clears the header's own background so that it carries no drawable of its own over the
        // layout background.
        header.setBackground(null);

        // Leaving by the header button reports RESULT_CANCELED. openIntervalTypeFragment replaces
        // this listener for a while, and hideIntervalTypeFragment installs an equivalent one
        // again.
        header.getBtnLeft().setOnClickListener(new ErgoOnClickListener("close-overview") {
            @Override
            public void onClickEvent(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Prevents adding the mode fragment twice; the transaction is committed only in this
        // branch.
        if(!modusFragment.isAdded()) {
            ft.add(R.id.container, modusFragment).commit();
        }


        // Both adapters wrap activity-owned row lists and get seatsFragment. updateRowerList fills
        // those lists, and seatsFragment in turn receives both adapters and this activity.
        rowerListAdapter = new Overview_RowerListAdapter(this, R.layout.overview_listview, rowerList, seatsFragment);
        rowerListAdapter2 = new Overview_RowerListAdapter(this, R.layout.overview_listview, rowerList2, seatsFragment);

        // disable notify on change for the adapters
        rowerListAdapter.setNotifyOnChange(false);
        // With notify-on-change off, the clear and add calls in updateRowerList do not each
        // trigger a redraw. That method calls notifyDataSetChanged once, after both lists are
        // rebuilt.
        rowerListAdapter2.setNotifyOnChange(false);

        seatsFragment.setListAdapter(rowerListAdapter);
        seatsFragment.setListAdapter2(rowerListAdapter2);
        seatsFragment.setOverview(this);
        modusFragment.setOverview(this);

        // The banners are built at creation, so openIntervalTypeFragment only has to add or show
        // the fragment.
        initializeIntervalTypeFragment();

        // Starts with no intervals. Every add method appends here, so the list must exist before
        // any dialog callback arrives.
        intervalConfigs = new ArrayList<>();
        isIntervalMode = false;

    }

    /**
     * Looks the header container up by id on each call, independent of the header field, and
     * applies an opacity from 0 to 1.
     */
    public void setHeaderAlpha(float value) {
        View header = findViewById(R.id.headerLayout);
        header.setAlpha(value);
    }

    /**
     * Maps a 0 to 1 fraction to the 0 to 255 drawable alpha; for example 0.5f gives (int) 127.5,
     * which is 127.
     */
    public void setBackgroundAlpha(float value) {
        View view = findViewById(R.id.overviewlayout);
        view.getBackground().setAlpha((int) (value * 255));
    }

    public View getHeader() {
        return findViewById(R.id.headerLayout);
    }

    /**
     * Overrides the default, so the back key neither pops fragments nor finishes the activity.
     * Fragments and dialogs placed on the back stack stay until something dismisses them.
     */
    @Override
    public void onBackPressed () {

    }

    @Override
    public void doNothing(View caller) {
        //do nothing
    }

    /**
     * Updates the rowers List
     *
     * @param rowerNames : raw array of name Strings
     * @param seats      : raw array of seats
     * @param pictures   : raw array of rower pictures
     */
    private void updateRowerList(final String[] rowerNames, final byte[] seats, final Bitmap[] pictures) {
        // Names are stored before the drag check, so isBoatFull reflects the newest count even
        // when the redraw is skipped. While a seat is being dragged the method does nothing else,
        // and nothing here replays the update later.
        saveRowerNames = rowerNames;

        if (!seatsFragment.isDragActive()) {
            // The rebuild runs on the UI thread because the lists back adapters there. The arrays
            // are captured as final parameters and read when the Runnable runs.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rowerList.clear();
                    rowerList2.clear();

                    // numbers of seats can be set but no seat is occupied --> all empty seats
                    if(numberOfSeats > 0) {
                        // boatfullUserNotIn starts as true whenever there are seats, and the first
                        // empty seat in the loop clears it. It therefore stays true only when
                        // every seat has a rower.
                        seatsFragment.boatfullUserNotIn = true;
                    }

                    // computerSeats counts the empty seats, and computerSeatIndex keeps the last
                    // empty seat found.
                    int computerSeats = 0;
                    int computerSeatIndex = 0;
                    int row2Indicator = 0;

                    // The seats array is 1-based: seats[k] == 3 means the rower at index k of
                    // rowerNames and pictures sits on the third seat, which is found here when i
                    // is 2. If two entries name the same seat, the break keeps the lower index. A
                    // value outside 1..numberOfSeats never matches and leaves that rower out.
                    for (int i = 0; i < numberOfSeats; ++i) {

                        boolean seatEmpty = true;
                        int seatIndex = 0;


                        // search for the rower on seat i + 1 in the seats array
                        // seatIndex is the index of that rower in the arrays
                        // seatEmpty tells if no rower sits on this seat
                        for (int seat = 0; seat < seats.length; seat++) {
                            if (seats[seat] == i + 1) {
                                seatEmpty = false;
                                seatIndex = seat;
                                break;
                            }
                        }

                        // any empty seat means the boat is not full
                        if (seatEmpty) {
                            seatsFragment.boatfullUserNotIn = false;
                        }

                        if (seatEmpty) {
                            // the computer is occuping a separate seat in the boat
                            // if there are more than four seats, they have to be splitted into two listviews
                            computerSeats++;
                            // Seats 0 to 3 fill the first list and the rest fill the second. The
                            // fifth Row argument is true only for rows in the second list, and the
                            // sixth is true only for rows with a human rower.
                            if (i < 4) {
                                rowerList.add(new Overview_RowerListAdapter.Row("Computer", null, false, false, false, false));
                            } else {
                                rowerList2.add(new Overview_RowerListAdapter.Row("Computer", null, false, false, true, false));
                            }
                            computerSeatIndex = i;
                        } else {
                            // normal case. Human on this seat
                            try {
                                // getOwnPosition() == i flags the user's own row, and seatIndex ==
                                // 0 flags the rower at array index 0. If rowerNames or pictures is
                                // shorter than seats, the lookup throws, and that seat gets no
                                // row, so the list comes out one entry short.
                                if (i < 4) {
                                    rowerList.add(new Overview_RowerListAdapter.Row(rowerNames[seatIndex], pictures[seatIndex], seatsFragment.getOwnPosition() == i, seatIndex == 0, false, true));
                                } else {
                                    rowerList2.add(new Overview_RowerListAdapter.Row(rowerNames[seatIndex], pictures[seatIndex], seatsFragment.getOwnPosition() == i, seatIndex == 0, true, true));
                                }
                            } catch (Exception e) {
                                LogCatcher.write(e);
                            }
                        }
                    }

                    // the host automatically takes the only empty seat
                    if (computerSeats == 1 && seatsFragment.getOwnPosition() == 0 && isHost) {
                        // Runs only when exactly one seat is empty, own position is 0 and this
                        // device is the host. In that case computerSeatIndex is that single empty
                        // seat, and the host is seated there.
                        try {
                            seatAndJoin((byte) (computerSeatIndex));
                            seatsFragment.setOwnPosition((byte) (computerSeatIndex));
                        } catch (Exception e) {
                            LogCatcher.write(e);
                        }
                    }

                    // update the rowerlist adapters which are responsible for drawing the seats
                    rowerListAdapter.notifyDataSetChanged();
                    rowerListAdapter2.notifyDataSetChanged();

                    // more than four seats need the two-list layout
                    if (getNumberOfSeats() > 4) {
                        // Called on every rebuild with more than four seats. Nothing here switches
                        // the layout back when the count later drops to four or fewer.
                        seatsFragment.prepareListStyleForEight();
                    }
                }
            });
        }

    }

    /**
     * Marks the user as seated; the host gets the start button.
     *
     * @param pos the Position he wants to seat
     */
    public void seatAndJoin(byte pos) {
        // Sets only the seated flag and, for the host, the start button. In updateRowerList the
        // caller records the position itself with setOwnPosition afterwards.
        seatsFragment.userHasSeat = true;
        if (this.isHost) {
            seatsFragment.setStartBtn();
        }
    }

    public void openTeamDialog() {
        try {
            // Captures the current screen through the view drawing cache and shrinks it to a
            // quarter in each dimension, so 1080 by 1920 becomes 270 by 480. It is then blurred
            // with BitmapTools.fastblur using 10 and used as the dialog backdrop.
            background = findViewById(R.id.overviewlayout);
            background.setDrawingCacheEnabled(true);
            background.buildDrawingCache();
            Bitmap bitmap = background.getDrawingCache();

            Bitmap zoom = Bitmap.createScaledBitmap(bitmap,
                    bitmap.getWidth() / 4,
                    bitmap.getHeight() / 4,
                    true);

            Bitmap bluredBitmap = BitmapTools.fastblur(zoom, 10);
            BitmapDrawable drawable = new BitmapDrawable(bluredBitmap);
            // The cache is turned off only after the scaled copy exists, because the cached bitmap
            // is the source for createScaledBitmap.
            background.setDrawingCacheEnabled(false);


            FragmentManager fm = getSupportFragmentManager();
            // Each call creates a new TeamDialog, adds it over android.R.id.content with a fade
            // and puts it on the back stack.
            teamDialog = new TeamDialog();
            teamDialog.setOverview(this);
            teamDialog.setBackground(drawable);
            FragmentTransaction ft = fm.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.add(android.R.id.content, teamDialog).addToBackStack(null).commit();
        } catch (Exception e) {
            // Any failure is logged and no dialog opens. One example is a view too small to scale:
            // under 4 pixels in either dimension the scaled size is zero, which createScaledBitmap
            // rejects.
            LogCatcher.write(e);
        }

    }


    /**
     * Adds a fresh ModusDialog into the container that also holds modusFragment. A dialog opened
     * earlier is not removed here.
     */
    public void openModusDialog() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            modusDialog = new ModusDialog();
            modusDialog.setOverview(this);
            FragmentTransaction ft = fm.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            if (!modusDialog.isAdded()) {
                ft.add(R.id.container, modusDialog).addToBackStack(null).commit();
            }
        } catch (Exception e) {
            LogCatcher.write(e);
        }
    }

    /**
     * Takes a View it ignores. Unlike the no-argument form, it dismisses even while the activity
     * is finishing.
     */
    public void hideTeamDialog(View v) {
        teamDialog.dismiss();
    }

    /**
     * Skips the dismiss once finishing has begun, so a callback that arrives during finish does
     * not touch the dialog.
     */
    public void hideTeamDialog() {
        if (!isFinishing())
            teamDialog.dismiss();
    }

    /**
     * ModusDialog interactions
     */
    public void setTrainingMode(TrainingMode mode, int duration) {
        // Shows the loading fragment first, records mode and value, then builds a single-entry
        // workout. Only STANDARD, DISTANCE and TIME are handled: any interval mode leaves workout
        // null, and startRowingAsHost(null) then returns RESULT_CANCELED and finishes. This
        // overload saves nothing to storage.
        openLoadingWorkoutFragment();
        this.mode = mode;
        trainingModeValue = duration;
        List<WorkoutIntervalConfig> workout = null;
        Timber.i("setTrainingMode: %d", duration);
        switch (mode) {
            case STANDARD:
                workout = setWorkoutToStandart();
                break;
            case DISTANCE:
                workout = setWorkoutToDistance(duration);
                break;
            case TIME:
                workout = setWorkoutToDuration(duration);
                break;
        }
        startRowingAsHost(workout);
    }

    public void setTrainingMode(TrainingMode mode, int duration, int resistance, float speedInKph) {
        // A speed of zero or below means no pace, so the call falls through to the three-argument
        // form. Otherwise the speed is passed into the Distance or Duration config.
        if (speedInKph <= 0) {
            setTrainingMode(mode, duration, resistance);
            return;
        }
        openLoadingWorkoutFragment();
        this.mode = mode;
        trainingModeValue = duration;
        List<WorkoutIntervalConfig> workout = null;
        Timber.i("setTrainingMode: %d with resistance %d", duration, resistance);

        // STANDARD carries only the resistance and is not written to storage. DISTANCE and TIME
        // are saved as a custom workout file before the start.
        switch (mode) {
            case STANDARD:
                workout = setWorkoutToStandart(resistance);
                break;
            case DISTANCE:
                workout = setWorkoutToDistance(duration, resistance, speedInKph);
                saveWorkoutToStorage(workout);
                break;
            case TIME:
                workout = setWorkoutToDuration(duration, resistance, speedInKph);
                saveWorkoutToStorage(workout);
                break;
        }
        startRowingAsHost(workout);
    }

    public void setTrainingMode(TrainingMode mode, int duration, int resistance) {
        // Same flow as the four-argument form without a pace. Each entry gets
        // setResistanceLevel(resistance, true), and DISTANCE and TIME are saved before the start.
        openLoadingWorkoutFragment();
        this.mode = mode;
        trainingModeValue = duration;
        List<WorkoutIntervalConfig> workout = null;
        Timber.i("setTrainingMode: %d with resistance %d", duration, resistance);

        switch (mode) {
            case STANDARD:
                workout = setWorkoutToStandart(resistance);
                break;
            case DISTANCE:
                workout = setWorkoutToDistance(duration, resistance);
                saveWorkoutToStorage(workout);
                break;
            case TIME:
                workout = setWorkoutToDuration(duration, resistance);
                saveWorkoutToStorage(workout);
                break;
        }
        startRowingAsHost(workout);
    }

    public void hideModusDialog() {
        if (!isFinishing())
            modusDialog.dismiss();
    }

    public List<WorkoutIntervalConfig> setWorkoutToDuration(int duration) {
        // Each setWorkoutTo... builder returns a new list with one entry and leaves
        // intervalConfigs untouched. The resistance variants call setResistanceLevel(resistance,
        // true) on that entry.
        WorkoutIntervalConfig durationWorkout = new WorkoutIntervalConfig.Duration(duration);
        List<WorkoutIntervalConfig> list = new ArrayList<>();
        list.add(durationWorkout);
        return list;
    }

    public List<WorkoutIntervalConfig> setWorkoutToDuration(int duration, int resistance) {
        WorkoutIntervalConfig durationWorkout = new WorkoutIntervalConfig.Duration(duration);
        durationWorkout.setResistanceLevel(resistance, true);
        List<WorkoutIntervalConfig> list = new ArrayList<>();
        list.add(durationWorkout);
        return list;
    }

    public List<WorkoutIntervalConfig> setWorkoutToDuration(int duration, int resistance, float speedInKph) {
        WorkoutIntervalConfig durationWorkout = new WorkoutIntervalConfig.Duration(duration, speedInKph);
        durationWorkout.setResistanceLevel(resistance, true);
        List<WorkoutIntervalConfig> list = new ArrayList<>();
        list.add(durationWorkout);
        return list;
    }

    public List<WorkoutIntervalConfig> setWorkoutToStandart() {
        WorkoutIntervalConfig standardWorkout = new WorkoutIntervalConfig.Standard();
        List<WorkoutIntervalConfig> list = new ArrayList<>();
        list.add(standardWorkout);
        return list;
    }

    public List<WorkoutIntervalConfig> setWorkoutToStandart(int resistance) {
        WorkoutIntervalConfig standardWorkout = new WorkoutIntervalConfig.Standard();
        standardWorkout.setResistanceLevel(resistance, true);
        List<WorkoutIntervalConfig> list = new ArrayList<>();
        list.add(standardWorkout);
        return list;
    }

    public void addIntervalToWorkout(TrainingMode type, int value) {
        // Unlike the other add overloads, this one accepts any value, including zero or negative,
        // and stores -1 as the resistance. STANDARD and every other non-interval type become a
        // Pause.
        WorkoutIntervalConfig intervalConfig;
        if (type == TrainingMode.TIME_INTERVAL) {
            intervalConfig = new WorkoutIntervalConfig.Duration(value);
        } else if (type == TrainingMode.DISTANCE_INTERVAL) {
            intervalConfig = new WorkoutIntervalConfig.Distance(value);
        } else {
            intervalConfig = new WorkoutIntervalConfig.Pause(value);
        }
        intervalConfig.setResistanceLevel(-1, true);
        intervalConfigs.add(intervalConfig);
        Timber.d("added interval, total size is now %d", intervalConfigs.size());
        intervalFragment.updateList();
    }

    public void changeIntervalInWorkout(WorkoutIntervalConfig oldConfig, TrainingMode type, int value, int resistance,
            float pace, boolean isCarryOverEnabled) {
        // The replacement is built from type, value and pace, and the pace goes to the
        // constructors even when it is zero or below.
        WorkoutIntervalConfig intervalConfig;
        if (type == TrainingMode.TIME_INTERVAL) {
            intervalConfig = new WorkoutIntervalConfig.Duration(value, pace);
        } else if (type == TrainingMode.DISTANCE_INTERVAL) {
            intervalConfig = new WorkoutIntervalConfig.Distance(value, pace);
        } else {
            intervalConfig = new WorkoutIntervalConfig.Pause(value);
        }
        // For rests, the carry-over flag is also the second argument to setResistanceLevel; work
        // intervals always pass true.
        if (type == TrainingMode.REST_INTERVAL) {
            intervalConfig.setResistanceLevel(resistance, isCarryOverEnabled);
        } else {
            intervalConfig.setResistanceLevel(resistance, true);
        }
        intervalConfig.setCarryOverResistanceEnabled(isCarryOverEnabled);

        // replace the old interval at the same position
        if (intervalConfigs.contains(oldConfig)) {
            // The lookup uses equals, so a config that is not in the list changes nothing and
            // skips the refresh. Removing the entry and inserting at the saved index keeps the
            // order: replacing B in [A, B, C] gives [A, B', C].
            int index = intervalConfigs.indexOf(oldConfig);
            intervalConfigs.remove(oldConfig);
            intervalConfigs.add(index, intervalConfig);
            intervalFragment.updateList();
        }
    }

    public void addIntervalToWorkout(TrainingMode type, int value, int resistance) {
        // Values of zero or below are dropped without a list refresh.
        if (value <= 0) {
            return;
        }
        WorkoutIntervalConfig intervalConfig;
        if (type == TrainingMode.TIME_INTERVAL) {
            intervalConfig = new WorkoutIntervalConfig.Duration(value);
        } else if (type == TrainingMode.DISTANCE_INTERVAL) {
            intervalConfig = new WorkoutIntervalConfig.Distance(value);
        } else {
            intervalConfig = new WorkoutIntervalConfig.Pause(value);
        }
        intervalConfig.setResistanceLevel(resistance, true);
        intervalConfigs.add(intervalConfig);
        Timber.d("added interval, total size is now %d", intervalConfigs.size());
        intervalFragment.updateList();
    }

    public void addIntervalToWorkoutCarryOver(TrainingMode type, int value, int resistance, boolean isCarryOverMode) {
        // Same as the three-argument add, but it also records the carry-over flag. The
        // five-argument add falls back to this method when no pace is given.
        if (value <= 0) {
            return;
        }
        WorkoutIntervalConfig intervalConfig;
        if (type == TrainingMode.TIME_INTERVAL) {
            intervalConfig = new WorkoutIntervalConfig.Duration(value);
        } else if (type == TrainingMode.DISTANCE_INTERVAL) {
            intervalConfig = new WorkoutIntervalConfig.Distance(value);
        } else {
            intervalConfig = new WorkoutIntervalConfig.Pause(value);
        }
        if (type == TrainingMode.REST_INTERVAL) {
            intervalConfig.setResistanceLevel(resistance, isCarryOverMode);
        } else {
            intervalConfig.setResistanceLevel(resistance, true);
        }
        intervalConfig.setCarryOverResistanceEnabled(isCarryOverMode);
        intervalConfigs.add(intervalConfig);
        Timber.d("added interval, total size is now %d", intervalConfigs.size());
        intervalFragment.updateList();
    }

    public void addIntervalToWorkout(TrainingMode type, int value, int resistance, float pace, boolean isCarryOverMode) {
        if (value <= 0) {
            return;
        }
        // A pace of zero or below means none, and then the carry-over variant adds the interval
        // without a pace. The value check runs first, so nothing is added for value <= 0 on either
        // path.
        if (pace <= 0) {
            addIntervalToWorkoutCarryOver(type, value, resistance, isCarryOverMode);
            return;
        }
        WorkoutIntervalConfig intervalConfig;
        if (type == TrainingMode.TIME_INTERVAL) {
            intervalConfig = new WorkoutIntervalConfig.Duration(value, pace);
        } else if (type == TrainingMode.DISTANCE_INTERVAL) {
            intervalConfig = new WorkoutIntervalConfig.Distance(value, pace);
        } else {
            intervalConfig = new WorkoutIntervalConfig.Pause(value);
        }
        if (type == TrainingMode.REST_INTERVAL) {
            intervalConfig.setResistanceLevel(resistance, isCarryOverMode);
        } else {
            intervalConfig.setResistanceLevel(resistance, true);
        }
        intervalConfig.setCarryOverResistanceEnabled(isCarryOverMode);
        intervalConfigs.add(intervalConfig);
        Timber.d("added interval, total size is now %d", intervalConfigs.size());
        intervalFragment.updateList();
    }

    public void startRepeatIntervalWorkout(TrainingMode type, int intVal, int intRes, int pauseVal, int pauseRes,
            int repeats) {
        // Passes 0f for both paces, which the full overload treats as no pace for the work
        // interval.
        startRepeatIntervalWorkout(type, intVal, intRes, 0f, pauseVal, pauseRes, 0f, repeats);
    }

    public void startRepeatIntervalWorkout(TrainingMode type, int intVal, int intRes, float intPace, int pauseVal,
            int pauseRes, float pausePace, int repeats) {
        // Appends one work interval and, if pauseVal > 0, one pause to the shared intervalConfigs.
        // Intervals added earlier stay in front of them and are saved and repeated as well. A work
        // value of 0 or below, or a type other than a time or distance mode, returns before
        // anything is added.
        if (intVal <= 0) {
            return;
        }
        WorkoutIntervalConfig intervalConfig;
        if (type == TrainingMode.DISTANCE_INTERVAL || type == TrainingMode.DISTANCE) {
            if (intPace <= 0) {
                intervalConfig = new WorkoutIntervalConfig.Distance(intVal);
            } else {
                intervalConfig = new WorkoutIntervalConfig.Distance(intVal, intPace);
            }
        } else if (type == TrainingMode.TIME_INTERVAL || type == TrainingMode.TIME) {
            if (intPace <= 0) {
                intervalConfig = new WorkoutIntervalConfig.Duration(intVal);
            } else {
                intervalConfig = new WorkoutIntervalConfig.Duration(intVal, intPace);
            }
        } else {
            return;
        }
        intervalConfig.setResistanceLevel(intRes, true);
        intervalConfigs.add(intervalConfig);

        if (pauseVal > 0) {
            WorkoutIntervalConfig pauseConfig = new WorkoutIntervalConfig.Pause(pauseVal);
            pauseConfig.setResistanceLevel(pauseRes, true);
            intervalConfigs.add(pauseConfig);
        }

        // repeats > 0 saves the list and starts it through startRowingAsHost(list, repeats), and
        // -1 saves it and starts it endlessly. Any other count, 0 or below -1, returns after the
        // intervals were appended, without saving or starting. Example: 500 m work, 60 s pause and
        // 4 repeats on an empty list give a pending workout of eight entries.
        if (repeats > 0) {
            try {
                saveWorkoutToStorage(parseRepeatIntervalToXML(intervalConfigs, repeats));
                int i = OverviewStorage.getMaxCustomInterval();
                OverviewStorage.setMaxCustomInterval((i < 1 ? getFirstFreeFileIndex() - 1 : i) + 1);
            } catch (Exception e) {
                // Only serialization errors reach this catch, because saveWorkoutToStorage(String)
                // handles its own write failures. The workout starts either way.
                Timber.d(e, "Failed to save repeatInterval as XML");
            }
            startRowingAsHost(intervalConfigs, repeats);
        } else if (repeats == -1) {
            // -1 repeats the interval endlessly
            try {
                saveWorkoutToStorage(parseRepeatIntervalToXML(intervalConfigs, repeats));
                int i = OverviewStorage.getMaxCustomInterval();
                OverviewStorage.setMaxCustomInterval((i < 1 ? getFirstFreeFileIndex() - 1 : i) + 1);
            } catch (Exception e) {
                Timber.d(e, "Failed to save -1 interval type to storage");
            }
            startRowingAsHost(intervalConfigs, true);
        }
    }

    public List<WorkoutIntervalConfig> setWorkoutToDistance(int distance) {
        WorkoutIntervalConfig distanceWorkout = new WorkoutIntervalConfig.Distance(distance);
        List<WorkoutIntervalConfig> list = new ArrayList<>();
        list.add(distanceWorkout);
        return list;
    }

    public List<WorkoutIntervalConfig> setWorkoutToDistance(int distance, int resistance) {
        WorkoutIntervalConfig distanceWorkout = new WorkoutIntervalConfig.Distance(distance);
        distanceWorkout.setResistanceLevel(resistance, true);
        List<WorkoutIntervalConfig> list = new ArrayList<>();
        list.add(distanceWorkout);
        return list;
    }

    public List<WorkoutIntervalConfig> setWorkoutToDistance(int distance, int resistance, float speedInKph) {
        WorkoutIntervalConfig distanceWorkout = new WorkoutIntervalConfig.Distance(distance, speedInKph);
        distanceWorkout.setResistanceLevel(resistance, true);
        List<WorkoutIntervalConfig> list = new ArrayList<>();
        list.add(distanceWorkout);
        return list;
    }

    /**
     * Interval-Dialog interactions
     */
    public void startIntervalWorkout() {

        // An empty list gets one Standard entry and is not saved; a non-empty list is saved first.
        // Either way the same shared list object goes to startRowingAsHost, which may ask the user
        // how to start before it finishes.
        openLoadingWorkoutFragment();

        //If there is no workout set, the interval falls back to a standard training.
        if (intervalConfigs.isEmpty()) {
            WorkoutIntervalConfig defaultWorkout = new WorkoutIntervalConfig.Standard();
            intervalConfigs.add(defaultWorkout);
        } else {
            saveWorkoutToStorage(intervalConfigs);
        }
        startRowingAsHost(intervalConfigs);
    }

    private void saveWorkoutToStorage(List<WorkoutIntervalConfig> intervalConfigs1) {
        // After the write, getFirstFreeFileIndex points one past the new file. When no counter is
        // stored yet (i < 1), subtracting one and adding one leaves that index: after workout1.xml
        // is written, the first free index is 1, so the counter becomes 1. A stored counter of 5
        // becomes 6. A serialization error skips both the write and the counter update.
        try {
            //Increase workout index
            saveWorkoutToStorage(parseIntervalToXML(intervalConfigs1));
            int i = OverviewStorage.getMaxCustomInterval();
            OverviewStorage.setMaxCustomInterval((i < 1 ? getFirstFreeFileIndex() - 1 : i) + 1);
            Timber.d("parseintervaltoxml called");
        } catch (Exception e) {
            Timber.d(e, "Failed to stored created workout");
        }

    }

    private String getProjectedDuration(List<WorkoutIntervalConfig> configs) {

        // Sums two totals in seconds. Time and rest intervals add their seconds to both totals; a
        // distance interval adds distance / 500 times the fast or slow estimate. Example: one 2000
        // m interval gives 420 s and 680 s, floor(7.0) = 7 and ceil(11.33) = 12, so the result is
        // "7 - 12". Other types add nothing, and an empty list gives "0".
        int fastDuration = 0;
        int slowDuration = 0;

        for (WorkoutIntervalConfig config : configs) {
            switch (config.getType()) {
                case Duration:
                    WorkoutIntervalConfig.Duration durationConfig = (WorkoutIntervalConfig.Duration)config;
                    fastDuration += durationConfig.getDurationSeconds();
                    slowDuration += durationConfig.getDurationSeconds();
                    break;
                case Distance:
                    WorkoutIntervalConfig.Distance distanceConfig = (WorkoutIntervalConfig.Distance)config;
                    fastDuration += distanceConfig.getDistance() * FAST_SPEED_ESTIMATE / 500;
                    slowDuration += distanceConfig.getDistance() * SLOW_SPEED_ESTIMATE / 500;
                    break;
                case Pause:
                    WorkoutIntervalConfig.Pause pauseConfig = (WorkoutIntervalConfig.Pause)config;
                    fastDuration += pauseConfig.getDurationSeconds();
                    slowDuration += pauseConfig.getDurationSeconds();
                    break;
                default:
                    break;
            }
        }

        int minutesMin = (int)Math.floor((double)fastDuration / 60);
        int minutesMax = (int)Math.ceil((double)slowDuration / 60);

        StringBuilder sb = new StringBuilder();
        // The bounds can differ even without distance intervals: a lone 600 s interval gives "10",
        // but a lone 90 s interval gives floor 1 and ceil 2, so "1 - 2".
        if (minutesMin == minutesMax) {
            sb.append(minutesMin);
        } else {
            sb.append(minutesMin).append(" - ").append(minutesMax);
        }

        return sb.toString();

    }

    /**
     * Serializes the intervals as one workout entry inside workouts/workoutlevel at level 3,
     * marked repeat=true with numberRepeats, which may be -1. Each interval element gets type,
     * value and resistance, where resistance is 0 when there is none or it is not positive. pace
     * and isEnabled are written only when set.
     */
    public String parseRepeatIntervalToXML(List<WorkoutIntervalConfig> intervalConfigs1, int repeat) throws Exception {


        //Use the stored index if set, otherwise the first free file index

        int savedIndex = OverviewStorage.getMaxCustomIntervalX();

        //Defining ID for Interval Workout
        int i = savedIndex < 1 ? Math.max(getFirstFreeFileIndex(), 1) : savedIndex;
        // The length description covers one pass of the intervals and is not multiplied by the
        // repeat count.
        String projectedDuration = getProjectedDuration(intervalConfigs1);

        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);
        serializer.startDocument("UTF-8", true);

        serializer.startTag("", "workouts");
        serializer.startTag("", "workoutlevel");

        serializer.attribute("", "level", String.valueOf(3));

        //Defining the workout entry
        serializer.startTag("", "workout");
        // The name uses i + 1 in the localized template. With no stored index below 1, i is the
        // first free file index but at least 1, so an empty folder gives i = 1 and the number 2.
        serializer.attribute("", "name", String.format(getString(R.string.interval_custom_numbered), i + 1));
        serializer.attribute("", "length_desc", projectedDuration + " min");
        serializer.attribute("", "icon", "icon_custom");
        serializer.attribute("", "text", "An awesome custom workout.");
        //We repeat this one
        serializer.attribute("", "repeat", String.valueOf(true));
        serializer.attribute("", "numberRepeats", String.valueOf(repeat));
        Timber.d("repeated interval: %b, number repeats %d", true, repeat);

        for (WorkoutIntervalConfig intervalConfig : intervalConfigs1) {
            serializer.startTag("", "interval");

            serializer.attribute("", "type", intervalConfig.getTypeAsString());
            serializer.attribute("", "value", intervalConfig.getValueAsString());
            if (intervalConfig.isCarryOverResistanceEnabled()) {
                serializer.attribute("", "isEnabled", String.valueOf(intervalConfig.isCarryOverResistanceEnabled()));
            }
            if (intervalConfig.getPaceBoatSpeed() > 0) {
                serializer.attribute("", "pace", String.valueOf(intervalConfig.getPaceBoatSpeed()));
            }
            if (intervalConfig.hasResistanceLevel() && intervalConfig.getResistanceLevel() > 0) {
                serializer.attribute("", "resistance", String.valueOf(intervalConfig.getResistanceLevel()));
            } else {
                serializer.attribute("", "resistance", String.valueOf(0));
            }
            serializer.endTag("", "interval");
        }

        serializer.endTag("", "workout");


        serializer.endTag("", "workoutlevel");
        serializer.endTag("", "workouts");

        serializer.endDocument();

        return writer.toString();
    }

    /**
     * Same document layout as parseRepeatIntervalToXML without the repeat attributes; pace comes
     * before isEnabled, which changes only the attribute order. The index floor here is 0, so with
     * no stored index and no files the name number is 1.
     */
    public String parseIntervalToXML(List<WorkoutIntervalConfig> intervalConfigs1) throws Exception {
        //Use the stored index if set, otherwise the first free file index
        int savedIndex = OverviewStorage.getMaxCustomIntervalX();

        //Defining ID for Interval Workout
        int i = savedIndex < 1 ? Math.max(getFirstFreeFileIndex(), 0) : savedIndex;
        String projectedDuration = getProjectedDuration(intervalConfigs1);

        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);
        serializer.startDocument("UTF-8", true);

        serializer.startTag("", "workouts");
        serializer.startTag("", "workoutlevel");

        serializer.attribute("", "level", String.valueOf(3));

        //Defining the workout entry
        serializer.startTag("", "workout");
        serializer.attribute("", "name", String.format(getString(R.string.interval_custom_numbered), i + 1));
        serializer.attribute("", "length_desc", projectedDuration + " min");
        serializer.attribute("", "icon", "icon_custom");
        serializer.attribute("", "text", "An awesome custom workout.");


        for (WorkoutIntervalConfig intervalConfig : intervalConfigs1) {
            serializer.startTag("", "interval");

            serializer.attribute("", "type", intervalConfig.getTypeAsString());
            serializer.attribute("", "value", intervalConfig.getValueAsString());
            if (intervalConfig.getPaceBoatSpeed() > 0) {
                serializer.attribute("", "pace", String.valueOf(intervalConfig.getPaceBoatSpeed()));
            }
            if (intervalConfig.isCarryOverResistanceEnabled()) {
                serializer.attribute("", "isEnabled", String.valueOf(intervalConfig.isCarryOverResistanceEnabled()));
            }
            // Resistance is always written, as 0 when the config has none or a value of 0 or
            // below.
            if (intervalConfig.hasResistanceLevel() && intervalConfig.getResistanceLevel() > 0) {
                serializer.attribute("", "resistance", String.valueOf(intervalConfig.getResistanceLevel()));
            } else {
                serializer.attribute("", "resistance", String.valueOf(0));
            }

            serializer.endTag("", "interval");
        }

        serializer.endTag("", "workout");


        serializer.endTag("", "workoutlevel");
        serializer.endTag("", "workouts");

        serializer.endDocument();

        return writer.toString();
    }

    private void initDistanceIntervalFragment() {
        // Reuses or creates the dialog and sets it to DISTANCE without adding it to any container.
        if (repeatIntervalDialog == null) {
            repeatIntervalDialog = new RepeatIntervalDialog();
        }

        repeatIntervalDialog.setType(RepeatIntervalDialog.RepeatWorkoutType.DISTANCE);
    }

    private void closeRepeatIntervalFragment() {
        // Dismisses only a tracked dialog, and only while the activity is not finishing.
        if (repeatIntervalDialog != null) {
            if (!this.isFinishing()) {
                repeatIntervalDialog.dismiss();
            }
        }
    }

    private void openRepeatDistanceIntervalFragment() {
        try {

            // The old instance is removed in the same transaction that adds the new one into
            // R.id.overview_layout, so only one repeat dialog is attached. The add goes on the
            // back stack.
            RepeatIntervalDialog previousDialog = null;
            if (repeatIntervalDialog != null) {
                previousDialog = repeatIntervalDialog;
            }
            repeatIntervalDialog = new RepeatIntervalDialog();
            repeatIntervalDialog.setType(RepeatIntervalDialog.RepeatWorkoutType.DISTANCE);
            FragmentTransaction customIntervalDialogTransaction = getSupportFragmentManager().beginTransaction();

            if (previousDialog != null) {
                customIntervalDialogTransaction.remove(previousDialog);
            }

            if (!repeatIntervalDialog.isAdded()) {
                customIntervalDialogTransaction.add(R.id.overview_layout, repeatIntervalDialog).addToBackStack(null).commit();
            }
        } catch (Exception e) {
            LogCatcher.write(e);
        }
    }

    private void openRepeatDurationIntervalFragment() {
        try {

            // Identical to the distance variant except for the TIME type.
            RepeatIntervalDialog previousDialog = null;
            if (repeatIntervalDialog != null) {
                previousDialog = repeatIntervalDialog;
            }
            repeatIntervalDialog = new RepeatIntervalDialog();
            repeatIntervalDialog.setType(RepeatIntervalDialog.RepeatWorkoutType.TIME);
            FragmentTransaction customIntervalDialogTransaction = getSupportFragmentManager().beginTransaction();

            if (previousDialog != null) {
                customIntervalDialogTransaction.remove(previousDialog);
            }

            if (!repeatIntervalDialog.isAdded()) {
                customIntervalDialogTransaction.add(R.id.overview_layout, repeatIntervalDialog).addToBackStack(null).commit();
            }
        } catch (Exception e) {
            LogCatcher.write(e);
        }
    }

    private void openLoadingWorkoutFragment() {
        // Each call adds a new WorkoutStartingFragment over the whole content area and onto the
        // back stack. Nothing here removes it, because the start paths finish the activity.
        loadingWorkoutFragment = new WorkoutStartingFragment();
        loadingWorkoutFragment.setStartTarget(WorkoutStartingFragment.StartTarget.ROWING_WORKOUT);

        FragmentTransaction customIntervalDialogTransaction = getSupportFragmentManager().beginTransaction();
        customIntervalDialogTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        customIntervalDialogTransaction.add(android.R.id.content, loadingWorkoutFragment).addToBackStack(null).commit();
    }

    // binary search for the first index whose workout file does not exist yet
    private int getFirstFreeFileIndex() {
        // Index k stands for workout(k+1).xml, so 0 means workout1.xml, and existing files are
        // assumed to form an unbroken run from workout1.xml. With workout1 to workout3 present,
        // probes 49, 24, 12, 6 and 3 miss, 1 and 2 hit, and the loop ends at 3, which is
        // workout4.xml. With no files the result is 0. When workout99.xml exists the result is 99,
        // whether or not workout100.xml exists.
        int imin = 0;
        int imax = 99;
        int index = (int) Math.floor((imax) / 2f);
        while (imin < imax) {
            if (!fileExists(String.format("workout%d.xml", index + 1))) {
                imax = index;
                if (index == imin) {
                    imin = index + 1;
                }
                index = (int) Math.floor((imin + imax) / 2f);
            } else {
                if (index == imin) {
                    imin = index + 1;
                } else {
                    imin = index;
                }
                index = (int) Math.floor((imin + imax) / 2f);
            }
        }
        return index;
    }

    public void saveWorkoutToStorage(String xml) {
        // names[k] holds workout(k+1).xml for k from 0 to 99, the same names that
        // getFirstFreeFileIndex probes.
        boolean[] fileSuccessfullyAppended = new boolean[Math.max(0, 100)];
        String[] names = new String[Math.max(0, 100)];
        for (int i = 0; i < 100; i++) {

            names[i] = String.format("workout%d.xml", i + 1);
        }


        // The write goes to the first free index, so the new file extends the run that the binary
        // search expects.
        int i = getFirstFreeFileIndex();
        Timber.d("target index is %s ", i);

        // At index 99, each existing workout(j+2).xml is renamed onto workout(j+1).xml for j from
        // 0 to 98, moving every file down one slot before the write into workout100.xml. A failed
        // rename is recorded as false, and the loop continues.
        if (i == 99) {
            //start shifting to remove the workout at pos 0
            for (int j = 0; j < 99; j++) {
                if (fileExists(names[j + 1])) {

                    File newFile = getApplicationContext().getFileStreamPath(names[j]);
                    File fileToRename = getApplicationContext().getFileStreamPath(names[j + 1]);
                    fileSuccessfullyAppended[j + 1] = fileToRename.renameTo(newFile);
                }
            }

        }

        // Writes in MODE_PRIVATE and replaces any file of that name; getBytes uses the platform
        // default charset, which on Android is UTF-8 as the document declares. Write failures are
        // logged and not thrown.
        try (FileOutputStream outputStream = openFileOutput(names[i], MODE_PRIVATE)) {
            outputStream.write(xml.getBytes());
            Timber.d("xml saved");
        } catch (Exception e) {
            Timber.d("couldn't save xml");
            Timber.e(e);
        }
    }

    public boolean fileExists(String fname) {
        // Checks the app's private files directory, the same place openFileOutput writes to.
        File file = getApplicationContext().getFileStreamPath(fname);
        return file.exists();
    }


    public void deleteIntervalWorkout() {
        // Empties the shared list in place, so any holder of the getIntervalConfig reference also
        // sees it empty. The list on screen is not refreshed here.
        intervalConfigs.clear();
    }


    public Boolean isBoatFull() {
        // Compares the seat count with the number of names last passed to updateRowerList, not
        // with occupied seats. Three names in a three-seat boat count as full. Before any update
        // the empty array counts as full only when numberOfSeats is 0.
        return (numberOfSeats == saveRowerNames.length);
    }


    public List<WorkoutIntervalConfig> getIntervalConfig() {
        return intervalConfigs;
    }

    public void startRowingAsHost(List<WorkoutIntervalConfig> configs, boolean isInfinite ) {
        // Path for endless repeats: the key stores the unexpanded list, and the repeat extra
        // carries the flag. A null list cancels and finishes after the loading fragment has
        // already been added.
        openLoadingWorkoutFragment();

        if (configs == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // The key is the current time in milliseconds written in hex (4096 ms would give "1000"),
        // and it is the only link between the result intent and the stored list.
        String key = Long.toHexString(System.currentTimeMillis());
        ErgoApplication.addPendingConfig(key, configs);

        Intent returnIntent = new Intent();
        returnIntent.putExtra("de.zalnenia.keys.intent.extra.workout.config", key);
        returnIntent.putExtra("de.zalnenia.keys.intent.extra.workout.repeat", isInfinite);

        setResult(RESULT_OK, returnIntent);

        finish();
    }

    /**
     * repeats is the repeat count. null, 0, or any value below -1 cancels the result and
     * finishes the activity.
     */
    public void startRowingAsHost(List<WorkoutIntervalConfig> configs, int repeats) {

        if (configs == null || repeats < -1 || repeats == 0) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // -1 goes to the endless form, which sets the repeat extra; finite counts never set it.
        if (repeats== -1) {
            startRowingAsHost(configs, true);
            return;
        }

        String key = Long.toHexString(System.currentTimeMillis());
        // Counts above 1 store a new list holding the same config objects repeated: [work, pause]
        // with 3 gives six entries, and each object appears three times, so changing one entry
        // changes every repeat. This path does not open the loading fragment and sets no
        // entertainment extra.
        if(repeats>1){
            List<WorkoutIntervalConfig> configsTmp = new ArrayList<>();
            for(int i = 0; i< repeats; i++){
                configsTmp.addAll(configs);
            }
            ErgoApplication.addPendingConfig(key, configsTmp);
        }
        else if(repeats==1){
            ErgoApplication.addPendingConfig(key, configs);
        }


        Intent returnIntent = new Intent();
        returnIntent.putExtra("de.zalnenia.keys.intent.extra.workout.config", key);

        setResult(RESULT_OK, returnIntent);

        finish();
    }

    /**
     * App name for the entertainment start option, or empty for plain rowing.
     * startRowingAsHost(List) sets it before each of its calls to startTraining, which copies it
     * into the result intent.
     */
    String trainingStartOption = "";

    public void startRowingAsHost(List<WorkoutIntervalConfig> configs) {
        if (configs == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        Timber.d("starting the custom created workout");
        // The stored option picks the start path. "default_rowing" and unknown values start at
        // once with no app. "entertainment" uses the stored app, or a picker when always-ask is
        // selected. "always" first asks between rowing and entertainment. In the dialog paths
        // nothing starts until the callback runs, and this method returns before then.
        String start_option = ExperimentalFeatureStorage.getStartTrainingOption();

        switch (start_option) {
            case "default_rowing":
                trainingStartOption = "";
                startTraining(configs);
                break;
            case "entertainment": {
                if (ExtensionsKt.selectedStartRowingOptionAlwaysAsk()) {
                    // The callbacks are Kotlin function types returning Unit, so the Java lambdas
                    // end with return null.
                    DialogExtensionsKt.openRowingSelectedEntertainment(this, appName -> {
                        trainingStartOption = appName;
                        startTraining(configs);
                        return null;
                    });
                } else {
                    trainingStartOption = ExperimentalFeatureStorage.getStartEntertainmentOption();
                    startTraining(configs);
                }
                break;
            }
            case "always":
                DialogExtensionsKt.dialogSelectTrainingOption(this, selected -> {

                    // The entry equal to R.string.rudern means plain rowing with no app. Any other
                    // choice opens the app picker, and only that picker's callback starts the
                    // workout.
                    if (selected.equals(getString(R.string.rudern))) {
                        trainingStartOption = "";
                        startTraining(configs);
                    } else {
                        DialogExtensionsKt.openRowingSelectedEntertainment(this, appName -> {
                            trainingStartOption = appName;
                            startTraining(configs);
                            return null;
                        });
                    }
                    return null;
                });
                break;
            default:
                trainingStartOption = "";
                startTraining(configs);
                break;
        }

    }

    public void hideCustomIntervalDialog() {
        Timber.d("trying to hide customintervaldialog");
        // Does nothing before the first open call or while the activity is finishing.
        if (customIntervalDialog != null) {
            if (!this.isFinishing()) {
                customIntervalDialog.dismiss();
            }
        }
    }

    public void openCustomIntervalDialogWithConfig(CustomIntervalDialog.WorkoutType type, WorkoutIntervalConfig config) {
        try {

            CustomIntervalDialog previousDialog = null;
            if (customIntervalDialog != null) {
                previousDialog = customIntervalDialog;
            }

            // Prefills the new dialog from config: the resistance only when the config has one,
            // the carry-over flag always, and the value as the distance for Distance or the
            // seconds for Duration and Pause. Other types leave the value unset. The original
            // object is then handed over with setConfig.
            customIntervalDialog = new CustomIntervalDialog();
            customIntervalDialog.setType(type);
            if (config.hasResistanceLevel()) {
                customIntervalDialog.setResistance(config.getResistanceLevel());
            }
            customIntervalDialog.setCarryOverMode(config.isCarryOverResistanceEnabled());
            if (config.getType() == WorkoutIntervalConfig.Type.Distance) {
                WorkoutIntervalConfig.Distance distanceConfig = (WorkoutIntervalConfig.Distance)config;
                 customIntervalDialog.setValue(distanceConfig.getDistance());
            } else if (config.getType() == WorkoutIntervalConfig.Type.Duration) {
                WorkoutIntervalConfig.Duration durationConfig = (WorkoutIntervalConfig.Duration)config;
                customIntervalDialog.setValue(durationConfig.getDurationSeconds());
            } else if (config.getType() == WorkoutIntervalConfig.Type.Pause) {
                WorkoutIntervalConfig.Pause pauseConfig = (WorkoutIntervalConfig.Pause)config;
                customIntervalDialog.setValue(pauseConfig.getDurationSeconds());
            }
            customIntervalDialog.setConfig(config);
            FragmentTransaction customIntervalDialogTransaction = getSupportFragmentManager().beginTransaction();

            if (previousDialog != null) {
                customIntervalDialogTransaction.remove(previousDialog);
            }

            if (!customIntervalDialog.isAdded()) {
                customIntervalDialogTransaction.add(R.id.overview_layout, customIntervalDialog).addToBackStack(null).commit();
            }
        } catch (Exception e) {
            LogCatcher.write(e);
        }

    }

    public void openCustomIntervalDialog(CustomIntervalDialog.WorkoutType type) {
        try {
            // Same replacement as openCustomIntervalDialogWithConfig, but only the type is set, so
            // nothing is prefilled from here.
            CustomIntervalDialog previousDialog = null;
            if (customIntervalDialog != null) {
                previousDialog = customIntervalDialog;
            }

            customIntervalDialog = new CustomIntervalDialog();
            customIntervalDialog.setType(type);
            FragmentTransaction customIntervalDialogTransaction = getSupportFragmentManager().beginTransaction();

            if (previousDialog != null) {
                customIntervalDialogTransaction.remove(previousDialog);
            }

            if (!customIntervalDialog.isAdded()) {
                customIntervalDialogTransaction.add(R.id.overview_layout, customIntervalDialog).addToBackStack(null).commit();
            }
        } catch (Exception e) {
            LogCatcher.write(e);
        }
    }

    public void openNumberPickerDialog() {
        try {
            // Opens a TimePickerDialog into R.id.content, the app's own id rather than the
            // android.R.id.content used by the other overlays. No reference is kept, so nothing in
            // this class can dismiss it later.
            Fragment numberPickerDialog;
            numberPickerDialog = new TimePickerDialog();
            FragmentTransaction customIntervalDialogTransaction = getSupportFragmentManager().beginTransaction();
            customIntervalDialogTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            if (!numberPickerDialog.isAdded()) {
                customIntervalDialogTransaction.add(R.id.content, numberPickerDialog).addToBackStack(null).commit();
            }
        } catch (Exception e) {
            LogCatcher.write(e);
        }
    }

    public void openCustomValueDialog(CustomValueDialog.CustomValueType customValueType) {
        try {
            // Creates a fresh dialog on each call and keeps it in customValueDialog for
            // hideCustomValueDialog. Unlike the interval dialogs, the previous one is not removed.
            customValueDialog = new CustomValueDialog();
            customValueDialog.setOverview(this);

            customValueDialog.setType(customValueType);

            FragmentTransaction customIntervalDialogTransaction = getSupportFragmentManager().beginTransaction();
            customIntervalDialogTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            customIntervalDialogTransaction.add(android.R.id.content, customValueDialog).addToBackStack(null).commit();
        } catch (Exception e) {
            LogCatcher.write(e);
        }
    }

    private void initializeIntervalTypeFragment() {
        // A fragment that is already attached is reused; otherwise a new one takes its place
        // before the banners are added.
        if (intervalTypeFragment == null || !intervalTypeFragment.isAdded()) {
            intervalTypeFragment = new SettingsBannerHolderFragment();
        }

        // Three banners, each opening its own flow: the free-form interval editor, a repeated time
        // interval and a repeated distance interval.
        Banner customBanner = new Banner(this, getString(R.string.interval_custom_banner), R.drawable.icon_custom_augletics);
        customBanner.setDescText(getString(R.string.interval_custom_desc));
        customBanner.setOnClickListener(new ErgoOnClickListener("custom-interval-banner-overview") {
            @Override
            public void onClickEvent(View view) {
                openCustomIntervalFragment();
            }
        });
        intervalTypeFragment.addSettingBanner(customBanner);

        Banner durationBanner = new Banner(this, getString(R.string.interval_duration), R.drawable.icon_time_green);
        durationBanner.setDescText(getString(R.string.interval_duration_desc));
        durationBanner.setOnClickListener(new ErgoOnClickListener("repeat-duration-interval-banner-overview") {
            @Override
            public void onClickEvent(View view) {
                openRepeatDurationIntervalFragment();
            }
        });
        intervalTypeFragment.addSettingBanner(durationBanner);

        Banner distanceBanner = new Banner(this, getString(R.string.interval_distance), R.drawable.icon_distance_red);
        distanceBanner.setDescText(getString(R.string.interval_distance_desc));
        distanceBanner.setOnClickListener(new ErgoOnClickListener("repeat-distance-interval-banner-overview") {
            @Override
            public void onClickEvent(View view) {
                openRepeatDistanceIntervalFragment();
            }
        });
        intervalTypeFragment.addSettingBanner(distanceBanner);
    }

    public void hideIntervalTypeFragment() {
        // Undoes openIntervalTypeFragment. The header button cancels the screen again, the banner
        // fragment is hidden if attached, and the mode fragment is shown, or added if it was never
        // attached. The two transactions are committed separately and are not put on the back
        // stack.
        if (header != null) {
            header.getBtnLeft().setOnClickListener(new ErgoOnClickListener("close-overview") {
                @Override
                public void onClickEvent(View view) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
        }

        FragmentTransaction intervalBannerFragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (intervalTypeFragment.isAdded()) {
            intervalBannerFragmentTransaction.hide(intervalTypeFragment).commit();
        }

        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        if (modusFragment.isAdded()) {
            ft.show(modusFragment);
        } else {
            ft.add(R.id.container, modusFragment);
        }

        ft.commit();
    }

    public void openIntervalTypeFragment() {
        try {
            // While the banners are visible, the header button returns to the mode fragment
            // instead of closing the activity.
            if (header != null) {
                header.getBtnLeft().setOnClickListener(new ErgoOnClickListener("close-overview") {
                    @Override
                    public void onClickEvent(View view) {
                        hideIntervalTypeFragment();
                    }
                });
            }
            FragmentTransaction intervalBannerFragmentTransaction = getSupportFragmentManager().beginTransaction();
            if (!intervalTypeFragment.isAdded()) {
                intervalBannerFragmentTransaction.add(R.id.container, intervalTypeFragment);
            } else {
                intervalBannerFragmentTransaction.show(intervalTypeFragment);
            }
            // Showing the banners and hiding the mode fragment are separate transactions, and the
            // banner commit is issued first.
            FragmentTransaction modFrag = getSupportFragmentManager().beginTransaction();
            modFrag.hide(modusFragment);
            intervalBannerFragmentTransaction.commit();
            modFrag.commit();
        } catch (Exception e) {
            LogCatcher.write(e);
        }
    }

    public void openCustomIntervalFragment() {
        try {
            // Replaces the intervalFragment field with a new instance, so later updateList calls
            // from the add methods go to this one. The earlier instance is not removed here.
            intervalFragment = new IntervalFragment();
            intervalFragment.setOverview(this);
            FragmentTransaction customIntervalFragmentTransaction = getSupportFragmentManager().beginTransaction();
            if (!intervalFragment.isAdded()) {
                customIntervalFragmentTransaction.add(R.id.overview_layout, intervalFragment).addToBackStack(null).commit();
            }
        } catch (Exception e) {
            LogCatcher.write(e);
        }

    }


    public void hideCustomIntervalFragment() {
        // Clears the intervals before dismissing, so leaving the editor discards them. Only the
        // latest fragment instance is dismissed.
        intervalConfigs.clear();
        intervalFragment.dismiss();
    }

    public void hideCustomValueDialog() {
        if (!isFinishing()) {
            customValueDialog.dismiss();
        }
    }

    /**
     * Accepts a label and a color but does nothing in this class.
     */
    public void setStartBtn(String text, Color color){
    }

    public void startTraining(List<WorkoutIntervalConfig> configs) {
        // Registers the configs under a time-based key and returns that key together with the
        // entertainment app name from trainingStartOption, which is empty for plain rowing.
        String key = Long.toHexString(System.currentTimeMillis());
        ErgoApplication.addPendingConfig(key, configs);

        Intent returnIntent = new Intent();
        returnIntent.putExtra("de.zalnenia.keys.intent.extra.workout.config", key);
        returnIntent.putExtra("start.entertainemnt.app", trainingStartOption);

        setResult(RESULT_OK, returnIntent);

        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a screen view with the open action on every resume, not only the first, and only
        // when SafeAnalytics.get() returns an instance.
        Bundle bundle = new Bundle();
        bundle.putString(Param.SCREEN_NAME.key, "overview");
        bundle.putString(Param.SCREEN_ACTION.key, "open");
        if (SafeAnalytics.get() != null) {
            SafeAnalytics.get().log(AnalyticsEvent.SCREEN_VIEW, bundle);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with onResume by logging the close action once, when the activity is destroyed.
        Bundle bundle = new Bundle();
        bundle.putString(Param.SCREEN_NAME.key, "overview");
        bundle.putString(Param.SCREEN_ACTION.key, "close");
        if (SafeAnalytics.get() != null) {
            SafeAnalytics.get().log(AnalyticsEvent.SCREEN_VIEW, bundle);
        }
    }

    /**
     * Serves the fragments array as pages. getCount is its length, which is one with the current
     * array, and getItem returns the same stored instance each time, so position must stay below
     * that length.
     */
    private class OverviewPagerAdapter extends FragmentStatePagerAdapter {
        public OverviewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }


        @Override
        public int getCount() {
            return fragments.length;
        }
    }

}
