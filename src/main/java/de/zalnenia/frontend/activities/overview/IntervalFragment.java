/*
 * Dialog fragment for building an interval workout. It shows the Overview's interval list in a
 * RecyclerView where rows can be dragged to reorder them, and tapping a row opens Overview's
 * settings dialog for that row's type. Header buttons start the workout or close the fragment, and
 * the bubbles open new-interval dialogs. Overview owns both the list and the dialogs: this
 * fragment reads overview.getIntervalConfig() whenever it needs the list and swaps its entries in
 * place during drags. setOverview has to be called before onCreateView, because view creation
 * reads the list and the training mode at once.
 */
package de.zalnenia.frontend.activities.overview;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.workout.WorkoutIntervalConfig;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.activities.ErgoDialogFragment;
import de.zalnenia.frontend.custumviews.Bubble;
import de.zalnenia.frontend.custumviews.DialogHeader;
import de.zalnenia.frontend.custumviews.HorizontalRuler;
import de.zalnenia.frontend.custumviews.MultiLineBubbleTable;

import java.util.Collections;

import timber.log.Timber;

public class IntervalFragment extends ErgoDialogFragment {

    private ListView list;
    private RecyclerView rlist;
    private MultiLineBubbleTable headerBubbles;
    private LayoutInflater lInflater;
    /**
     * Set through setOverview; a null value here makes onCreateView fail on its first list read.
     */
    private Overview overview;
    /**
     * Adapter of rlist; updateList hands it a fresh list and redraws it.
     */
    private RecyclerIntervalAdapter rIntervalAdapter;
    private HorizontalRuler hr;

    private enum Buttons {
        TIME_BUTTON, DISTANCE_BUTTON, STANDARD_BUTTON, REST_BUTTON,
        NONE
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        lInflater = inflater;
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.overview_interval_dialog, container, false);
        RelativeLayout dialogBackground = (RelativeLayout) rootView.findViewById(R.id.dialogBackground);

        // set background
        Drawable dialogBackgroundDrawable = ErgoApplication.getBackgroundDrawableBlurred();
        // The blurred background is optional; when none is available the layout's own background
        // stays.
        if (dialogBackgroundDrawable != null)
            dialogBackground.setBackground(dialogBackgroundDrawable);

        final DialogHeader header = (DialogHeader) rootView.findViewById(R.id.dialogHeader1);

        // setup RecyclerView
        rlist = (RecyclerView) rootView.findViewById((R.id.list));
        rlist.setLayoutManager(new LinearLayoutManager(ErgoApplication.getCurrentActivity()));
        rlist.addItemDecoration(new RecyclerIntervalAdapter.VerticalSpaceItemDecoration());

        rIntervalAdapter = new RecyclerIntervalAdapter(this, inflater,
                overview.getIntervalConfig());

        // Item click opens the settings dialog for that config
        rIntervalAdapter.setClickListener(new RecyclerIntervalAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Reads the live list from Overview rather than a cached copy, so the position
                // matches the order left by any earlier drag.
                WorkoutIntervalConfig config = overview.getIntervalConfig().get(position);

                // Null entries are ignored. Standard entries, and any type not tested below, open
                // no dialog.
                if (config == null) return;

                if (config.getType() == WorkoutIntervalConfig.Type.Distance) {
                    showDistanceSettingsWithConfig(config);
                } else if (config.getType() == WorkoutIntervalConfig.Type.Duration) {
                    showTimeSettingsWithConfig(config);
                } else if (config.getType() == WorkoutIntervalConfig.Type.Pause) {
                    showRestSettingsWithConfig(config);
                }
            }
        });

        // Interval Config Move (Drag and Drop)
        ItemTouchHelper helper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                // Swaps the two entries in Overview's own list, then tells the adapter about the
                // move. For example, dropping position 0 onto position 2 in one call exchanges
                // just those two entries.
                Collections.swap(overview.getIntervalConfig(), source.getAdapterPosition(), target.getAdapterPosition());
                rIntervalAdapter.notifyItemMoved(source.getAdapterPosition(), target.getAdapterPosition());

                // change visibility
                source.itemView.setSelected(true);
                source.itemView.setHovered(true);

                return true;
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Runs when the drag and its settle animation finish, undoing the highlight from
                // onMove before the default cleanup.
                viewHolder.itemView.setSelected(false);
                viewHolder.itemView.setHovered(false);
                super.clearView(recyclerView, viewHolder);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Allows dragging in all four directions. Only the drag state is given flags, so
                // swipes are never started and onSwiped is not reached.
                return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.START | ItemTouchHelper.END | ItemTouchHelper.UP | ItemTouchHelper.DOWN);
            }
        });

        helper.attachToRecyclerView(rlist);
        rlist.setAdapter(rIntervalAdapter);

        // header
        header.setBtnRight(getString(R.string.start_workout));

        header.getBtnRight().setOnClickListener(new ErgoOnClickListener("dialog_header") {
            @Override
            public void onClickEvent(View v) {
                // Starting the workout is left entirely to Overview.
                overview.startIntervalWorkout();
            }
        });

        header.setCloseBtnOnClickListener(new ErgoOnClickListener() {
            @Override
            public void onClickEvent(View v) {
                // Closing also goes through Overview, which owns this fragment's visibility.
                overview.hideCustomIntervalFragment();
            }
        });

        headerBubbles = (MultiLineBubbleTable) rootView.findViewById(R.id.interval_mLBTable);

        hr = (HorizontalRuler) rootView.findViewById(R.id.horizontalRuler1);

        Bubble intervalTimeBubble = new Bubble(inflater.getContext(), getString(R.string.time),
                R.drawable.icon_time);
        intervalTimeBubble.setTag("interval_time");
        headerBubbles.addBubble(intervalTimeBubble);

        Bubble intervalDistanceBubble = new Bubble(inflater.getContext(), getString(R.string.distance),
                R.drawable.icon_distance);
        intervalDistanceBubble.setTag("interval_distance");
        headerBubbles.addBubble(intervalDistanceBubble);

        Bubble intervalPauseBubble = new Bubble(inflater.getContext(), getString(R.string.pause_interval),
                R.drawable.icon_rest);
        intervalPauseBubble.setTag("interval_rest");
        headerBubbles.addBubble(intervalPauseBubble);

        // All bubbles start inactive. The current training mode may then open a dialog at once:
        // TIME opens the time settings, DISTANCE opens the distance settings, and any other mode
        // opens nothing.
        headerBubbles.setAllButtonsDeActive();

        if (overview.getTrainingMode() == Overview.TrainingMode.TIME)
            showTimeSettings();

        if (overview.getTrainingMode() == Overview.TrainingMode.DISTANCE)
            showDistanceSettings();

        intervalTimeBubble.setClickListener(new ErgoOnClickListener("bubble-time-interval-frag") {
            @Override
            public void onClickEvent(View v) {
                showTimeSettings();
            }
        });

        intervalDistanceBubble.setClickListener(new ErgoOnClickListener("bubble-distance-interval-frag") {
            @Override
            public void onClickEvent(View v) {
                showDistanceSettings();
            }
        });

        intervalPauseBubble.setClickListener(new ErgoOnClickListener("bubble-reset-interval-frag") {
            @Override
            public void onClickEvent(View v) {
                showRestSettings();
            }
        });

        return rootView;
    }


    /**
     * Converts minutes to seconds before handing them to Overview, so 5 becomes 300.
     */
    private void setTime(int minutes) {
        overview.addIntervalToWorkout(Overview.TrainingMode.TIME_INTERVAL, minutes * 60);
    }

    /**
     * The distance is passed unchanged, in meters as the log line states.
     */
    private void setDistance(int distance) {
        overview.addIntervalToWorkout(Overview.TrainingMode.DISTANCE_INTERVAL, distance);
        Timber.i("Distance set to " + distance + "m");
    }

    /**
     * Also converts minutes to seconds, so 2 becomes 120.
     */
    private void setRest(int rest) {
        overview.addIntervalToWorkout(Overview.TrainingMode.REST_INTERVAL, rest * 60);
    }

    private void setStandard() {
        // reset all settings to "normal" manuel-training
        overview.setTrainingMode(Overview.TrainingMode.STANDARD, 0);
    }


    /**
     * Like showTimeSettings, but passes the tapped entry along with the type so the dialog
     * receives that config.
     */
    private void showTimeSettingsWithConfig(WorkoutIntervalConfig config) {
        headerBubbles.setAllButtonsDeActive();
        hr.setVisibility(View.VISIBLE);
        // show time-settings-dialog in overview
        overview.openCustomIntervalDialogWithConfig(
                CustomIntervalDialog.WorkoutType.INTERVAL_TIME, config);
    }

    private void showTimeSettings() {
        headerBubbles.setAllButtonsDeActive();
        hr.setVisibility(View.VISIBLE);
        // show time-settings-dialog in overview
        overview.openCustomIntervalDialog(CustomIntervalDialog.WorkoutType.INTERVAL_TIME);
    }

    /**
     * Unlike the time variants, this leaves the bubble states untouched and only shows the ruler
     * before opening the dialog.
     */
    private void showDistanceSettingsWithConfig(WorkoutIntervalConfig config) {
        hr.setVisibility(View.VISIBLE);
        // show distance-settings-dialog in the overview
        overview.openCustomIntervalDialogWithConfig(
                CustomIntervalDialog.WorkoutType.INTERVAL_DISTANCE, config);
    }

    private void showDistanceSettings() {
        hr.setVisibility(View.VISIBLE);
        // show distance-settings-dialog in the overview
        overview.openCustomIntervalDialog(CustomIntervalDialog.WorkoutType.INTERVAL_DISTANCE);
    }

    private void hideBubbleSettings() {
        // INVISIBLE hides the ruler but keeps its space in the layout, so nothing below it shifts.
        hr.setVisibility(View.INVISIBLE);
    }

    /**
     * Passes the tapped pause entry to the rest dialog together with the pause type.
     */
    private void showRestSettingsWithConfig(WorkoutIntervalConfig config) {

        hr.setVisibility(View.VISIBLE);
        // show rest-dialog
        overview.openCustomIntervalDialogWithConfig(
                CustomIntervalDialog.WorkoutType.INTERVAL_PAUSE, config);
    }

    private void showRestSettings() {
        hr.setVisibility(View.VISIBLE);
        // show rest-dialog
        overview.openCustomIntervalDialog(CustomIntervalDialog.WorkoutType.INTERVAL_PAUSE);
    }

    /**
     * Points the adapter at Overview's current list and redraws every row. This is needed after
     * code outside the adapter, such as a row's delete action, changes the list or replaces it.
     */
    public void updateList() {
        rIntervalAdapter.setConfig(overview.getIntervalConfig());
        rIntervalAdapter.notifyDataSetChanged();
    }

    public void doNothing(View v) {

    }

    public void setOverview(Overview overview) {
        // Only stores the reference and touches no view, so it can run before the fragment is
        // shown.
        this.overview = overview;
    }
}
