/*
 * Shows a dialog for one saved custom workout, where the user can rename it, delete it or pin it.
 * The caller sets the Interval screen, the IntervalOption tile and the file name through the
 * setters before the view is created. The click and check handlers then send each action to the
 * Interval screen and mirror the result on the tile. The pin box takes its first state from the
 * tile when the view is built, so the tile must be set before that.
 */
package de.zalnenia.frontend.activities.interval;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.activities.ErgoDialogFragment;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

import timber.log.Timber;

/**
 * Dialog whose actions all go through the Interval screen and the IntervalOption tile it was
 * given; it holds no workout data of its own.
 */
public class EditWorkoutFragment extends ErgoDialogFragment {

    private Interval intervalActivity;

    /**
     * Number taken from the file name by setFilename; it stays 0 when the name does not match, and
     * then the pin box has no effect.
     */
    private int workoutNum;
    private IntervalOption intervalOption;

    private String filename;

    private RelativeLayout background;

    private CheckBox pinCheckbox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A blurred copy of the app background is used when one is available; if fetching or
        // applying it fails, the layout's own background stays.
        View view = inflater.inflate(R.layout.edit_workout_fragment, container, false);

        background = view.findViewById(R.id.dialogBackground);
        try {
            Drawable backgroundDrawableBlurred =
                    ErgoApplication.getBackgroundDrawableBlurred();
            if (backgroundDrawableBlurred != null) {
                background.setBackground(backgroundDrawableBlurred);
            }
        } catch (Exception e) {
        }


        ImageButton exitButton = view.findViewById(R.id.exitButton);
        exitButton.setOnClickListener(new ErgoOnClickListener("close-edit-workout") {
            @Override
            public void onClickEvent(View v) {
                // The keyboard is hidden before the dialog closes so it does not stay over the
                // screen left behind.
                hideKeyboard();
                dismiss();
            }
        });

        EditText renameTextbox = view.findViewById(R.id.name_input);

        ImageButton renameButton = view.findViewById(R.id.renameButton);
        renameButton.setOnClickListener(new ErgoOnClickListener("rename-workout") {
            @Override
            public void onClickEvent(View v) {
                // A rename needs the screen, a file name and non-empty text; otherwise the click
                // does nothing and the dialog stays open.
                if (intervalActivity != null && filename != null) {
                    if (renameTextbox != null && !renameTextbox.getText().toString().equals(""))
                        try {
                            String newTitle = renameTextbox.getText().toString();
                            // The stored workout is renamed first, so the tile title changes and
                            // the dialog closes only if this call does not throw; on an XML or IO
                            // error the failure is logged and the dialog stays open.
                            intervalActivity.renameCustomWorkout(filename, newTitle);
                            intervalOption.setTitle(newTitle);
                            intervalActivity.closeEditWorkoutFragment();
                        } catch (XmlPullParserException | IOException e) {
                            Timber.e(e);
                        }
                }
            }
        });

        Button deleteButton = view.findViewById(R.id.deleteButton);
        deleteButton.setOnClickListener(new ErgoOnClickListener("delete-custom-workout") {
            @Override
            public void onClickEvent(View v) {
                if (intervalActivity != null) {
                    // The workout is removed from storage before its tile is removed from the
                    // list, then the dialog closes.
                    intervalActivity.deleteWorkoutFromStorage(filename);
                    intervalActivity.removeIntervalOptionFromView(intervalOption);
                    dismiss();
                }
            }
        });

        pinCheckbox = view.findViewById(R.id.pin_checkbox);
        // A missing tile counts as unpinned.
        boolean pinnedStatus = (intervalOption != null && intervalOption.isPinned());
        pinCheckbox.setChecked(pinnedStatus);
        pinCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Only workouts whose number was parsed from the file name can be pinned; the
                // tile's pin mark follows the box once the Interval screen has handled it.
                if (workoutNum > 0) {
                    if (isChecked) {
                        intervalActivity.pinWorkout(workoutNum);
                    } else {
                        intervalActivity.unpinWorkout(workoutNum);
                    }
                    intervalOption.setPinned(isChecked);
                }
            }
        });

        return view;
    }

    /**
     * Stores the name and, when it matches, derives the workout number: for "workout12.xml",
     * splitting on 't' and '.' gives "workou", "12", "xml", so workoutNum becomes 12. A null name
     * fails at the match call.
     */
    public void setFilename(String filename) {
        this.filename = filename;
        if (filename.matches("\\workout\\d{1,3}\\.xml")) {
            String[] split = filename.split("[t.]");
            workoutNum = Integer.parseInt(split[1]);
        }
    }

    /**
     * Hides the soft keyboard if the service and the view exist, then puts the activity window
     * back into sticky immersive fullscreen; the activity must still be attached.
     */
    public void hideKeyboard() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getActivity().getSystemService(Context
                        .INPUT_METHOD_SERVICE);
        View view = getView();
        if (inputMethodManager != null && view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // immersive sticky fullscreen with hidden navigation
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View
                .SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public void setIntervalActivity(Interval intervalActivity) {
        this.intervalActivity = intervalActivity;
    }

    public void setIntervalOption(IntervalOption intervalOption) {
        this.intervalOption = intervalOption;
    }

}
