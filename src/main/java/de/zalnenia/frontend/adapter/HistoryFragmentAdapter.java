/*
 * Shows workout history rows in a RecyclerView by wrapping a Cursor-backed CursorAdapter.
 * onCreateViewHolder asks the inner adapter's newView for a row, and onBindViewHolder moves the
 * shared cursor to the row's position and calls the inner bindView to fill it. The row layout and
 * the pace text depend on the stored performance unit, and dates follow the selected language.
 * bindView also wires taps to the ItemClickListener given through setListener, and shows an upload
 * button on rows that qualify; that button re-sends the local FIT file and the pending workout.
 * swapCursor replaces the data and redraws every row.
 */
package de.zalnenia.frontend.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.logging.database.WorkoutSummaryHelper;
import de.zalnenia.backend.persistence.LanguageStorage;
import de.zalnenia.backend.persistence.UnitsStorage;
import de.zalnenia.backend.workout.FirebaseWorkout;
import de.zalnenia.frontend.activities.rowing.IntervalFinishedAdapter;
import de.zalnenia.interfaces.ItemClickListener;
import de.zalnenia.utils.CursorUtils;
import de.zalnenia.utils.ExtensionsKt;
import de.zalnenia.utils.FinishedIntervalExtensionsKt;
import de.zalnenia.utils.FitFileExtensionsKt;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class HistoryFragmentAdapter extends RecyclerView.Adapter<HistoryFragmentAdapter.ViewHolder> {

    public static final String TAG = "HistoryFragmentAdapter";

    /**
     * Chosen once in the constructor from the selected language; bindView uses it for each
     * workout's begin time.
     */
    private SimpleDateFormat dateFormatter;
    /**
     * Configured in the constructor: df0 pads integers to two digits with no fraction, df1 keeps
     * at most one fraction digit, and df2 at most two, which formatFloat2 uses.
     */
    private DecimalFormat df0;
    private DecimalFormat df1;
    private DecimalFormat df2;
    private LayoutInflater cursorInflater;
    private ItemClickListener itemClickListener;
    private Context mContext;
    /**
     * Overwritten by every onCreateViewHolder call; bindView reads its holder from the view's tag
     * instead.
     */
    private ViewHolder holder;
    /**
     * Owns the cursor; getItemCount, onBindViewHolder and onCreateViewHolder all delegate to it.
     */
    private CursorAdapter mCursorAdapter;
    private ArrayList<FirebaseWorkout> firebaseWorkouts;
    private List<File> fitFiles;

    /**
     * The cursor goes to the inner CursorAdapter with flags 0, so it neither requeries nor watches
     * for content changes on its own; new data arrives only through swapCursor.
     */
    public HistoryFragmentAdapter(Context context, Cursor cursor) {
        cursorInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        df2 = new DecimalFormat();
        df2.setMaximumFractionDigits(2);

        df0 = new DecimalFormat();
        df0.setMaximumFractionDigits(0);
        df0.setMinimumIntegerDigits(2);

        df1 = new DecimalFormat();
        df1.setMaximumFractionDigits(1);

        // German gets a 24-hour pattern with the full month name. English gets a 12-hour pattern
        // with AM/PM. Any other language falls back to English with an abbreviated month.
        String selectedLanguage = LanguageStorage.getSelectedLanguage();
        if (selectedLanguage.equals("de")) {
            dateFormatter = new SimpleDateFormat("dd. MMMM yyyy HH:mm", Locale.GERMANY);
        } else if (selectedLanguage.equals("en")) {
            dateFormatter = new SimpleDateFormat("MMMM dd, yyyy hh:mm a", Locale.ENGLISH);
        } else {
            dateFormatter = new SimpleDateFormat("MMM dd, yyyy hh:mm a", Locale.ENGLISH);
        }
        mContext = context;
        firebaseWorkouts = new ArrayList<>();

        mCursorAdapter = new CursorAdapter(mContext, cursor, 0) {

            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                View v;

                // The layout is picked at creation time from the unit setting. bindView writes to
                // every ViewHolder field, so both layouts need all those view ids.
                if (UnitsStorage.getPerformMeasureUnit().equals("minutes_per_distance")) {
                    v = cursorInflater.inflate(R.layout.item_workout_rowing, parent, false);
                } else {
                    v = cursorInflater.inflate(R.layout.item_workout_fitness, parent, false);
                }
                ViewHolder holder = new ViewHolder(v);
                // The tag lets bindView recover this holder from the recycled view, since
                // RecyclerView's own holder is created separately in onCreateViewHolder.
                v.setTag(holder);
                return v;
            }


            @Override
            public void bindView(final View view, Context context, Cursor cursor) {
                final ViewHolder holder = (ViewHolder) view.getTag();

                if (cursor == null) {
                    return;
                }

                // General values fetched for both units
                long time = CursorUtils.getLong(cursor, "begin", 0L);
                String workoutName = CursorUtils.getString(cursor, "workout_name", null);

                // A stored literal "null" string is treated the same as a missing name. The text
                // is cleared so a recycled row does not keep the previous workout's name.
                if (workoutName != null && !workoutName.isEmpty() && !workoutName.equals("null")) {
                    holder.workoutName.setText(workoutName);
                } else {
                    holder.workoutName.setText("");
                }

                // The column may be absent from the cursor. The path is normalised to an empty
                // string, which the upload click handler reads as "no local FIT file".
                int fieldIndex = cursor.getColumnIndex("fit_file_local_name");
                String fitFilePath = null;

                if (fieldIndex != -1) {
                    fitFilePath = cursor.getString(fieldIndex);
                }

                if (fitFilePath == null) {
                    fitFilePath = "";
                }

                Date d = new Date(time);
                String formatted_time = dateFormatter.format(d);
                holder.dateView.setText(formatted_time);

                // Stays -1 if reading fails, which later skips the average-speed calculation.
                long duration = -1;
                try {
                    duration = CursorUtils.getLong(cursor, "duration", 0L);
                    String dur = formatDriveTime(duration);

                    // formatElapsedTime gives MM:SS below an hour and H:MM:SS from an hour on. The
                    // "00:" prefix makes short workouts look like the long ones; for example,
                    // 754000 ms is 754 s, which becomes "12:34" and is shown as "00:12:34".
                    if (duration / 1000.0F < 60 * 60) {
                        dur = "00:" + dur;
                    }
                    holder.timeView.setText(dur);
                } catch (Exception e) {
                    holder.timeView.setText("-");
                }

                // Both labels are reset first because views are recycled; the rest suffixes below
                // are added only when this row has pause data.
                holder.pauseDuration.setText(mContext.getString(R.string.hours));
                holder.pauseDistance.setText(mContext.getString(R.string.kilometers));
                // reserved_2 holds JSON with pausedDistance and pausedDuration, the latter in
                // milliseconds and divided by 1000 before formatting. The rest-time suffix needs
                // both values positive, while the rest-distance suffix needs only a positive
                // distance. Malformed JSON is logged and leaves the default labels.
                if (CursorUtils.hasColumn(cursor, "reserved_2")) {
                    String distance_Duration = CursorUtils.getString(cursor, "reserved_2", "");

                    if (distance_Duration != null && !distance_Duration.isEmpty()) {
                        try {
                            JSONObject json = new JSONObject(distance_Duration);
                            double pausedDistance = json.optDouble("pausedDistance", 0);
                            long pausedDuration = json.optLong("pausedDuration", 0);
                            if (pausedDuration > 0 && pausedDistance > 0) {
                                holder.pauseDuration.setText(mContext.getString(R.string.hours) + " + " + FinishedIntervalExtensionsKt.formatDuration((long) (pausedDuration / 1000.0F)) + " " + mContext.getString(R.string.rest));
                            }
                            if (pausedDistance > 0) {
                                holder.pauseDistance.setText(mContext.getString(R.string.kilometers) + " + " + FinishedIntervalExtensionsKt.formatDistance(pausedDistance) + " " + mContext.getString(R.string.rest));
                            }
                            Timber.d("pausedDistance: %s, pausedDuration: %s", pausedDistance, pausedDuration);
                        } catch (JSONException e) {
                            Timber.e(e, "Failed to parse distance_Duration JSON");
                        }
                    }
                }

                // w_distance is in meters and shown in kilometers with three decimals: 2000 shows
                // as 2.000, with the decimal separator of the default locale.
                float distance = CursorUtils.getFloat(cursor, "w_distance", 0);
                holder.distanceView.setText(String.format("%.3f", (distance / 1000)));

                String averageSpeed = null;

                // Integer division means durations under 1000 ms count as zero and also skip this.
                // Otherwise the shared formatter's result replaces the speed-column pace below.
                if (duration != -1 && duration / 1000 != 0) {
                    averageSpeed = IntervalFinishedAdapter.formatAverageSpeed(distance, duration / 1000.0F);
                }

                boolean isRowingUnit = UnitsStorage.getPerformMeasureUnit().equals("minutes_per_distance") ? true : false;

                // Fallback pace built from the speed column: formatFloat2 cleans the stored text
                // to a dot-decimal number, and formatAverageSpeed turns its absolute value into a
                // pace per 500 m. An unparsable value leaves "-".
                float formattedSpeed = 0;
                String average_Speed = "-";
                try {
                    if (isRowingUnit) {
                        formattedSpeed = Float.parseFloat(formatFloat2(cursor, cursor.getColumnIndex("speed")));
                        average_Speed = formatAverageSpeed(Math.abs(formattedSpeed));
                    } else {
                        formattedSpeed = Float.parseFloat(formatFloat2(cursor, cursor.getColumnIndex("speed")));
                        average_Speed = formatAverageSpeed(Math.abs(formattedSpeed));
                    }
                } catch (NumberFormatException e) {
                }

                if (averageSpeed != null) {
                    // Keeps only the text before the first "/".
                    average_Speed = averageSpeed.substring(0, averageSpeed.indexOf("/"));
                }
                holder.splitView.setText(average_Speed);

                // Captured as finals so the click lambdas refer to this row's workout even after
                // the cursor moves on.
                final long workoutId = CursorUtils.getLong(cursor, "_id", -1L);
                final String firebaseChildId = CursorUtils.getString(cursor, "w_dbid", null);
                int uploaded = CursorUtils.getInt(cursor, "w_uploaded", -1);
                boolean isUserSignedIn = WorkoutSummaryHelper.isAssignedToUser(CursorUtils.getString(cursor, "w_staging", null));
                boolean inCompressedState = WorkoutSummaryHelper.isCompressed(uploaded);
                final String fitFileName = fitFilePath;

                // Because && binds tighter than ||, the upload button is shown only when w_dbid is
                // null or empty, the w_staging value marks the row as assigned to a user, and
                // w_uploaded marks it as compressed; in every other case the row gets the plain
                // clickable background.
                if (firebaseChildId != null && !firebaseChildId.isEmpty() || (!isUserSignedIn || !inCompressedState)) {
                    holder.background.setBackground(ContextCompat.getDrawable(mContext, R.drawable.white_bar_box_clickable));
                    holder.uploadNowLayout.setVisibility(View.GONE);

                } else {
                    holder.uploadNowLayout.setVisibility(View.VISIBLE);
                    holder.uploadNowLayout.setOnClickListener(view1 -> {

                        Timber.i("Attempting post upload of local workout id #%d", workoutId);
                        // A single global flag blocks starting a second upload while one is
                        // running; the user gets a toast instead.
                        if (ExtensionsKt.isUploadingWorkoutRunning) {
                            Toast.makeText(mContext, mContext.getString(R.string.already_uploading), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Disables this button so repeated taps cannot queue the same upload
                        // twice.
                        holder.uploadNowLayout.setClickable(false);
                        // Re-upload the local FIT file from cache before triggering the RTDB upload.
                        if (!fitFileName.isEmpty() && FitFileExtensionsKt.fileExists(fitFileName)) {
                            Timber.i("Local FIT file found — uploading to Storage for workout #%d", workoutId);
                            // The cache upload takes the name without ".fit"; replace removes
                            // every occurrence of that text, not just the suffix.
                            FitFileExtensionsKt.uploadFitFileCacheWorkout(fitFileName.replace(".fit", ""), workoutId);
                        } else {
                            Timber.w("Local FIT file not found for workout #%d — skipping Storage upload", workoutId);
                        }
                        postUploadOfWorkout(workoutId);
                        Toast.makeText(mContext, mContext.getString(R.string.attepmting_to_upload), Toast.LENGTH_SHORT).show();
                    });
                }

                // Listeners are set on every bind, so the captured ids always match the workout
                // currently shown in the recycled view. itemClickListener is called without a null
                // check, so setListener must run before the user can tap.
                view.setOnLongClickListener(view1 -> {
                    itemClickListener.onRecyclerViewLongClick(workoutId, firebaseChildId);
                    // Returning true consumes the long press, so releasing does not fire the
                    // click listener below.
                    return true;
                });

                view.setOnClickListener(view1 -> {
                    Timber.i("History item clicked → id=%d, workoutName=%s", workoutId, fitFileName);
                    itemClickListener.onItemClick(workoutId, fitFileName);
                });
            }
        };
    }

    /**
     * Looks up the in-memory pending workout by its local row id and passes it to uploadToDB with
     * the flag true. If no pending copy exists, the database upload is skipped and only a warning
     * is logged.
     */
    private void postUploadOfWorkout(long id) {
        FirebaseWorkout firebaseWorkout = ErgoApplication.getWorkoutHandler().getNotUploadedWorkoutByLocalId(id);

        if (firebaseWorkout != null) {
            ErgoApplication.getWorkoutHandler().uploadToDB(firebaseWorkout, true);
        } else {
            Timber.w("No in-memory pending workout for id=%d — RTDB re-upload skipped (ED-7488)", id);
        }
    }

    /**
     * True only for an open cursor, a valid index and a non-empty string at that index; a null
     * cursor or a negative index returns false before any read.
     */
    private boolean hasValue(Cursor cursor, int index) {
        return cursor != null && !cursor.isClosed() && index >= 0
                && cursor.getString(index) != null && !cursor.getString(index).isEmpty();
    }

    @Override
    public int getItemCount() {
        return mCursorAdapter.getCount();
    }


    public void swapCursor(Cursor newCursor) {
        mCursorAdapter.swapCursor(newCursor);
        // Redraws every row, because a swapped cursor gives no per-item change information.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            // The inner adapter shares one cursor, so it must be positioned before each bind. An
            // IllegalStateException, such as one from a closed cursor, is logged and the row keeps
            // its old content.
            mCursorAdapter.getCursor().moveToPosition(position);
            mCursorAdapter.bindView(holder.itemView, mContext, mCursorAdapter.getCursor());
        } catch (IllegalStateException e) {
            Timber.e(e, "double using this cursor ? ");
        }

    }

    private String formatDriveTime(long ms) {
        // Works in whole seconds, with the fraction dropped; Math.abs shows a negative duration as
        // positive.
        return DateUtils.formatElapsedTime((long) Math.abs(ms / 1000F));
    }

    @Override
    public HistoryFragmentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The view comes from the inner adapter so the unit-based layout choice applies; its tag
        // holds a second ViewHolder on the same views.
        View v = mCursorAdapter.newView(mContext, mCursorAdapter.getCursor(), parent);

        this.holder = new HistoryFragmentAdapter.ViewHolder(v);

        return this.holder;
    }

    /**
     * Caches the row's views once, so binding avoids repeated findViewById lookups. background and
     * uploadNowLayout change per row depending on upload state.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView timeView;
        final TextView dateView;
        final TextView distanceView;
        final TextView pauseDuration;
        final TextView pauseDistance;
        final TextView workoutName;
        final TextView splitView;
        final ImageView uploadButton;
        RelativeLayout background;
        RelativeLayout uploadNowLayout;


        public ViewHolder(View view) {
            super(view);

            this.dateView = view.findViewById(R.id.date);
            this.timeView = view.findViewById(R.id.time);
            this.distanceView = view.findViewById(R.id.distance);
            this.pauseDuration = view.findViewById(R.id.duration_desc);
            this.pauseDistance = view.findViewById(R.id.distance_desc);
            this.splitView = view.findViewById(R.id.split);
            this.workoutName = view.findViewById(R.id.tv_workout_name);
            this.background = view.findViewById(R.id.details);
            this.uploadButton = view.findViewById(R.id.upload_now);
            this.uploadNowLayout = view.findViewById(R.id.rl_upload_now);
        }
    }

    /**
     * Converts a speed in meters per second into whole seconds per 500 m. For example, 4 m/s gives
     * 125 s, which is 2 minutes and 5 seconds and shows as "2:05". A speed of zero yields "0:00",
     * while NaN or a pace of ten minutes or more yields "-:--".
     */
    public String formatSpeed500m(float speed) {
        int pace500m = speed != 0 ? (int) (500F / speed) : 0;

        int minute = pace500m / 60;
        int sec = pace500m % 60;
        if (minute < 10 && !Float.isNaN(speed)) {
            String nul = "00";
            // Left-pads seconds to two digits: for 5 this is "005".substring(1), which is "05",
            // and for 25 it is "0025".substring(2), which is "25".
            String secString = (nul + sec).substring(("" + sec).length());
            return String.format(Locale.ENGLISH, "%d:%s", minute, secString);
        } else {

            if (Float.isNaN(speed)) {
                Timber.d("Showing -:-- because speed isNaN");
            }
            return "-:--";

        }
    }

    /**
     * Returns "0" for a closed or null cursor, a negative index, a null value, "Inf" or "-Inf",
     * unreadable text or a formatting error. Otherwise it returns the value with at most two
     * decimals, with commas turned into dots so Float.parseFloat can read it back.
     */
    private String formatFloat2(Cursor cursor, int index) {
        if (cursor == null || cursor.isClosed() || index < 0) {
            return "0";
        }

        String s = null;
        try {
            s = cursor.getString(index);
        } catch (Exception e) {
            Timber.e(e);
            return "0";
        }

        if (s == null || s.equalsIgnoreCase("Inf") || s.equalsIgnoreCase("-Inf")) {
            return "0";
        }

        float f = 0;
        try {
            f = Float.parseFloat(s);
        } catch (Exception e) {
            Timber.e(e);
            return "0";
        }

        try {
            return df2.format(f).replace(",", ".");
        } catch (Exception e) {
            Timber.e(e);
            return "0";
        }

    }

    /**
     * Turns meters per second into a pace per 500 m as minutes, seconds and tenths. At 4 m/s,
     * exact arithmetic gives 500/4/60 ≈ 2.0833 minutes: minute 2, the remainder times 60 gives
     * second 5, and nothing is left for tenths, so the result is "2:05,0". Zero speed gives
     * "0:00,0", and any pace of ten minutes or more gives "--:--,-".
     */
    private String formatAverageSpeed(float speed) {
        float pace500m = speed != 0 ? 500F / speed / 60F : 0;

        int minute = (int) pace500m;
        pace500m = pace500m - minute;
        int sec = (int) (pace500m * 60);
        pace500m = (pace500m - sec / 60F);
        int tenth = (int) (pace500m * 600);

        String formatSpeed;
        String nul = "00";
        String secString = (nul + sec).substring(("" + sec).length());
        if (minute < 10) {
            formatSpeed = String.format(Locale.ENGLISH, "%d:%s,%d", minute, secString, tenth);
        } else {
            formatSpeed = "--:--,-";
        }

        return formatSpeed;
    }


    /**
     * Must be called before any row can be tapped, since the row listeners use this field without
     * a null check.
     */
    public void setListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }



}
