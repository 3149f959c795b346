/*
 * Fragment dialog that collects a time or distance target, plus optional resistance, pace-boat
 * speed and pause carry-over settings, and hands them to the hosting Overview activity to start a
 * workout or to add or change an interval. Callers set type, and optionally value, config,
 * resistance and the carry-over flag, before the view is created, because onCreateView and
 * showValuePickerDialog both switch on type. All child picker fragments share one frame layout:
 * each show method hides every visible entry of addedFragments, then adds or unhides the one it
 * wants. The header's right button normally runs the stored confirm listener. Each sub-picker
 * swaps in a temporary set-value action that saves its result, restores that listener and its
 * label, and returns to the detail list.
 */
package de.zalnenia.frontend.activities.overview;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.workout.WorkoutIntervalConfig;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.activities.ErgoDialogFragment;
import de.zalnenia.frontend.activities.settings.SettingsBannerHolderFragment;
import de.zalnenia.frontend.custumviews.Banner;
import de.zalnenia.frontend.custumviews.DialogHeader;

import java.util.ArrayList;
import java.util.Locale;

import timber.log.Timber;

public class CustomIntervalDialog extends ErgoDialogFragment {

    /**
     * Holds the banner list of current settings; initDetailPickerDialog refills it each time it is
     * shown.
     */
    SettingsBannerHolderFragment detailPickerDialog;
    /**
     * Created on first use by showValuePickerDialog for the distance types and then kept, so it is
     * seeded from value only once.
     */
    DistancePickerDialog distancePickerDialog;

    HeartratePickerDialog heartratePickerDialog;
    PacePickerDialog pacePickerDialog;
    ResistancePickerDialog resistancePickerDialog;
    /**
     * One time picker is shared by TIME, INTERVAL_TIME and INTERVAL_PAUSE, created lazily like the
     * distance picker.
     */
    TimePickerDialog timePickerDialog;
    /**
     * Every child fragment put into the frame layout; the show methods walk this list to hide
     * whatever is visible before revealing another one.
     */
    ArrayList<Fragment> addedFragments = new ArrayList<Fragment>();
    /**
     * Points at the time or distance picker matching type; the confirm listener and getValue cast
     * it accordingly, and it stays null for INTERVAL_REBOOT_TIME.
     */
    Fragment valuePickerDialog = null;
    /**
     * Must be set through setType before the view is created, since switching on a null enum
     * throws.
     */
    private CustomIntervalDialog.WorkoutType type;

    /**
     * Seconds for the time and pause types (the detail banner multiplies by 1000 before
     * formatting), metres for the distance types; it seeds a newly created picker and the detail
     * banner text.
     */
    int value = 0;                                          //intervalDuration of intervals in either m or time
    /**
     * Sent to every Overview call; refreshed from the pace picker on confirm only if that picker
     * was ever created, otherwise it keeps its earlier value.
     */
    float pace = 0;
    int heartrate = 0;
    /**
     * Starts at level 3, so the detail list shows a level unless a caller sets 0 or less, which
     * reads as none set.
     */
    int resistance = 3;
    /**
     * Only drives the pace banner text; the pace sent to Overview is read from the pace picker
     * directly.
     */
    float paceBoatSpeed = 0;
    /**
     * Null makes the confirm add a new interval; a non-null config is passed back so that interval
     * is changed instead.
     */
    WorkoutIntervalConfig config = null;

    ViewGroup container;
    LayoutInflater inflater;
    DialogHeader dialogHeader;
    Banner carryOverBanner = null;

    /**
     * Passed with every interval add or change; for pause intervals false shows the carry-over
     * banner checked and the resistance banner disabled.
     */
    private boolean isResistanceModeEnabled = false;
    /**
     * Confirm action of the right header button, built in onCreateView and reinstalled whenever a
     * sub-picker is left.
     */
    private View.OnClickListener listener;
    /**
     * Visible on the value picker screen and hidden while the heart rate or resistance picker is
     * up.
     */
    TextView detailSettingsBtn;

    /**
     * Builds the header, installs the confirm and detail-button listeners, then shows the value
     * picker; setType must already have been called.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.custom_interval_dialog, container, false);
        RelativeLayout backgroundLayout = rootView.findViewById(R.id.background);

        // use the blurred application background for the dialog
        android.graphics.drawable.Drawable background = ErgoApplication.getBackgroundDrawableBlurred();
        // If either the blurred drawable or the layout is missing, the layout keeps its default
        // background.
        if (background != null && backgroundLayout != null) {
            backgroundLayout.setBackground(background);
        }

        // On the first screen close dismisses the whole dialog; the sub-pickers later repurpose it
        // as a back action.
        dialogHeader = rootView.findViewById(R.id.dialogHeader1);
        dialogHeader.setCloseBtnOnClickListener(new ErgoOnClickListener("close-custom-value-dialog") {
            @Override
            public void onClickEvent(View v) {
                dismiss();
            }
        });

        // Interval types read add or change depending on config, while TIME, DISTANCE and
        // INTERVAL_REBOOT_TIME read start.
        if (isInterval(type)) {
            if (config == null)
                dialogHeader.setBtnRight(getString(R.string.add_interval));
            else
                dialogHeader.setBtnRight(getString(R.string.change_interval));
        } else
            dialogHeader.setBtnRight(getString(R.string.start));

        dialogHeader.getBtnRight().setVisibility(View.VISIBLE);

        // setup the right btn onclicklistener
        listener = new ErgoOnClickListener() {
            @Override
            public void onClickEvent(View view) {
                // Every branch except the reboot one calls a method on valuePickerDialog, so it
                // relies on showValuePickerDialog having assigned it for this type.
                switch (type) {
                    case TIME:
                        value = ((TimePickerDialog) valuePickerDialog).getSeconds();
                        // pace keeps its previous value unless the pace picker was created during
                        // this dialog.
                        if (pacePickerDialog != null)
                            pace = pacePickerDialog.getPace();
                        // The cast assumes the hosting activity is Overview; plain workouts go
                        // through setTrainingMode, interval types through the add or change calls.
                        Timber.d("starting time workout...");
                        ((Overview) getActivity()).setTrainingMode(Overview.TrainingMode.TIME, value, resistance, pace);
                        dismiss();
                        break;
                    case DISTANCE:
                        value = ((DistancePickerDialog) valuePickerDialog).getDistance();
                        if (pacePickerDialog != null)
                            pace = pacePickerDialog.getPace();
                        Timber.d("starting distance workout...");
                        ((Overview) getActivity()).setTrainingMode(Overview.TrainingMode.DISTANCE, value, resistance, pace);
                        dismiss();
                        break;
                    case INTERVAL_TIME:
                        value = ((TimePickerDialog) valuePickerDialog).getSeconds();
                        if (pacePickerDialog != null)
                            pace = pacePickerDialog.getPace();
                        Timber.d("adding time interval...");
                        // config chooses between appending a new interval and rewriting the given
                        // one with the same arguments.
                        if (config == null)
                            ((Overview) getActivity()).addIntervalToWorkout(Overview.TrainingMode.TIME_INTERVAL, value, resistance, pace, isResistanceModeEnabled);
                        else
                            ((Overview) getActivity()).changeIntervalInWorkout(config, Overview.TrainingMode.TIME_INTERVAL, value, resistance, pace, isResistanceModeEnabled);
                        dismiss();
                        break;
                    // Only records the picked seconds when a picker exists and closes without
                    // notifying the activity.
                    case INTERVAL_REBOOT_TIME:
                        if (valuePickerDialog != null)
                            value = ((TimePickerDialog) valuePickerDialog).getSeconds();
                        dismiss();
                        break;
                    case INTERVAL_DISTANCE:
                        Timber.d("adding distance interval...");
                        value = ((DistancePickerDialog) valuePickerDialog).getDistance();
                        if (pacePickerDialog != null)
                            pace = pacePickerDialog.getPace();
                        if (config == null)
                            ((Overview) getActivity()).addIntervalToWorkout(Overview.TrainingMode.DISTANCE_INTERVAL, value, resistance, pace, isResistanceModeEnabled);
                        else
                            ((Overview) getActivity()).changeIntervalInWorkout(config, Overview.TrainingMode.DISTANCE_INTERVAL, value, resistance, pace, isResistanceModeEnabled);
                        dismiss();
                        break;
                    // Rest intervals send REST_INTERVAL and the carry-over flag; the pace banner
                    // is not offered for pauses, so pace normally keeps its earlier value here.
                    case INTERVAL_PAUSE:
                        value = ((TimePickerDialog) valuePickerDialog).getSeconds();
                        if (pacePickerDialog != null)
                            pace = pacePickerDialog.getPace();
                        Timber.d("adding pause interval...");
                        if (config == null)
                            ((Overview) getActivity()).addIntervalToWorkout(Overview.TrainingMode.REST_INTERVAL, value, resistance, pace, isResistanceModeEnabled);
                        else
                            ((Overview) getActivity()).changeIntervalInWorkout(config, Overview.TrainingMode.REST_INTERVAL, value, resistance, pace, isResistanceModeEnabled);
                        dismiss();
                        break;
                }
            }
        };


        dialogHeader.getBtnRight().setOnClickListener(listener);

        // The detail button leads from the value picker to the settings list.
        detailSettingsBtn = rootView.findViewById(R.id.detail_settings_btn);
        detailSettingsBtn.setOnClickListener(new ErgoOnClickListener("detail-setting-button") {
            @Override
            public void onClickEvent(View view) {
                Timber.d("Detail settings btn pressed");
                // Snapshot the picker's current number first so the detail banner shows what the
                // user has dialled, not the initial value.
                value = getValue();
                showDetailPickerDialog();
            }
        });

        // default show the value picker dialog
        showValuePickerDialog();

        return rootView;
    }

    /**
     * Reads the live number from the current picker without confirming anything;
     * INTERVAL_REBOOT_TIME has no picker and yields 0.
     */
    private int getValue() {

        int temp = 0;

        switch (type) {
            case TIME:
                temp = ((TimePickerDialog) valuePickerDialog).getSeconds();
                break;
            case DISTANCE:
                temp = ((DistancePickerDialog) valuePickerDialog).getDistance();
                break;
            case INTERVAL_TIME:
                temp = ((TimePickerDialog) valuePickerDialog).getSeconds();
                break;
            case INTERVAL_PAUSE:
                temp = ((TimePickerDialog) valuePickerDialog).getSeconds();
                break;
            case INTERVAL_REBOOT_TIME:
                break;
            case INTERVAL_DISTANCE:
                temp = ((DistancePickerDialog) valuePickerDialog).getDistance();
                break;

        }

        return temp;
    }

    /**
     * Switches the frame to the time or distance picker for type, creating it on first use and
     * seeding it from value; INTERVAL_REBOOT_TIME returns at once and shows nothing. It also
     * resets the close button to dismiss and shows the detail button, since the sub-picker screens
     * change both.
     */
    public void showValuePickerDialog() {

        switch (type) {
            case TIME:
                dialogHeader.setTitle(getString(R.string.time));
                // Created once; a later change to value does not re-seed an existing picker.
                if (timePickerDialog == null) {
                    timePickerDialog = new TimePickerDialog();
                    timePickerDialog.initWith(value);
                }
                valuePickerDialog = timePickerDialog;
                break;
            case DISTANCE:
                dialogHeader.setTitle(getString(R.string.distance));
                if (distancePickerDialog == null) {
                    distancePickerDialog = new DistancePickerDialog();
                    distancePickerDialog.setDistance(value);
                }
                valuePickerDialog = distancePickerDialog;
                break;
            case INTERVAL_TIME:
                dialogHeader.setTitle(getString(R.string.time));
                if (timePickerDialog == null) {
                    timePickerDialog = new TimePickerDialog();
                    timePickerDialog.initWith(value);
                }
                valuePickerDialog = timePickerDialog;
                break;
            // No picker exists for this type, so valuePickerDialog stays null and nothing is
            // attached.
            case INTERVAL_REBOOT_TIME:
                return;
            case INTERVAL_PAUSE:
                dialogHeader.setTitle(getString(R.string.pause_interval));
                if (timePickerDialog == null) {
                    timePickerDialog = new TimePickerDialog();
                    timePickerDialog.initWith(value);
                }
                valuePickerDialog = timePickerDialog;
                break;
            case INTERVAL_DISTANCE:
                dialogHeader.setTitle(getString(R.string.distance));
                if (distancePickerDialog == null) {
                    distancePickerDialog = new DistancePickerDialog();
                    distancePickerDialog.setDistance(value);
                }
                valuePickerDialog = distancePickerDialog;
                break;

        }

        FragmentTransaction transaction;
        // Before the dialog is attached there is no manager, so the picker is assigned above but
        // not shown.
        if (getFragmentManager() == null) {
            Timber.e("No fragment manager can be loaded ! ");
            return;
        }
        transaction = getFragmentManager().beginTransaction();
        // Hide every visible child so only the value picker remains on screen.
        for (Fragment fragment : addedFragments) {
            if (fragment.isAdded() && fragment.isVisible()) {
                transaction.hide(fragment);
            }
        }

        // The first showing adds it and records it in addedFragments; later calls only unhide the
        // existing instance.
        if (!valuePickerDialog.isAdded()) {
            addedFragments.add(valuePickerDialog);
            transaction.add(R.id.framelayout, valuePickerDialog).commit();
        } else
            transaction.show(valuePickerDialog).commit();


        // set the detail settings button to be visible
        if (detailSettingsBtn != null)
            detailSettingsBtn.setVisibility(View.VISIBLE);
        // A sub-picker may have left close as a back action, so it is set back to dismissing the
        // dialog.
        if (dialogHeader != null) {
            dialogHeader.setCloseBtnOnClickListener(new ErgoOnClickListener("close-custom-value-dialog") {
                @Override
                public void onClickEvent(View v) {
                    dismiss();
                }
            });

            if (type == WorkoutType.DISTANCE || type == WorkoutType.INTERVAL_DISTANCE) {
                dialogHeader.setTitle(getString(R.string.distance));
            } else if (type == WorkoutType.TIME || type == WorkoutType.INTERVAL_TIME) {
                dialogHeader.setTitle(getString(R.string.time));
            } else if (type == WorkoutType.INTERVAL_PAUSE) {
                dialogHeader.setTitle(getString(R.string.pause_interval));
            }
        }
    }


    /**
     * A fresh picker is built whenever the old one is missing or detached; otherwise the attached
     * one is unhidden. The header then turns into a set-value step with close acting as back.
     */
    public void showHeartratePickerDialog() {
        FragmentTransaction transaction;

        if (getFragmentManager() == null) {
            Timber.e("no fragment manager !");
            return;
        }
        transaction = getFragmentManager().beginTransaction();

        if (heartratePickerDialog == null || !heartratePickerDialog.isAdded()) {
            heartratePickerDialog = new HeartratePickerDialog();
            for (Fragment fragment : addedFragments) {
                if (fragment.isAdded() && fragment.isVisible()) {
                    transaction.hide(fragment);
                }
            }
            addedFragments.add(heartratePickerDialog);
            if (!heartratePickerDialog.isAdded())
                transaction.add(R.id.framelayout, heartratePickerDialog).commit();
        } else {
            for (Fragment fragment : addedFragments) {
                if (fragment.isAdded() && fragment.isVisible()) {
                    transaction.hide(fragment);
                }
            }
            if (heartratePickerDialog != null) {
                addedFragments.add(heartratePickerDialog);
                transaction.show(heartratePickerDialog).commit();
            }
        }

        if (dialogHeader != null) {
            // Set value stores the heart rate, reinstalls the confirm listener with its mode
            // label, and returns to the detail list.
            dialogHeader.getBtnRight().setOnClickListener(new ErgoOnClickListener("dialog-header-right-button") {
                @Override
                public void onClickEvent(View view) {
                    setHeartrate(heartratePickerDialog.getHeartrate());
                    dialogHeader.getBtnRight().setOnClickListener(listener);

                    if (isInterval(type)) {
                        if (config == null)
                            dialogHeader.setBtnRight(getString(R.string.add_interval));
                        else
                            dialogHeader.setBtnRight(getString(R.string.change_interval));
                    } else
                        dialogHeader.setBtnRight(getString(R.string.start));

                    showDetailPickerDialog();
                }
            });


            dialogHeader.getBtnRight().setText(getString(R.string.set_value));
            // Close now acts as back: it drops the picked number, restores the confirm listener
            // and label, makes close dismiss again, and returns to the details.
            dialogHeader.setCloseBtnOnClickListener(new ErgoOnClickListener("close-custom-value-dialog") {
                @Override
                public void onClickEvent(View v) {
                    // set back the listener of the right button
                    dialogHeader.getBtnRight().setOnClickListener(listener);

                    if (isInterval(type)) {
                        if (config == null)
                            dialogHeader.setBtnRight(getString(R.string.add_interval));
                        else
                            dialogHeader.setBtnRight(getString(R.string.change_interval));
                    } else
                        dialogHeader.setBtnRight(getString(R.string.start));

                    dialogHeader.setCloseBtnOnClickListener(new ErgoOnClickListener() {
                        @Override
                        public void onClickEvent(View view) {
                            dismiss();
                        }
                    });

                    showDetailPickerDialog();
                }
            });
            dialogHeader.setTitle(getString(R.string.heart_rate));
        }

        // set the detail settings button to be gone
        if (detailSettingsBtn != null)
            detailSettingsBtn.setVisibility(View.GONE);

    }

    /**
     * Same flow as the heart rate picker, but for the pace boat; a new pace picker is not seeded
     * with the current speed.
     */
    public void showPaceBoatDialog() {
        FragmentTransaction transaction;
        if (getFragmentManager() == null) {
            Timber.e("No fragment manager can be loaded ! ");
            return;
        }
        transaction = getFragmentManager().beginTransaction();

        if (pacePickerDialog == null || !pacePickerDialog.isAdded()) {
            pacePickerDialog = new PacePickerDialog();
            for (Fragment fragment : addedFragments) {
                if (fragment.isAdded() && fragment.isVisible()) {
                    transaction.hide(fragment);
                }
            }
            addedFragments.add(pacePickerDialog);
            if (!pacePickerDialog.isAdded())
                transaction.add(R.id.framelayout, pacePickerDialog).commit();
        } else {
            for (Fragment fragment : addedFragments) {
                if (fragment.isAdded() && fragment.isVisible()) {
                    transaction.hide(fragment);
                }
            }
            if (pacePickerDialog != null) {
                addedFragments.add(pacePickerDialog);
                transaction.show(pacePickerDialog).commit();
            }
        }

        if (dialogHeader != null) {

            // Stores the speed only for the banner text; the pace sent to Overview is read from
            // this same picker again when confirming.
            dialogHeader.getBtnRight().setOnClickListener(new ErgoOnClickListener("right-button-clicked") {
                @Override
                public void onClickEvent(View view) {
                    setPaceBoatSpeed(pacePickerDialog.getPace());
                    dialogHeader.getBtnRight().setOnClickListener(listener);

                    dialogHeader.setCloseBtnOnClickListener(new ErgoOnClickListener() {
                        @Override
                        public void onClickEvent(View view) {
                            dismiss();
                        }
                    });

                    if (isInterval(type)) {
                        if (config == null)
                            dialogHeader.setBtnRight(getString(R.string.add_interval));
                        else
                            dialogHeader.setBtnRight(getString(R.string.change_interval));
                    } else
                        dialogHeader.setBtnRight(getString(R.string.start));

                    showDetailPickerDialog();
                }
            });
            dialogHeader.getBtnRight().setText(getString(R.string.set_value));
            // Back without storing: restore the confirm listener, its label and a dismissing close
            // button, then return to the details.
            dialogHeader.setCloseBtnOnClickListener(new ErgoOnClickListener("close-custom-value-dialog") {
                @Override
                public void onClickEvent(View v) {

                    // set back the listener of the right button
                    dialogHeader.getBtnRight().setOnClickListener(listener);

                    if (isInterval(type)) {
                        if (config == null)
                            dialogHeader.setBtnRight(getString(R.string.add_interval));
                        else
                            dialogHeader.setBtnRight(getString(R.string.change_interval));
                    } else
                        dialogHeader.setBtnRight(getString(R.string.start));

                    dialogHeader.setCloseBtnOnClickListener(new ErgoOnClickListener() {
                        @Override
                        public void onClickEvent(View view) {
                            dismiss();
                        }
                    });

                    showDetailPickerDialog();
                }
            });
            dialogHeader.setTitle(getString(R.string.pace_boat_speed));
        }
    }

    /**
     * Unlike the other sub-pickers, this one is seeded from resistance every time it is shown, so
     * an existing instance reflects the last stored level.
     */
    public void showResistancePickerDialog() {
        FragmentTransaction transaction;
        if (getFragmentManager() == null) {
            Timber.e("No fragment manager can be loaded ! ");
            return;
        }
        transaction = getFragmentManager().beginTransaction();

        if (resistancePickerDialog == null || !resistancePickerDialog.isAdded()) {
            resistancePickerDialog = new ResistancePickerDialog();
            for (Fragment fragment : addedFragments) {
                if (fragment.isAdded() && fragment.isVisible()) {
                    transaction.hide(fragment);
                }
            }
            resistancePickerDialog.setInitialValue(resistance);
            addedFragments.add(resistancePickerDialog);
            if (!resistancePickerDialog.isAdded())
                transaction.add(R.id.framelayout, resistancePickerDialog).commit();
        } else {
            for (Fragment fragment : addedFragments) {
                if (fragment.isAdded() && fragment.isVisible()) {
                    transaction.hide(fragment);
                }
            }
            resistancePickerDialog.setInitialValue(resistance);
            addedFragments.add(resistancePickerDialog);
            transaction.show(resistancePickerDialog).commit();
        }

        if (dialogHeader != null) {

            // Set value stores the level, so the resistance banner and later Overview calls use
            // it, then restores the normal header and returns to the details.
            dialogHeader.getBtnRight().setOnClickListener(new ErgoOnClickListener("right-button-clicked") {
                @Override
                public void onClickEvent(View view) {
                    setResistance(resistancePickerDialog.getResistance());
                    dialogHeader.getBtnRight().setOnClickListener(listener);

                    if (isInterval(type)) {
                        if (config == null)
                            dialogHeader.setBtnRight(getString(R.string.add_interval));
                        else
                            dialogHeader.setBtnRight(getString(R.string.change_interval));
                    } else
                        dialogHeader.setBtnRight(getString(R.string.start));

                    dialogHeader.setCloseBtnOnClickListener(new ErgoOnClickListener() {
                        @Override
                        public void onClickEvent(View view) {
                            dismiss();
                        }
                    });

                    showDetailPickerDialog();
                }
            });
            dialogHeader.getBtnRight().setText(getString(R.string.set_value));
            // Back without storing the picked level, restoring the same header state as set value
            // does.
            dialogHeader.setCloseBtnOnClickListener(new ErgoOnClickListener("close-custom-value-dialog") {
                @Override
                public void onClickEvent(View v) {
                    // set back the old listener to the right button
                    dialogHeader.getBtnRight().setOnClickListener(listener);

                    if (isInterval(type)) {
                        if (config == null)
                            dialogHeader.setBtnRight(getString(R.string.add_interval));
                        else
                            dialogHeader.setBtnRight(getString(R.string.change_interval));
                    } else
                        dialogHeader.setBtnRight(getString(R.string.start));

                    dialogHeader.setCloseBtnOnClickListener(new ErgoOnClickListener() {
                        @Override
                        public void onClickEvent(View view) {
                            dismiss();
                        }
                    });

                    showDetailPickerDialog();
                }
            });
            dialogHeader.setTitle(getString(R.string.resistance));
        }

        // set the detail settings button to be gone
        if (detailSettingsBtn != null)
            detailSettingsBtn.setVisibility(View.GONE);
    }

    /**
     * Shows the banner list of current settings, creating the holder fragment if it is missing or
     * detached. Banners are filled before the first add and refilled before each later unhide, so
     * their texts match the latest value, resistance and speed.
     */
    public void showDetailPickerDialog() {
        FragmentTransaction transaction;
        if (getFragmentManager() == null) {
            Timber.e("No fragment manager can be loaded ! ");
            return;
        }
        transaction = getFragmentManager().beginTransaction();

        if (detailPickerDialog == null || !detailPickerDialog.isAdded()) {
            detailPickerDialog = new SettingsBannerHolderFragment();
            initDetailPickerDialog();
            for (Fragment fragment : addedFragments) {
                if (fragment.isAdded() && fragment.isVisible()) {
                    transaction.hide(fragment);
                }
            }

            addedFragments.add(detailPickerDialog);
            if (!detailPickerDialog.isAdded())
                transaction.add(R.id.framelayout, detailPickerDialog).commit();
        } else {
            initDetailPickerDialog();

            for (Fragment fragment : addedFragments) {
                if (fragment.isAdded() && fragment.isVisible()) {
                    transaction.hide(fragment);
                }
            }
            if (detailPickerDialog != null) {
                addedFragments.add(detailPickerDialog);
                transaction.show(detailPickerDialog).commit();
            }
        }

        // Runs after either branch, so the title reads details whichever way the list was reached.
        dialogHeader.setTitle(getString(R.string.details));

    }

    /**
     * Formats milliseconds as m:ss, or h:mm:ss once there is a full hour; hours wrap at 24 and any
     * sub-second part is dropped. Example: 125000 gives 2:05 and 3725000 gives 1:02:05.
     */
    public String formatTimeWithoutTenths(long time) {

        long time_s = (time / 1000) % 60;
        long time_m = (time / (1000 * 60)) % 60;
        long time_h = (time / (1000 * 60 * 60)) % 24;
        String s_h, s_m, s_s;
        // Left-pad with two zeros, then cut as many leading characters as the number has digits,
        // leaving exactly two: 5 becomes 005 then 05, 45 becomes 0045 then 45.
        s_s = "00" + time_s;
        s_m = "00" + time_m;
        s_s = s_s.substring(("" + time_s).length());
        // Minutes are padded only when hours are shown, so 65 s reads 1:05 but 3665 s reads
        // 1:01:05.
        if (time_h > 0)
            s_m = s_m.substring(("" + time_m).length());
        else
            s_m = "" + time_m;

        s_h = "" + time_h;
        if (time_h == 0)
            return String.format("%s:%s", s_m, s_s);
        else
            return String.format("%s:%s:%s", s_h, s_m, s_s);
    }

    /**
     * Rebuilds the detail banners from the current fields: the value banner, resistance, then the
     * carry-over switch for pause intervals or the pace-boat speed for the other types.
     * detailPickerDialog must exist, since it is cleared first.
     */
    public void initDetailPickerDialog() {

        // INTERVAL_REBOOT_TIME matches none of the branches below and keeps these empty texts and
        // the rowing icon.
        String text = "";
        String desText = "";
        int imageId = R.drawable.icon_rowing;

        if (type == WorkoutType.TIME || type == WorkoutType.INTERVAL_TIME) {
            text = getString(R.string.time);
            // The long literal keeps the product out of int arithmetic; an int multiply by 1000
            // would overflow above about 2.1 million seconds.
            desText = formatTimeWithoutTenths(value * 1000l);
            imageId = R.drawable.icon_time_green;
        } else if (type == WorkoutType.DISTANCE || type == WorkoutType.INTERVAL_DISTANCE) {
            text = getString(R.string.distance);
            desText = String.format("%d m", value);
            imageId = R.drawable.icon_distance_red;
        } else if (type == WorkoutType.INTERVAL_PAUSE) {
            text = getString(R.string.pause_interval);
            desText = formatTimeWithoutTenths(value * 1000l);
            imageId = R.drawable.icon_rest_blue;
        }

        // Cleared first so repeated calls replace the banners instead of stacking them.
        detailPickerDialog.removeBanners();

        // Tapping the value banner goes back to the time or distance picker.
        final Banner move = new Banner(getActivity(), text, imageId);
        move.setDescText(desText);
        move.setOnClickListener(new ErgoOnClickListener() {
            @Override
            public void onClickEvent(View view) {
                showValuePickerDialog();
            }
        });
        detailPickerDialog.addSettingBanner(move);

        // This local banner shadows the field, hence this.resistance below; a level of 0 or less
        // reads as none set.
        final Banner resistance = new Banner(getActivity(), getString(R.string.resistance), R.drawable.icon_weight_yellow);
        if (this.resistance > 0)
            resistance.setDescText(String.format(getString(R.string.resistance_level) + " %d", this.resistance));
        else
            resistance.setDescText(getString(R.string.none_set));
        resistance.setOnClickListener(new ErgoOnClickListener() {
            @Override
            public void onClickEvent(View view) {
                showResistancePickerDialog();
            }
        });
        detailPickerDialog.addSettingBanner(resistance);

        // Checkbox banner where checked means carry-over on, which this code stores as
        // isResistanceModeEnabled false together with a disabled resistance banner.
        carryOverBanner = new Banner(getActivity(), getString(R.string.carryover_title), true);
        carryOverBanner.setCheckBoxColor(Banner.CheckBoxColor.YELLOW);
        carryOverBanner.setDescText(getString(R.string.carryover_description));
        carryOverBanner.setOnClickListener(new ErgoOnClickListener() {
            @Override
            public void onClickEvent(View view) {
                // Flips the checkbox and keeps the resistance banner and the flag in step with it:
                // checking disables resistance and clears the flag, unchecking does the reverse.
                if (!carryOverBanner.isCheckboxEnabled()) {
                    carryOverBanner.setChecked();
                    resistance.setDisabled();
                    isResistanceModeEnabled = false;
                } else {
                    carryOverBanner.setUnchecked();
                    resistance.setEnabled();
                    isResistanceModeEnabled = true;
                }
            }
        });

        // Check the state of the carryOver flag
        if (type == WorkoutType.INTERVAL_PAUSE) {
            if (!isResistanceModeEnabled) {
                carryOverBanner.setChecked();
                resistance.setDisabled();
            } else {
                carryOverBanner.setUnchecked();
                resistance.setEnabled();
            }
            detailPickerDialog.addSettingBanner(carryOverBanner);
        }

        final Banner heartRate = new Banner(getActivity(), getString(R.string.heart_rate), R.drawable.icon_heart_rate);
        if (heartrate > 0)
            heartRate.setDescText(String.format("%d" + getString(R.string.bpm), heartrate));
        else
            heartRate.setDescText(getString(R.string.none_set));
        heartRate.setOnClickListener(new ErgoOnClickListener() {
            @Override
            public void onClickEvent(View view) {
                showHeartratePickerDialog();
            }
        });

        // Shows seconds per 500 m through formatSpeed500m, or none set for a speed of 0 or below;
        // this local shadows the pace field.
        final Banner pace = new Banner(getActivity(), getString(R.string.pace_boat), R.drawable.icon_rowing_augletics);
        if (paceBoatSpeed > 0f)
            pace.setDescText(formatSpeed500m(paceBoatSpeed) + getString(R.string.speed_500m));
        else
            pace.setDescText(getString(R.string.none_set));
        pace.setOnClickListener(new ErgoOnClickListener() {
            @Override
            public void onClickEvent(View view) {
                showPaceBoatDialog();
            }
        });

        // Pauses omit the pace banner, so for them the pace picker is not reachable from the
        // details.
        if (type != WorkoutType.INTERVAL_PAUSE)
            detailPickerDialog.addSettingBanner(pace);

    }

    /**
     * INTERVAL_REBOOT_TIME does not count as an interval here, so its button reads start.
     */
    private boolean isInterval(WorkoutType type) {
        if (type == WorkoutType.INTERVAL_DISTANCE || type == WorkoutType.INTERVAL_PAUSE || type == WorkoutType.INTERVAL_TIME)
            return true;
        else return false;
    }


    /**
     * Turns a speed in m/s into the time for 500 m, printed as m:ss. Example: 4.0 m/s gives 500 /
     * 4 = 125 s, so 2 min 5 s, printed 2:05. Speeds needing 10 minutes or more, below about 0.83
     * m/s, and NaN show -:--.
     */
    public static String formatSpeed500m(float speed_ms) {
        int seconds = 0;
        // calculate meter per time
        if (speed_ms != 0) {
            // A speed of 0 keeps seconds at 0 instead of dividing by zero, so it yields "0:00"
            // rather than the placeholder.
            seconds = (int) (500 / speed_ms);
        } else
            seconds = 0;

        // The int cast above truncates: 3.0 m/s gives 166.67, kept as 166 s, so min is 2 and sec
        // is 46.
        int min = seconds / 60;
        int sec = seconds % 60;
        String time;

        // NaN is tested here because casting NaN to int yields 0, which would otherwise print
        // 0:00.
        if (min < 10 && !Float.isNaN(speed_ms)) {
            time = "00" + sec;
            // Same padding trick as formatTimeWithoutTenths, leaving exactly two second digits.
            time = time.substring((("" + sec).length()));
            // Locale.ENGLISH keeps ASCII digits whatever the device locale.
            time = String.format(Locale.ENGLISH, "%d:%s", min, time);
        } else {
            if (Float.isNaN(speed_ms)) {
                Timber.d("Showing -:-- because speed isNaN");
            }

            time = "-:--";
        }
        return time;
    }

    /**
     * Stores the argument straight into isResistanceModeEnabled; for pause intervals false makes
     * the carry-over banner start checked. Call it before the details are built.
     */
    public void setCarryOverMode(boolean newModeState) {
        isResistanceModeEnabled = newModeState;
    }


    /**
     * Passing the interval being edited switches the dialog into change mode; it must precede view
     * creation for the button label to match.
     */
    public void setConfig(WorkoutIntervalConfig config) {

        this.config = config;

    }

    /**
     * Called by the heart rate picker's set-value step; a value of 0 or less counts as none set.
     */
    public void setHeartrate(int heartrate) {
        this.heartrate = heartrate;
    }

    /**
     * Speed in m/s, converted for display by formatSpeed500m.
     */
    public void setPaceBoatSpeed(float speed_ms) {
        this.paceBoatSpeed = speed_ms;
    }

    public void setResistance(int resistance) {
        this.resistance = resistance;
    }

    /**
     * Required before the view is created; it decides the picker, the header texts and which
     * Overview call confirms.
     */
    public void setType(CustomIntervalDialog.WorkoutType type) {
        this.type = type;
    }

    /**
     * Seeds a picker only when that picker is first created, so set it before the dialog is shown.
     */
    public void setValue(int value) {
        this.value = value;
    }

    /**
     * The INTERVAL_ values other than INTERVAL_REBOOT_TIME edit the workout's interval list, while
     * TIME and DISTANCE start a workout directly.
     */
    public enum WorkoutType {
        TIME,
        DISTANCE,
        INTERVAL_TIME,
        INTERVAL_DISTANCE,
        INTERVAL_PAUSE,
        INTERVAL_REBOOT_TIME
    }

}
