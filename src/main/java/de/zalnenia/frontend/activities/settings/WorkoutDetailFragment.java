/*
 * Shows one workout's duration and interval summaries read from the content provider. newInstance
 * stores the id in the arguments, and onCreate reads it back and rebuilds the query arguments.
 * onCreateView starts the loader, which queries by _id, and onLoadFinished writes the first row
 * into the text view. Clicks on the text or the root view are forwarded to the listener given
 * through setInteractionListener, and onDetach clears it.
 */
package de.zalnenia.frontend.activities.settings;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import de.zalnenia.R;
import de.zalnenia.backend.logging.database.IntervalSummary;
import de.zalnenia.backend.logging.database.MyContentProvider;
import de.zalnenia.frontend.ErgoOnClickListener;

import java.util.Arrays;

import timber.log.Timber;

/**
 * This fragment provides a details view of a workout.
 *
 *
 */
public class WorkoutDetailFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {


    public static final String TAG = "History";
    private static final String ARG_WORKOUT_ID = "param1";

    /**
     * Stays 0 when the fragment has no arguments.
     */
    private long mWorkoutID = 0;
    private OnFragmentInteractionListener mListener;


    ///////for the loader////////

    private static final int WORKOUT_DETAIL_LOADER = 1;


    private static final String selection = "_id=?";
    /**
     * Only duration and extended_summary1 are read in onLoadFinished.
     */
    private static final String[] projection = new String[]{
            "duration",
            "speed",
            "calories",
            "strokerate",
            "ratings",
            "w_distance",
            "metersPerStroke",
            "extended_summary1"};

    /**
     * Field initializers run while mWorkoutID is still 0, so this holds "0" until onCreate
     * replaces it.
     */
    private String[] selectionArgs = new String[]{mWorkoutID + ""};

    /**
     * Null until onCreateView runs, which onLoadFinished checks.
     */
    TextView textView;

    //I'm not sure if we need more info. Beside the type that we already know (from where we come from), we have the ID.
    //This is enough to query all the other data.
    public WorkoutDetailFragment() {
        // Required empty public constructor
    }

    public static WorkoutDetailFragment newInstance(long workoutID) {
        WorkoutDetailFragment fragment = new WorkoutDetailFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_WORKOUT_ID, workoutID);
        fragment.setArguments(args);
        return fragment;
    }

    // receieving value from bundle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mWorkoutID = getArguments().getLong(ARG_WORKOUT_ID);
            // Must be rebuilt here because the field initializer captured the id before it was
            // read.
            selectionArgs = new String[]{mWorkoutID + ""};
        }
        Timber.d("fragment created with local id %d", mWorkoutID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Defines a textview to contain the retrieved feed

        Timber.d("UI elements are created");
        View view = inflater.inflate(R.layout.fragment_workout_detail, container, false);

        textView = view.findViewById(R.id.workoutDetailText);

        textView.setOnClickListener(new ErgoOnClickListener("workout_detail_textview") {
            @Override
            public void onClickEvent(View view) {
                onButtonPressed(null);
            }
        });
        // Started after textView is assigned so the result can be displayed. An existing loader
        // with the same id is reused rather than recreated.
        LoaderManager.getInstance(this).initLoader(WORKOUT_DETAIL_LOADER, null, this);

        // click listener
        view.setOnClickListener(new ErgoOnClickListener("root_button") {
            @Override
            public void onClickEvent(View view) {
                onButtonPressed(null);
            }
        });
        return view;
    }

    /**
     * Both click handlers pass null, so the listener always receives a null uri from this
     * fragment.
     */
    public void onButtonPressed(Uri uri) {
        Timber.d("fragment clicked");
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        } else {
            Timber.d("Listener is null");
        }
    }

    // interface methods

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * The listener is not taken from the context in onAttach, so it must be set explicitly.
     */
    public void setInteractionListener(OnFragmentInteractionListener listener) {
        mListener = listener;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    // Loader methods

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {

        Timber.d("loader is being created");
        Timber.d("Query : " + selection + " " + Arrays.toString(selectionArgs));

        // Filters by the workout id and orders by _id descending.
        return new CursorLoader(getActivity(),
                MyContentProvider.WORKOUT_URI,
                projection,
                selection,
                selectionArgs,
                "_id DESC");
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor data) {
        Timber.d("Loader prepared results");
        if (textView != null) {
            if (data != null) {
                Timber.d("Cursor is not null and has " + data.getCount() + " entries ");
                // Only the first returned row is shown.
                if (data.moveToFirst()) {
                    StringBuilder stringBuilder = new StringBuilder();

                    // first some early stage tests:
                    long temp = data.getLong(data.getColumnIndex("duration"));
                    String newLine = System.getProperty("line.separator");

                    stringBuilder.append("duration : " + temp + newLine);
                    try {
                        // Any exception while parsing the blob is logged, and setText is skipped.
                        // In that case even the duration line is not shown.
                        IntervalSummary[] intervalSummaries = IntervalSummary.fromBlob(data.getBlob(data.getColumnIndex("extended_summary1")));
                        // A null or empty summary array shows a "0 datasets" line instead.
                        if (intervalSummaries != null && intervalSummaries.length > 0) {
                            for (IntervalSummary intervalSummary : intervalSummaries) {
                                // Null entries in the array are skipped.
                                if (intervalSummary != null) {
                                    Timber.d("Found %s", intervalSummary != null ? intervalSummary.toString() : "invallid");
                                    stringBuilder.append(intervalSummary + newLine);

                                }
                            }
                        } else
                            stringBuilder.append("0 datasets were found");


                        textView.setText(stringBuilder.toString());

                    } catch (Exception e) {
                        Timber.d(Log.getStackTraceString(e));
                    }

                } else
                    Timber.d("No first entry");
            } else
                Timber.d("No cursor");
        } else
            Timber.d("UI elements are null");
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
        // Nothing is released here, so textView keeps its last text.
        Timber.d("loader is resestting");
    }


}
