/*
 * Lets the user set up and start a repeating interval workout, measured either by distance or by
 * time, inside a dialog whose header carries a close button and a right-hand action button.
 * onCreateView wires the header so the right button starts the workout, then shows a summary
 * fragment of tappable banners in R.id.framelayout. Each banner opens a picker fragment in the
 * same container after hiding whatever is visible; while a picker is shown, both header buttons
 * are rebound to save or discard its value and return to the summary, which restores the start and
 * dismiss handlers. The value fields, the lazily created picker instances and the addedFragments
 * list are shared by all these screens. setType must be called before the header's start button or
 * the value banner is used, and the hosting activity must be Overview.
 */
package de.zalnenia.frontend.activities.overview;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import de.zalnenia.R;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.activities.ErgoDialogFragment;
import de.zalnenia.frontend.activities.settings.SettingsBannerHolderFragment;
import de.zalnenia.frontend.custumviews.Banner;
import de.zalnenia.frontend.custumviews.DialogHeader;
import de.zalnenia.frontend.custumviews.SettingsNotification;

import java.util.ArrayList;
import java.util.Locale;

import timber.log.Timber;

public class RepeatIntervalDialog extends ErgoDialogFragment {
    /**
     * Defaults used when the user never opens or never saves a picker: distance in metres (shown
     * as "500 m"), duration and pause in seconds (120 s shows as "2:00", 30 s as "0:30").
     */
    private static final int DEFAULT_DISTANCE = 500;
    private static final int DEFAULT_DURATION = 2 * 60;
    private static final int DEFAULT_PAUSE = 30;
    DialogHeader dialogHeader;
    LayoutInflater inflater;
    ViewGroup container;
    /**
     * Every fragment placed into R.id.framelayout is appended here, and each show method walks
     * this list to hide any visible entry before showing its own, so the container shows one child
     * at a time; entries are never removed.
     */
    ArrayList<Fragment> addedFragments = new ArrayList<>();
    /**
     * Null until setType is called; switching over a null enum throws NullPointerException, so the
     * start handler and showValuePickerDialog both depend on it being set first.
     */
    private RepeatWorkoutType type;
    DistancePickerDialog distancePickerDialog;
    TimePickerDialog timePickerDialog;
    RepetitionPickerDialog repetitionPickerDialog;
    /**
     * Holds whichever of the distance or time picker was last opened for the interval value; it
     * stays null until the value banner is tapped, which the start handler uses to fall back to
     * the defaults.
     */
    Fragment valuePickerDialog = null;
    /**
     * Created on the first visit to the pause screen and reused afterwards, so the picker keeps
     * its last position between visits.
     */
    TimePickerDialog pausePickerDialog = null;
    HeartratePickerDialog heartratePickerDialog;
    PacePickerDialog pacePickerDialog;
    ResistancePickerDialog resistancePickerDialog;
    /**
     * The start handler; every picker's save and close handlers reattach it to the right header
     * button when returning to the summary.
     */
    private View.OnClickListener listener;
    SettingsBannerHolderFragment intervalSetupDialog;

    /**
     * -1 means not yet chosen; initIntervalSetupDialog replaces -1 with the type's default and
     * writes it back here. Units are metres for distance and seconds for time.
     */
    int valueInterval = -1;
    int valuePause = -1;
    int heartrate = 0;
    /**
     * Resistance levels for the work and rest phases; the summary shows "none set" for any value
     * of 0 or below.
     */
    int resistanceInterval = 5;
    int resistancePause = 3;
    /**
     * -1 (unset) and 0 are both displayed as the infinity string; the value is passed to the start
     * call unchanged.
     */
    int numberRepeats = -1;
    /**
     * 0 means no pace boat; a positive value is rendered through formatSpeed500m on the summary.
     */
    float paceBoatSpeed = 0f;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's detail-settings button is hidden because this dialog offers no detail
        // screen.
        View view = inflater.inflate(R.layout.custom_interval_dialog, container, false);
        TextView detailSettings = (TextView) view.findViewById(R.id.detail_settings_btn);
        detailSettings.setVisibility(View.GONE);
        this.dialogHeader = (DialogHeader) view.findViewById(R.id.dialogHeader1);
        // Initial close behaviour: dismiss the whole dialog. Picker screens temporarily replace
        // this handler and put a dismiss handler back on exit.
        dialogHeader.setCloseBtnOnClickListener(new ErgoOnClickListener("close-custom-value-dialog") {
            @Override
            public void onClickEvent(View v) {
                dismiss();
            }
        });
        // On the summary screen the right button reads "start"; pickers relabel it "set value" and
        // restore this label when they return.
        dialogHeader.setBtnRight(getString(R.string.start));
        dialogHeader.getBtnRight().setVisibility(View.VISIBLE);
        listener = new de.zalnenia.frontend.ErgoOnClickListener() {

            @Override
            public void onClickEvent(View v) {
                // Only the two enum constants are handled; after a successful start the dialog
                // dismisses, while a failed check returns early and leaves the dialog open on the
                // current screen.
                switch (type) {
                    case DISTANCE:
                        // The value picker was never opened, so the default distance is used.
                        if (valuePickerDialog == null) {
                            valueInterval = DEFAULT_DISTANCE;
                        } else {
                            // Reads the picker's current position directly rather than the saved
                            // field, so a distance dialled in and then left via close still counts
                            // here.
                            valueInterval = ((DistancePickerDialog) valuePickerDialog).getDistance();
                        }
                        // A distance below 1 m shows a warning notification and aborts without
                        // starting; the notification is skipped if the fragment is detached and
                        // getActivity is null.
                        if (valueInterval < 1) {
                            Timber.d("value interval < 1");
                            Context context = getActivity();
                            if (context != null) {
                                SettingsNotification.makeText(context, context.getString(R.string.no_distance_title), context.getString(R.string.no_distance_desc), R.drawable.icon_danger, 2500l, false);
                            }
                            return;
                        }
                        Timber.d("test 1");
                        // As with the distance, the pause comes from the pause picker's current
                        // position whenever it exists, otherwise from the 30 s default.
                        if (pausePickerDialog != null) {
                            valuePause = pausePickerDialog.getSeconds();
                        } else {
                            valuePause = DEFAULT_PAUSE;
                        }
                        if (valuePause < 1) {
                            Timber.d("value pause < 1");
                            Context context = getActivity();
                            if (context != null) {
                                SettingsNotification.makeText(context, context.getString(R.string.no_pause_title), context.getString(R.string.no_pause_desc), R.drawable.icon_danger, 2500l, false);
                                Timber.d("context not null: showing settings notification");
                            } else {
                                Timber.d("context is null");
                            }
                            return;
                        }
                        Timber.d("starting distance workout...");
                        ((Overview) getActivity()).startRepeatIntervalWorkout(Overview.TrainingMode.DISTANCE_INTERVAL, valueInterval, resistanceInterval, paceBoatSpeed, valuePause, resistancePause, 0f, numberRepeats);

                        // Dismissed only after the start call returns, so a failed validation
                        // above keeps the user's settings on screen.
                        dismiss();
                        break;
                    case TIME:
                        // Same fallback as the distance case: without an opened picker the
                        // interval is 120 s.
                        if (valuePickerDialog == null) {
                            valueInterval = DEFAULT_DURATION;
                        } else {
                            // Like the distance case, the time picker's current seconds are used
                            // even if the user left it via close.
                            valueInterval = ((TimePickerDialog) valuePickerDialog).getSeconds();
                        }
                        if (valueInterval < 1) {
                            Context context = getActivity();
                            if (context != null) {
                                SettingsNotification.makeText(context, context.getString(R.string.no_duration_title), context.getString(R.string.no_duration_description), R.drawable.icon_danger, 2500l, false);
                            }
                            return;
                        }
                        // Unlike the distance case, an existing pause picker is not read here;
                        // valuePause keeps whatever was last saved with "set value" or the default
                        // written in by initIntervalSetupDialog.
                        if (pausePickerDialog == null) {
                            valuePause = DEFAULT_PAUSE;
                        }
                        // A pause shorter than 1 s is rejected with the same warning used in the
                        // distance case.
                        if (valuePause < 1) {
                            Timber.d("pause value < 1");
                            Context context = getActivity();
                            if (context != null) {
                                SettingsNotification.makeText(context, context.getString(R.string.no_pause_title), context.getString(R.string.no_pause_desc), R.drawable.icon_danger, 2500l, false);
                            }
                            return;
                        }

                        Timber.d("starting time workout...");
                        ((Overview) getActivity()).startRepeatIntervalWorkout(Overview.TrainingMode.TIME_INTERVAL, valueInterval, resistanceInterval, paceBoatSpeed, valuePause, resistancePause, 0f, numberRepeats);

                        dismiss();
                        break;
                }
                Timber.d("switch over");
            }
        };
        dialogHeader.getBtnRight().setOnClickListener(listener);

        // The summary banners are the first screen; every picker returns to this same call.
        showIntervalSetupDialog();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    /**
     * Reads the current interval value from the picker by casting valuePickerDialog to match type;
     * call only after showValuePickerDialog has assigned it, otherwise the null field throws.
     * Returns 0 for any other type.
     */
    private int getValue() {
        int value = 0;
        switch (type) {
            case DISTANCE:
                value = ((DistancePickerDialog) valuePickerDialog).getDistance();
                break;
            case TIME:
                value = ((TimePickerDialog) valuePickerDialog).getSeconds();
                break;
        }
        return value;
    }


    /*
     * Show Pause Picker
     * ##########################################
     */
    public void showPausePickerDialog() {
        // The title is set before the fragment-manager check, so it changes even when the picker
        // cannot be shown.
        dialogHeader.setTitle(getString(R.string.pause_interval));

        // Lazily created with the 30 s default; later visits reuse this instance.
        if (pausePickerDialog == null) {
            pausePickerDialog = new TimePickerDialog();
            pausePickerDialog.initWith(DEFAULT_PAUSE);
        }

        // Without a fragment manager no transaction can be started, so the picker is not shown and
        // the header buttons keep their current handlers.
        if (getFragmentManager() == null) {
            Timber.e("No fragment manager can be loaded ! ");
            return;
        }
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        // Hides the currently visible child, normally the summary, in the same transaction that
        // adds or shows the picker.
        for (Fragment f : addedFragments) {
            if (f.isAdded() && f.isVisible())
                ft.hide(f);
        }

        // A fragment can be added only once; on later visits it is already attached and just needs
        // to be made visible again.
        if (!pausePickerDialog.isAdded()) {
            addedFragments.add(pausePickerDialog);
            ft.add(R.id.framelayout, pausePickerDialog).commit();
        } else {
            ft.show(pausePickerDialog).commit();
        }

        if (dialogHeader != null) {
            // Close on this screen discards the picker's position and returns to the summary,
            // restoring the start handler and a dismiss-on-close handler.
            dialogHeader.setCloseBtnOnClickListener(new ErgoOnClickListener("close-custom-value-dialog") {
                @Override
                public void onClickEvent(View v) {
                    dialogHeader.getBtnRight().setOnClickListener(listener);
                    dialogHeader.setBtnRight(getString(R.string.start));
                    dialogHeader.setCloseBtnOnClickListener(new ErgoOnClickListener() {
                        @Override
                        public void onClickEvent(View v) {
                            dismiss();
                        }
                    });
                    showIntervalSetupDialog();
                }
            });
            dialogHeader.setBtnRight(getString(R.string.set_value));

            // Saves the picker's seconds into valuePause before restoring the summary handlers, so
            // the summary shows the new pause.
            dialogHeader.getBtnRight().setOnClickListener(new ErgoOnClickListener("close-custom-pause-dialog") {
                @Override
                public void onClickEvent(View v) {
                    setValuePause(pausePickerDialog.getSeconds());
                    dialogHeader.getBtnRight().setOnClickListener(listener);
                    dialogHeader.setBtnRight(getString(R.string.start));
                    dialogHeader.setCloseBtnOnClickListener(new ErgoOnClickListener() {
                        @Override
                        public void onClickEvent(View v) {
                            dismiss();
                        }
                    });
                    showIntervalSetupDialog();
                }
            });
            dialogHeader.setTitle(getString(R.string.pause_interval));

        }
    }
    /*
     * Show Value Picker
     * ##########################################
     */

    public void showValuePickerDialog() {

        // Selects and lazily creates the picker matching the workout type, seeded with the
        // matching default; the default branch returns without showing anything.
        switch (type) {
            case DISTANCE:
                dialogHeader.setTitle(getString(R.string.distance));

                if (distancePickerDialog == null) {
                    distancePickerDialog = new DistancePickerDialog();
                    distancePickerDialog.setDistance(DEFAULT_DISTANCE);
                }
                // This assignment is what the start handler and getValue later read.
                valuePickerDialog = distancePickerDialog;
                break;
            case TIME:
                dialogHeader.setTitle(getString(R.string.time));

                if (timePickerDialog == null) {
                    timePickerDialog = new TimePickerDialog();
                    timePickerDialog.initWith(DEFAULT_DURATION);
                }
                valuePickerDialog = timePickerDialog;
                break;
            default:
                return;
        }

        if (getFragmentManager() == null) {
            Timber.e("No fragment manager can be loaded ! ");
            return;
        }
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        for (Fragment f : addedFragments) {
            if (f.isAdded() && f.isVisible())
                ft.hide(f);
        }

        // Add on the first visit, show on later ones, after hiding the visible child in the same
        // transaction.
        if (!valuePickerDialog.isAdded()) {
            addedFragments.add(valuePickerDialog);
            ft.add(R.id.framelayout, valuePickerDialog).commit();
        } else {
            ft.show(valuePickerDialog).commit();
        }

        if (dialogHeader != null) {
            dialogHeader.setCloseBtnOnClickListener(new ErgoOnClickListener("close-custom-value-dialog") {
                @Override
                public void onClickEvent(View v) {
                    dialogHeader.getBtnRight().setOnClickListener(listener);
                    dialogHeader.setBtnRight(getString(R.string.start));
                    dialogHeader.setCloseBtnOnClickListener(new ErgoOnClickListener() {
                        @Override
                        public void onClickEvent(View v) {
                            dismiss();
                        }
                    });
                    showIntervalSetupDialog();
                }
            });
            dialogHeader.getBtnRight().setText(getString(R.string.set_value));

            // Saves the picker value through getValue, which casts valuePickerDialog according to
            // type, then restores the summary handlers.
            dialogHeader.getBtnRight().setOnClickListener(new ErgoOnClickListener("right-button-repeat-interval-dialog") {
                @Override
                public void onClickEvent(View v) {
                    int value = getValue();
                    setValueInterval(value);
                    dialogHeader.getBtnRight().setOnClickListener(listener);
                    dialogHeader.setBtnRight(getString(R.string.start));
                    dialogHeader.setCloseBtnOnClickListener(new ErgoOnClickListener() {
                        @Override
                        public void onClickEvent(View v) {
                            dismiss();
                        }
                    });
                    showIntervalSetupDialog();
                }
            });
            if (type == RepeatWorkoutType.DISTANCE)
                dialogHeader.setTitle(getString(R.string.distance));
            else if (type == RepeatWorkoutType.TIME)
                dialogHeader.setTitle(getString(R.string.time));
        }
    }

    /*
     * Show Heartrate Picker
     * ##########################################
     */

    public void showHeartratePickerDialog() {
        // Unlike the pause and value pickers, this method and the pickers below call
        // getFragmentManager without a null check.
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        // An already attached picker is reused and just made visible; otherwise a fresh instance
        // is created and added.
        if (heartratePickerDialog != null && heartratePickerDialog.isAdded()) {
            for (Fragment f : addedFragments) {
                if (f.isAdded() && f.isVisible())
                    ft.hide(f);
            }
            if (heartratePickerDialog != null)
                addedFragments.add(heartratePickerDialog);
            ft.show(heartratePickerDialog).commit();
        } else {
            heartratePickerDialog = new HeartratePickerDialog();

            for (Fragment f : addedFragments) {
                if (f.isAdded() && f.isVisible())
                    ft.hide(f);
            }
            addedFragments.add(heartratePickerDialog);
            if (!heartratePickerDialog.isAdded()) {
                ft.add(R.id.framelayout, heartratePickerDialog).commit();
            }
        }
        if (dialogHeader != null) {
            dialogHeader.getBtnRight().setOnClickListener(new ErgoOnClickListener("right-button-repeat-interval") {
                @Override
                public void onClickEvent(View v) {
                    // Stores the chosen heart rate, then restores only the right button; the close
                    // handler set below is left in place.
                    heartrate = heartratePickerDialog.getHeartrate();
                    setHeartrate(heartrate);
                    dialogHeader.getBtnRight().setOnClickListener(listener);
                    dialogHeader.setBtnRight(getString(R.string.start));
                    showIntervalSetupDialog();
                }
            });
            dialogHeader.getBtnRight().setText(getString(R.string.set_value));

            dialogHeader.setCloseBtnOnClickListener(new ErgoOnClickListener("close-custom-value-dialog") {
                @Override
                public void onClickEvent(View v) {
                    dialogHeader.getBtnRight().setOnClickListener(listener);
                    dialogHeader.setBtnRight(getString(R.string.start));
                    dialogHeader.setCloseBtnOnClickListener(new ErgoOnClickListener() {
                        @Override
                        public void onClickEvent(View v) {
                            dismiss();
                        }
                    });
                    showIntervalSetupDialog();
                }
            });
            dialogHeader.setTitle(getString(R.string.heart_rate));
        }
    }

    /**
     * Same show-or-add pattern as the other pickers, for the pace-boat speed.
     */
    public void showPaceBoatDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        if (pacePickerDialog != null && pacePickerDialog.isAdded()) {
            for (Fragment f : addedFragments) {
                if (f.isAdded() && f.isVisible())
                    ft.hide(f);
            }
            addedFragments.add(pacePickerDialog);
            ft.show(pacePickerDialog).commit();
        } else {
            pacePickerDialog = new PacePickerDialog();

            for (Fragment f : addedFragments) {
                if (f.isAdded() && f.isVisible())
                    ft.hide(f);
            }

            addedFragments.add(pacePickerDialog);
            if (!pacePickerDialog.isAdded()) {
                ft.add(R.id.framelayout, pacePickerDialog).commit();
            }
        }
        if (dialogHeader != null) {
            dialogHeader.getBtnRight().setOnClickListener(new ErgoOnClickListener("right-button-repeat-interval") {
                @Override
                public void onClickEvent(View v) {
                    // Saves the picker's pace into paceBoatSpeed; the summary then renders it with
                    // formatSpeed500m.
                    setPaceBoatSpeed(pacePickerDialog.getPace());
                    dialogHeader.getBtnRight().setOnClickListener(listener);
                    dialogHeader.setBtnRight(getString(R.string.start));
                    dialogHeader.setCloseBtnOnClickListener(new ErgoOnClickListener() {
                        @Override
                        public void onClickEvent(View v) {
                            dismiss();
                        }
                    });
                    showIntervalSetupDialog();
                }
            });
            dialogHeader.getBtnRight().setText(getString(R.string.set_value));

            dialogHeader.setCloseBtnOnClickListener(new ErgoOnClickListener("close-custom-value-dialog") {
                @Override
                public void onClickEvent(View v) {
                    dialogHeader.getBtnRight().setOnClickListener(listener);
                    dialogHeader.setBtnRight(getString(R.string.start));
                    dialogHeader.setCloseBtnOnClickListener(new ErgoOnClickListener() {
                        @Override
                        public void onClickEvent(View v) {
                            dismiss();
                        }
                    });
                    showIntervalSetupDialog();
                }
            });
            dialogHeader.setTitle(getString(R.string.pace_boat_speed));
        }

    }

    /*
     * Show Resistance Picker
     * ##########################################
     */

    public void showResistancePickerDialog(final ConfigType type) {
        // One picker instance serves both resistances; the ConfigType argument decides which field
        // seeds it and which field receives its result.
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        if (resistancePickerDialog != null && resistancePickerDialog.isAdded()) {
            for (Fragment f : addedFragments) {
                if (f.isAdded() && f.isVisible())
                    ft.hide(f);
            }
            addedFragments.add(resistancePickerDialog);
            ft.show(resistancePickerDialog).commit();
        } else {
            resistancePickerDialog = new ResistancePickerDialog();

            for (Fragment f : addedFragments) {
                if (f.isAdded() && f.isVisible())
                    ft.hide(f);
            }

            addedFragments.add(resistancePickerDialog);
            if (!resistancePickerDialog.isAdded()) {
                ft.add(R.id.framelayout, resistancePickerDialog).commit();
            }
        }

        // Seeded on every visit because the same instance alternates between the interval and
        // pause values; without this it would show the other phase's level.
        if (type == ConfigType.INTERVAL) {
            resistancePickerDialog.setInitialValue(resistanceInterval);
        } else {
            resistancePickerDialog.setInitialValue(resistancePause);
        }

        if (dialogHeader != null) {
            dialogHeader.getBtnRight().setOnClickListener(new ErgoOnClickListener() {
                @Override
                public void onClickEvent(View v) {
                    // type here is the final parameter captured by the handler, not the workout
                    // type field.
                    if (type == ConfigType.INTERVAL) {
                        int resistance = resistancePickerDialog.getResistance();
                        setIntervalResistance(resistance);
                    } else {
                        int resistance = resistancePickerDialog.getResistance();
                        setPauseResistance(resistance);
                    }
                    dialogHeader.getBtnRight().setOnClickListener(listener);
                    dialogHeader.setBtnRight(getString(R.string.start));

                    dialogHeader.setCloseBtnOnClickListener(new ErgoOnClickListener() {
                        @Override
                        public void onClickEvent(View v) {
                            dismiss();
                        }
                    });
                    showIntervalSetupDialog();
                }
            });
            dialogHeader.getBtnRight().setText(getString(R.string.set_value));

            dialogHeader.setCloseBtnOnClickListener(new ErgoOnClickListener("close-custom-value-dialog") {
                @Override
                public void onClickEvent(View v) {
                    dialogHeader.getBtnRight().setOnClickListener(listener);
                    dialogHeader.setBtnRight(getString(R.string.start));
                    dialogHeader.setCloseBtnOnClickListener(new ErgoOnClickListener() {
                        @Override
                        public void onClickEvent(View v) {
                            dismiss();
                        }
                    });
                    showIntervalSetupDialog();
                }
            });
            // The title suffix tells the user which phase's resistance is being edited.
            if (type == ConfigType.INTERVAL) {
                dialogHeader.setTitle(getString(R.string.resistance) + " Interval");
            } else {
                dialogHeader.setTitle(getString(R.string.resistance) + " Pause");
            }
        }
    }

    /*
     * Show Repetition Picker
     * ##########################################
     */

    public void showRepetitionsPickerDialog() {
        // Same show-or-add pattern for the repetition count.
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        if (repetitionPickerDialog != null && repetitionPickerDialog.isAdded()) {
            for (Fragment f : addedFragments) {
                if (f.isAdded() && f.isVisible())
                    ft.hide(f);
            }
            addedFragments.add(repetitionPickerDialog);
            ft.show(repetitionPickerDialog).commit();
        } else {
            repetitionPickerDialog = new RepetitionPickerDialog();

            for (Fragment f : addedFragments) {
                if (f.isAdded() && f.isVisible())
                    ft.hide(f);
            }

            addedFragments.add(repetitionPickerDialog);
            if (!repetitionPickerDialog.isAdded()) {
                ft.add(R.id.framelayout, repetitionPickerDialog).commit();
            }
        }
        if (dialogHeader != null) {
            dialogHeader.getBtnRight().setOnClickListener(new ErgoOnClickListener() {
                @Override
                public void onClickEvent(View v) {
                    // Stores the count directly in the field; the summary shows the infinity
                    // string for 0 or -1.
                    numberRepeats = repetitionPickerDialog.getRepetitions();
                    dialogHeader.getBtnRight().setOnClickListener(listener);
                    dialogHeader.setBtnRight(getString(R.string.start));

                    dialogHeader.setCloseBtnOnClickListener(new ErgoOnClickListener() {
                        @Override
                        public void onClickEvent(View v) {
                            dismiss();
                        }
                    });
                    showIntervalSetupDialog();
                }
            });
            dialogHeader.getBtnRight().setText(getString(R.string.set_value));

            dialogHeader.setCloseBtnOnClickListener(new ErgoOnClickListener("close-custom-value-dialog") {
                @Override
                public void onClickEvent(View v) {
                    dialogHeader.getBtnRight().setOnClickListener(listener);
                    dialogHeader.setBtnRight(getString(R.string.start));

                    dialogHeader.setCloseBtnOnClickListener(new ErgoOnClickListener() {
                        @Override
                        public void onClickEvent(View v) {
                            dismiss();
                        }
                    });
                    showIntervalSetupDialog();
                }
            });

            dialogHeader.setTitle(getString(R.string.interval_repeats));
        }
    }

    /**
     * Returns to the summary, rebuilding its banners from the current field values before making
     * it visible.
     */
    public void showIntervalSetupDialog() {
        Timber.d("showing repeat interval setup dialog");
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        if (intervalSetupDialog != null && intervalSetupDialog.isAdded()) {
            Timber.d("showing repeat interval setup dialog 2");
            // Banners are rebuilt before showing so values saved by a picker appear immediately.
            initIntervalSetupDialog();

            for (Fragment f : addedFragments) {
                if (f.isAdded() && f.isVisible())
                    ft.hide(f);
            }

            ft.show(intervalSetupDialog).commit();
        } else {
            Timber.d("showing repeat interval setup dialog 1");

            // The first visit creates and adds the summary; initIntervalSetupDialog may swap in
            // another new instance, and the one added below is whichever it leaves.
            intervalSetupDialog = new SettingsBannerHolderFragment();
            initIntervalSetupDialog();

            for (Fragment f : addedFragments) {
                if (f.isAdded() && f.isVisible())
                    ft.hide(f);
            }

            addedFragments.add(intervalSetupDialog);
            if (!intervalSetupDialog.isAdded()) {
                ft.add(R.id.framelayout, intervalSetupDialog).commit();
            }
        }
        // Called after every picker exits, so this always replaces the picker's title.
        dialogHeader.setTitle(getString(R.string.interval_overview));
    }

    /**
     * Formats a millisecond count as m:ss, or h:mm:ss once an hour is reached. For example 125000
     * ms gives "2:05" and 3725000 ms gives "1:02:05".
     */
    public String formatTimeWithoutTenths(long milliseconds) {
        final long seconds = (milliseconds / 1000) % 60;
        final long minutes = (milliseconds / 1000 / 60) % 60;
        // Hours wrap at 24, so a full day or more loses the whole days.
        final long hours = (milliseconds / 1000 / 3600) % 24;

        // Pads to two digits by dropping as many leading characters as the number has digits: 5
        // gives "005".substring(1) = "05", 30 gives "0030".substring(2) = "30".
        String secondRes = ("00" + seconds).substring(("" + seconds).length());
        String minuteRes = ("00" + minutes).substring(("" + minutes).length());
        // Without hours the minutes are left unpadded, so 65 s shows as "1:05" rather than
        // "01:05".
        if (hours <= 0) {
            minuteRes = "" + minutes;
        }
        String hourRes = "" + hours;

        if (hours == 0) {
            return String.format("%s:%s", minuteRes, secondRes);
        }
        return String.format("%s:%s:%s", hourRes, minuteRes, secondRes);
    }

    /**
     * Rebuilds the summary's banners from the current field values, in order: interval value,
     * pause, repeats, interval resistance, pause resistance, pace boat. Each banner's click opens
     * the matching picker.
     */
    public void initIntervalSetupDialog() {
        // 0) create settings holder fragment
        if (intervalSetupDialog == null || !intervalSetupDialog.isAdded()) {
            intervalSetupDialog = new SettingsBannerHolderFragment();
        }
        // Clears the old banners so repeated calls replace rather than append them.
        intervalSetupDialog.removeBanners();

        String bannerTitle = "";
        String bannerDescText = "";
        // Default icons for a null type; the branches below pick green icons for time and red
        // icons for distance.
        int bannerDrawable = R.drawable.icon_rowing_yellow;
        int weightDrawable = R.drawable.icon_weight_yellow;

        // first banner: value interval
        // either distance interval or time interval
        if (type == RepeatWorkoutType.TIME) {
            bannerTitle = getString(R.string.time);
            // Writes the default back into the field, so the displayed value and the value later
            // passed to the start call agree.
            if (valueInterval == -1) {
                valueInterval = DEFAULT_DURATION;
            }
            // The interval is in seconds, so it is scaled to milliseconds for the formatter; 120
            // gives "2:00".
            bannerDescText = formatTimeWithoutTenths(valueInterval * 1000);
            bannerDrawable = R.drawable.icon_time_green;
            weightDrawable = R.drawable.icon_weight_green;
        } else if (type == RepeatWorkoutType.DISTANCE) {
            bannerTitle = getString(R.string.distance);
            if (valueInterval == -1) {
                valueInterval = DEFAULT_DISTANCE;
            }
            // Distance is shown as whole metres, for example "500 m".
            bannerDescText = String.format("%d m", valueInterval);
            bannerDrawable = R.drawable.icon_distance_red;
            weightDrawable = R.drawable.icon_weight_red;
        }

        Banner valueBanner = new Banner(getActivity(), bannerTitle, bannerDrawable);
        valueBanner.setDescText(bannerDescText);
        valueBanner.setOnClickListener(new ErgoOnClickListener("value-banner-repeat-interval-dialog") {
            @Override
            public void onClickEvent(View v) {
                showValuePickerDialog();
            }
        });
        intervalSetupDialog.addSettingBanner(valueBanner);
        // second banner: pause interval
        Banner pauseBanner = new Banner(getActivity(), getString(R.string.pause_interval), R.drawable.icon_rest_blue);
        // Same write-back as the interval value, so a never-edited pause starts the workout with
        // 30 s.
        if (valuePause == -1) {
            valuePause = DEFAULT_PAUSE;
        }
        pauseBanner.setDescText(formatTimeWithoutTenths(valuePause * 1000));
        pauseBanner.setOnClickListener(new de.zalnenia.frontend.ErgoOnClickListener("pause-duration-banner-repeat-interval") {
            @Override
            public void onClickEvent(View v) {
                showPausePickerDialog();
            }
        });
        intervalSetupDialog.addSettingBanner(pauseBanner);

        // third banner: interval repeats
        Banner repeatsBanner = new Banner(getActivity(), getString(R.string.interval_repeats), R.drawable.icon_repeat_yellow);
        String text = String.valueOf(numberRepeats);
        // Both the unset -1 and an explicit 0 are displayed as the infinity string.
        if (numberRepeats == 0 || numberRepeats == -1) {
            text = getString(R.string.infinity);
        }
        repeatsBanner.setDescText(text);
        repeatsBanner.setOnClickListener(new de.zalnenia.frontend.ErgoOnClickListener("repeat-banner-repeat-interval-dialog") {
            @Override
            public void onClickEvent(View v) {
                showRepetitionsPickerDialog();
            }
        });
        intervalSetupDialog.addSettingBanner(repeatsBanner);

        // next banners: resistance settings
        // first, interval resistance
        Banner resistanceIntervalBanner = new Banner(getActivity(), getString(R.string.resistance_interval), weightDrawable);
        // Only positive levels are shown as a number; 0 or below is shown as "none set".
        if (resistanceInterval > 0) {
            resistanceIntervalBanner.setDescText(String.format(getString(R.string.resistance_level) + " %d", resistanceInterval));
        } else {
            resistanceIntervalBanner.setDescText(getString(R.string.none_set));
        }
        resistanceIntervalBanner.setOnClickListener(new de.zalnenia.frontend.ErgoOnClickListener("resistance-interval-banner-repeatintervaldialog") {
            @Override
            public void onClickEvent(View v) {
                showResistancePickerDialog(ConfigType.INTERVAL);
            }
        });
        intervalSetupDialog.addSettingBanner(resistanceIntervalBanner);

        // second, resistance pause
        Banner resistancePauseBanner = new Banner(getActivity(), getString(R.string.resistance_pause), R.drawable.icon_weight_blue);
        if (resistancePause > 0) {
            resistancePauseBanner.setDescText(String.format(getString(R.string.resistance_level) + " " + "%d", resistancePause));
        } else {
            resistancePauseBanner.setDescText(getString(R.string.none_set));
        }
        resistancePauseBanner.setOnClickListener(new de.zalnenia.frontend.ErgoOnClickListener("resistance-pause-banner-repeat-interval") {
            @Override
            public void onClickEvent(View v) {
                showResistancePickerDialog(ConfigType.PAUSE);
            }
        });
        intervalSetupDialog.addSettingBanner(resistancePauseBanner);
        //third, add pace boat
        Banner paceBoatBanner = new Banner(getActivity(), getString(R.string.pace_boat), R.drawable.icon_rowing_augletics);

        // For example a speed of 4 gives "2:05" followed by the speed_500m suffix string.
        if (paceBoatSpeed > 0) {
            paceBoatBanner.setDescText(formatSpeed500m(paceBoatSpeed) + getString(R.string.speed_500m));
        } else {
            paceBoatBanner.setDescText(getString(R.string.none_set));
        }
        paceBoatBanner.setOnClickListener(new de.zalnenia.frontend.ErgoOnClickListener("pace-boat-banner-repeat-interval") {
            @Override
            public void onClickEvent(View v) {
                showPaceBoatDialog();
            }
        });

        intervalSetupDialog.addSettingBanner(paceBoatBanner);
        Timber.d("initialized repeat interval setup dialog");
    }

    public void setValueInterval(int valueInterval) {
        this.valueInterval = valueInterval;
    }

    public void setValuePause(int valuePause) {
        this.valuePause = valuePause;
    }

    public void setIntervalResistance(int intervalResistance) {
        this.resistanceInterval = intervalResistance;
    }

    public void setPauseResistance(int pauseResistance) {
        this.resistancePause = pauseResistance;
    }

    public void setPaceBoatSpeed(float paceBoatSpeed) {
        this.paceBoatSpeed = paceBoatSpeed;
    }

    public void setHeartrate(int heartrate) {
        this.heartrate = heartrate;
    }

    /**
     * Must be called before the start button or the value banner is used, since both switch over
     * this field.
     */
    public void setType(RepeatWorkoutType type) {
        this.type = type;
    }

    /**
     * Chooses whether the repeated interval is measured by time (seconds) or by distance (metres).
     */
    public enum RepeatWorkoutType {
        TIME, DISTANCE
    }

    /**
     * 500 / speed gives seconds per 500 m when speed is in metres per second. For example, 4
     * m/s gives 125 s, which is split into 2 minutes and the remaining 5 seconds. A
     * speed of 0 yields "0:00". NaN, or a time of 10 minutes or more (speeds below about 0.83
     * m/s), yields "-:--".
     */
    public static String formatSpeed500m(float speed) {
        int seconds = 0;
        if (speed != 0f) {
            // The cast truncates toward zero: a speed of 3 gives 166.67, kept as 166 seconds and
            // shown as "2:46".
            seconds = (int) (500f / speed);
        }
        int minPart = seconds / 60;
        int secPart = seconds % 60;

        // In Java a NaN cast to int becomes 0, so without the NaN test a NaN speed would print as
        // "0:00" instead of "-:--".
        if (minPart < 10 && !Float.isNaN(speed)) {
            String paceString = "" + secPart;
            // Same two-digit padding as formatTimeWithoutTenths: 5 becomes "05".
            paceString = ("00" + paceString).substring(paceString.length());
            return String.format(Locale.ENGLISH, "%d:%s", minPart, paceString);
        } else {
            if (Float.isNaN(speed)) {
                Timber.d("Showing -:-- because speed isNaN");
            }
            return "-:--";
        }
    }

    /**
     * Tells showResistancePickerDialog whether it is editing the work-phase or the rest-phase
     * resistance.
     */
    private enum ConfigType {
        INTERVAL, PAUSE
    }
}
