/*
 * Shows the details of one stored workout. A cursor loader queries the workout row by its local
 * id, and onLoadFinished fills the metric texts, the dated title, the coach spider graph and the
 * best ratings from the ratings JSON, then builds the heart-rate and power chart. That chart comes
 * from a saved JPEG snapshot when one exists together with a stored rating. Otherwise it comes
 * from "records" in the summary JSON, and failing that from the interval blob, which may be
 * gzip-compressed and is parsed on a background thread. The heart-rate statistics, rating,
 * ratingHard, ratingsString and ssName are fields shared by these paths and by the easy/hard coach
 * switcher, which redraws the graph from the kept JSON. The header button renders the whole scroll
 * content to a JPEG and uploads it to Firebase Storage for signed-in users.
 */
package de.zalnenia.frontend.activities.settings;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.logging.EventLogger;
import de.zalnenia.backend.logging.database.Datasample;
import de.zalnenia.backend.logging.database.IntervalSummary;
import de.zalnenia.backend.logging.database.MyContentProvider;
import de.zalnenia.backend.logging.database.WorkoutSummaryHelper;
import de.zalnenia.backend.network.DefaultExecutorSupplier;
import de.zalnenia.backend.persistence.HistoryStorage;
import de.zalnenia.backend.persistence.LanguageStorage;
import de.zalnenia.backend.server.RealtimeDatabase;
import de.zalnenia.backend.tools.FileHelper;
import de.zalnenia.backend.tools.LogCatcher;
import de.zalnenia.backend.tools.Tools;
import de.zalnenia.backend.workout.Stroke;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.Settings;
import de.zalnenia.frontend.activities.rowing.CoachUIChangeListener;
import de.zalnenia.frontend.activities.rowing.IntervalFinishedAdapter;
import de.zalnenia.frontend.activities.rowing.visualization.CustomHeartRateChart;
import de.zalnenia.frontend.activities.trainingssummary.IntervalArrayAdapter;
import de.zalnenia.frontend.custumviews.DialogHeaderHistory;
import de.zalnenia.frontend.custumviews.Switcher;
import de.zalnenia.utils.CursorUtils;
import de.zalnenia.utils.LocaleHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/***
 * Fragment showing detailed information about one workout (Layout history_detail_fragment.xml).
 */
public class HistoryDetailFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, CoachUIChangeListener {
    /**
     * Tag handed to the settings callback in onClick, so the host knows which fragment the user
     * asked to close.
     */
    public static final String HISTORY_DETAIL_TAG = "historyDetailFragment";
    // the fragment initialization parameter
    private static final String ARG_WORKOUT_ID = "param1";
    /**
     * Loader ids for LoaderManager; onCreateLoader ignores the id and builds the same workout
     * query for both, so the ids only keep the two loaders apart.
     */
    private static final int WORKOUT_DETAIL_LOADER = 1;
    private static final int USER_LOADER = 2;
    /**
     * Selection with one placeholder, filled from selectionArgs with the workout id, so the query
     * matches only rows whose _id equals that id.
     */
    private static final String selection = "_id=?";
    /**
     * Columns read by name through CursorUtils in onLoadFinished, parseWorkoutFromFitData and
     * parseWorkoutCaptureSS: the ratings JSON, the summary JSON with FIT records, the
     * extended_summary1 blob and the w_uploaded flag that tells whether that blob is compressed.
     */
    private static final String[] projection = new String[]{
            "duration",
            "speed",
            "calories",
            "strokerate",
            "ratings",
            "w_distance",
            "metersPerStroke",
            "strokecount",
            "workout_name",
            "extended_summary1",
            "w_uploaded",
            "begin",
            "summary",
            "fit_file_local_name",
            "hard_coach_max"

    };
    /**
     * Clamp range for spider graph axes: each value is forced into 30..100, so 12 is drawn as 30
     * and 140 as 100, and a value that cannot be read is drawn as 30.
     */
    static final float MAX_RADAR_VALUE = 100;
    static final float MIN_RADAR_VALUE = 30;
    boolean useUser = false;
    TextView center;
    RadarChart chart;
    Thread backgroundThread;
    private Stroke previousStroke;
    /**
     * Interval summaries parsed from the blob on the background thread; the posted UI step reads
     * it to choose between finishing the chart and the reduced view.
     */
    IntervalSummary[] array;
    private View view;
    private WorkoutDetailFragment.OnFragmentInteractionListener mListener;
    /**
     * Local id of the workout; it stays 0 until onCreate reads it from the arguments.
     */
    private long mWorkoutID = 0;
    /**
     * Query arguments for selection; this initializer runs before the argument is read and so
     * holds "0", which is why onCreate rebuilds it.
     */
    private String[] selectionArgs = new String[]{"" + mWorkoutID};
    private RelativeLayout chart_info;
    private TextView highestRatingView;
    private TextView highestRatingDescView;
    private ImageView highestRatingIcon;
    /**
     * Best coach ratings as text, rating for easy mode and ratingHard for hard mode. They come
     * from the ratings JSON, the interval blob, the hard_coach_max column or the stored snapshot
     * rating, and Settings.getCoachMode() picks which one is displayed.
     */
    private String rating, ratingHard;
    private TextView minHeartrateView;
    private TextView maxHeartrateView;
    private TextView avgHeartrateView;
    private ImageView minHeartrateIcon;
    private ImageView maxHeartrateIcon;
    private ImageView avgHeartrateIcon;
    private TextView speed500mView;
    private TextView distanceView;
    private TextView strokerateView;
    private TextView mPerStrokeView;
    private TextView caloriesView;
    private TextView speedkmhView;
    private TextView strokeCountView;
    private TextView workoutName;
    private TextView durationView;
    private ConstraintLayout progressLayout;
    private TextView caloriesHourView; // avg calories per hour-> total calories/drive time
    /**
     * Image view that shows a saved chart snapshot instead of drawing the chart again.
     */
    private ImageView cacheLayout;
    private Switcher switchBtn;
    /**
     * Data set of the current spider graph, kept so updateLineColorAndValues can recolor it when
     * the coach mode changes.
     */
    private RadarDataSet dataSet;
    private RelativeLayout digitalCoachLayout;
    private RelativeLayout linearLayout;
    private RelativeLayout barChartLayout;
    private RelativeLayout spidergraphLayout;
    private ListView listView;
    private TextView barChartTitleView;
    /**
     * Formatter for the spider graph center value, with no fraction digits and at least two
     * integer digits, so 7.6 shows as "08" and 84.2 as "84".
     */
    private DecimalFormat df0;
    private TextView tvDigitalCoach;
    /**
     * Raw JSON from the ratings column, kept so updateChartandValues can rebuild the spider graph
     * and ratings after a coach mode switch without querying again.
     */
    String ratingsString;
    private Context mContext;
    private TextView ivOpenFitFileFrag;
    private String fitFileName;
    private OldSettingsFragmentCallback settings;
    private LinearLayout llAverageTotal;
    private DialogHeaderHistory dialogHeader;
    private ShimmerFrameLayout shimmerViewContainer;
    private ShimmerFrameLayout shimmerCoachContainer;
    private ShimmerFrameLayout shimmerChartContainer;
    private NestedScrollView scrollLayout;
    /**
     * Name of this workout's chart snapshot file, also used to build the preference key of its
     * stored rating: the begin timestamp, or the duration when begin is 0.
     */
    private String ssName;
    /**
     * Language code read in onCreateView; onLoadFinished uses it to pick the pattern of the date
     * shown in the title.
     */
    private String currLang;
    private RecyclerView intervalListView;
    private RelativeLayout intervalListContainer;
    private TextView intervalListTitle;
    private IntervalArrayAdapter intervalAdapter;
    private CustomHeartRateChart heartRateChart;
    String summary = "";
    float kcalPerHour = 0F;
    /**
     * Heart-rate statistics gathered while the chart is built. minHeartRate starts at
     * Integer.MAX_VALUE so that the first real value replaces it, and a value left at that
     * sentinel is shown as 0. Both parse paths reset all five before counting.
     */
    int minHeartRate = Integer.MAX_VALUE;
    int maxHeartRate = 0;
    int sampleCount = 0;
    int hrCount = 0;
    long heartRateSum = 0;
    /**
     * Value of the hard_coach_max column, used as the hard-mode best rating when the ratings JSON
     * gives none.
     */
    private int maxValueHard = 0;
    /**
     * Time in ms of the last accepted screenshot click, 0 before the first one; clicks within 5000
     * ms of it are ignored.
     */
    long screenShotClickEvent = 0;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param workoutID workout ID to diplay.
     * @return A new instance of fragment HistoryDetailFragment.
     */
    public static HistoryDetailFragment newInstance(long workoutID) {


        // The id goes into the arguments bundle rather than a field, so onCreate can read it back
        // even when the system recreates the fragment from saved state.
        HistoryDetailFragment fragment = new HistoryDetailFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_WORKOUT_ID, workoutID);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Forwards to the interaction listener; the root view's click calls this with a null uri.
     * After onDetach the listener is null and only a log line is written.
     */
    public void onButtonPressed(Uri uri) {
        Timber.d("fragment clicked");
        LogCatcher.dropBreadCrump("history-fragment-clicked");
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        } else Timber.d("Listener is null");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for colors, toasts and file paths. The upload callbacks read it after the view may
        // be gone, so they check it for null before use.
        mContext = context;
    }

    /**
     * Formats a speed in m/s as the time per 500 m in "m:ss". 500 divided by the speed gives
     * seconds: 4 m/s gives 125 s, which is 2 minutes and 5 seconds, printed "2:05". A speed of 0
     * skips the division and prints "0:00", while NaN or a pace of 10 minutes or more prints
     * "-:--".
     */
    public static String formatSpeed500m(float metricValue) {
        float secondsTime = 0;
        if (metricValue != 0)
            secondsTime = (float) 500.0 / metricValue;
        int time = (int) secondsTime / 60;
        int remainedSecond = (int) secondsTime % 60;
        // A NaN speed casts to 0 minutes, so this NaN test is what keeps it from printing "0:00".
        if (time < 10 && !Float.isNaN(metricValue)) {
            StringBuilder secs = new StringBuilder(remainedSecond + "");
            // Pads the seconds to two digits. Prefixing "00" and cutting off as many characters as
            // the seconds string has leaves the last two: "5" becomes "005" and then "05", and
            // "45" becomes "0045" and then "45".
            String temp = "00" + secs;
            String paddedSeconds = temp.substring(secs.length());
            return String.format(Locale.ENGLISH, "%d:%s", time, paddedSeconds);
        } else {
            if (Float.isNaN(metricValue)) {
                Timber.d("Showing -:-- because speed isNaN");
            }
            return "-:--";
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when the fragment was made through newInstance; without them the id
        // stays 0 and the query asks for _id 0.
        if (getArguments() != null) {
            mWorkoutID = getArguments().getLong(ARG_WORKOUT_ID);
            selectionArgs = new String[]{"" + mWorkoutID};
        }

        Timber.d("fragment created with local id %d", mWorkoutID);
        // Set up here, before onCreateView starts the loader, because createSpiderGraph uses it as
        // soon as data arrives.
        df0 = new DecimalFormat();
        df0.setMaximumFractionDigits(0);
        df0.setMinimumIntegerDigits(2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.history_detail_fragment, container, false);
        dialogHeader = view.findViewById(R.id.dialogHeader1);
        // The close button goes to onClick, which asks the settings callback to close this
        // fragment.
        dialogHeader.setCloseBtnOnClickListener(this);
        currLang = LanguageStorage.getSelectedLanguage();
        dialogHeader.setTitle("Workout Details");
        // Only a signed-in user gets the email icon on the right button; the click handler checks
        // the user again when it is clicked.
        if (ErgoApplication.getUserManager() != null && ErgoApplication.getUserManager().getIfisUser() != null) {
            dialogHeader.setBtnRightImage(R.drawable.icon_email_white);
        }

        dialogHeader.setBtnRightOnClickListener(new ErgoOnClickListener("screenshot-upload") {
            @Override
            public void onClickEvent(View v) {
                long currentTime = System.currentTimeMillis();

                // ignore repeated clicks within 5 seconds
                if (screenShotClickEvent == 0 || currentTime - screenShotClickEvent >= 5000L) {
                    // The time is stamped before the upload starts, so a second click within 5
                    // seconds is ignored whether or not the first upload succeeds.
                    screenShotClickEvent = System.currentTimeMillis();
                    String uuid = null;
                    if (ErgoApplication.getUserManager() != null)
                        uuid = ErgoApplication.getUserManager().getIfisUser();
                    if (uuid != null) {
                        // Renders the header and the whole scroll content, not only the visible
                        // part. The result is null when the scroll view or header is missing, and
                        // then nothing is uploaded and no toast is shown.
                        Bitmap ssImage = getBitmapFromView(HistoryDetailFragment.this.view);
                        if (ssImage != null) {
                            Toast.makeText(getContext(), getString(R.string.screenshot_starting), Toast.LENGTH_SHORT).show();
                            FirebaseStorage storage = FirebaseStorage.getInstance();
                            // The key is the first four characters of the user id, an underscore
                            // and the current time in ms. It names both the storage file (with
                            // ".jpg" added) and the database entry written on success, which links
                            // the two.
                            String key = String.format("%s_%d", uuid.substring(0, 4), System.currentTimeMillis());
                            String fileName = String.format("%s.jpg", key);
                            StorageReference storageRef = storage.getReference("/screenshots");
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // Compressed at JPEG quality 100 into memory, because putBytes uploads
                            // a byte array.
                            ssImage.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                            byte[] data = baos.toByteArray();
                            // Effectively final copy of the user id so that the success callback
                            // can capture it.
                            String finalUuid = uuid;
                            storageRef.child(fileName).putBytes(data)
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(Exception exception) {
                                            Timber.e(exception, "screenshot upload failed");

                                        }
                                    })
                                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                        @Override
                                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                            // Runs only after the file is stored: it writes the
                                            // key under screenshots/ in the realtime database with
                                            // the user id as the value, tying the uploaded image
                                            // to its user.
                                            RealtimeDatabase.getMasterDB().getReference("screenshots/").child(key).setValue(finalUuid);


                                            Timber.d("screenshot upload successful");
                                            // post a toast telling the user to check email.
                                            try {
                                                // The callback can arrive after the fragment is
                                                // detached; the null check and the catch keep a late
                                                // toast from failing.
                                                if (mContext != null) {
                                                    String emailTitle = mContext.getString(R.string.screenshot_email_title);
                                                    String emailText = mContext.getString(R.string.screenshot_email_text);
                                                    Toast.makeText(mContext, emailTitle + System.getProperty("line.separator") + emailText, Toast.LENGTH_LONG).show();
                                                }
                                            } catch (Exception eee) {
                                                Timber.e(eee);
                                            }
                                        }
                                    });

                        }

                    } else {
                        // tell user to sign in to get screenshots.
                        try {
                            // Without a signed-in user nothing is captured, and only a sign-in
                            // hint is shown.
                            if (mContext != null) {
                                Toast.makeText(mContext, mContext.getString(R.string.login_for_feature), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception toastEx) {
                            Timber.e(toastEx);
                        }
                    }
                }

            }
        });
        // Blurred app background, if any; getBitmapFromView later stretches this same drawable
        // behind the screenshot.
        Drawable drawable = ErgoApplication.getBackgroundDrawableBlurred();
        if (drawable != null) {
            view.setBackground(drawable);
        }
        chart = view.findViewById(R.id.spidergraph);
        center = view.findViewById(R.id.averageRating);

        barChartTitleView = view.findViewById(R.id.bar_chart_title);
        barChartLayout = view.findViewById(R.id.bar_chart_field);
        llAverageTotal = view.findViewById(R.id.llAverageTotal);
        spidergraphLayout = view.findViewById(R.id.spidergraph_layout);
        intervalListView = view.findViewById(R.id.interval_list);
        intervalListContainer = view.findViewById(R.id.intervals_container);
        intervalListTitle = view.findViewById(R.id.intervals_title);
        durationView = view.findViewById(R.id.duration_value);
        distanceView = view.findViewById(R.id.distance_value);
        speed500mView = view.findViewById(R.id.speed_value);
        strokerateView = view.findViewById(R.id.strokerate_value);
        caloriesView = view.findViewById(R.id.calories_value);
        speedkmhView = view.findViewById(R.id.avg_speed_value);
        strokeCountView = view.findViewById(R.id.strokecount_value);
        caloriesHourView = view.findViewById(R.id.avg_calories_value);
        mPerStrokeView = view.findViewById(R.id.stroke_distance_value);
        highestRatingView = view.findViewById(R.id.best_rating_value);
        highestRatingDescView = view.findViewById(R.id.best_rating_desc);
        minHeartrateView = view.findViewById(R.id.min_heartrate_value);
        maxHeartrateView = view.findViewById(R.id.max_heartrate_value);
        avgHeartrateView = view.findViewById(R.id.heartrate_value);
        highestRatingIcon = view.findViewById(R.id.best_rating_icon);
        minHeartrateIcon = view.findViewById(R.id.min_heartrate_icon);
        maxHeartrateIcon = view.findViewById(R.id.max_heartrate_icon);
        avgHeartrateIcon = view.findViewById(R.id.heartrate_icon);
        workoutName = view.findViewById(R.id.tv_workout_name);
        progressLayout = view.findViewById(R.id.rlProgressLayout);
        cacheLayout = view.findViewById(R.id.cache_bar_chart_field);
        chart_info = view.findViewById(R.id.chart_info);
        digitalCoachLayout = view.findViewById(R.id.rlDigitalCoach);
        tvDigitalCoach = view.findViewById(R.id.tvDigitalCoach);
        ivOpenFitFileFrag = view.findViewById(R.id.iv_open_fit_file_frag);

        // Initialize shimmer containers
        shimmerViewContainer = view.findViewById(R.id.shimmer_view_container);
        // All three placeholders are stopped at once. hideShimmer, hideChartShimmer and
        // hideCoachShimmer remove them once onLoadFinished has read a cursor.
        shimmerCoachContainer = view.findViewById(R.id.shimmer_coach);
        shimmerChartContainer = view.findViewById(R.id.shimmer_chart);
        scrollLayout = view.findViewById(R.id.scroll_layout);

        if (shimmerViewContainer != null) shimmerViewContainer.stopShimmer();
        if (shimmerCoachContainer != null) shimmerCoachContainer.stopShimmer();
        if (shimmerChartContainer != null) shimmerChartContainer.stopShimmer();
        // Without seat sensor permission the coach section is removed for good. With it, the
        // layout is only hidden until hideCoachShimmer shows it after loading.
        if (!ErgoApplication.isSeatSensorUsageAllowed()) {
            digitalCoachLayout.setVisibility(View.GONE);
            tvDigitalCoach.setVisibility(View.GONE);
            if (shimmerCoachContainer != null) shimmerCoachContainer.setVisibility(View.GONE);
            Timber.i("this is custom aug 10 tablet");
        } else {
            if (digitalCoachLayout != null) digitalCoachLayout.setVisibility(View.GONE);

        }
        // The chart area stays hidden until hideChartShimmer runs after the data is loaded.
        if (barChartLayout != null) barChartLayout.setVisibility(View.GONE);

        ArrayList<IntervalSummary> intervals = new ArrayList<>();

        // The interval list starts with an empty adapter and a vertical layout manager.
        IntervalArrayAdapter adapter = new IntervalArrayAdapter(mContext, intervals);
        intervalListView.setAdapter(adapter);
        intervalListView.setLayoutManager(new LinearLayoutManager(mContext));
        // Adds the heart-rate and power chart now, so that both data paths can append entries to
        // heartRateChart. It needs mContext, which onAttach sets before this runs.
        createBarChart(view, ErgoApplication.getCurrentActivity());
        // Starts the workout query. Its rows arrive in onLoadFinished, which fills every value
        // that is still empty here.
        LoaderManager.getInstance(this).initLoader(WORKOUT_DETAIL_LOADER, null, this);

        // A tap on the root view forwards a null uri to the interaction listener.
        view.setOnClickListener(new ErgoOnClickListener("view-clicked-history-detail-frag") {
            @Override
            public void onClickEvent(View view) {
                onButtonPressed(null);
            }
        });
        return view;
    }

    /**
     * Swaps the loading placeholder for the scroll content; the visibility check makes repeated
     * calls do nothing more.
     */
    private void hideShimmer() {
        if (shimmerViewContainer != null) {
            shimmerViewContainer.stopShimmer();
            shimmerViewContainer.setVisibility(View.GONE);
        }
        if (scrollLayout != null && scrollLayout.getVisibility() != View.VISIBLE) {
            scrollLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the coach placeholder and shows the coach layout only when seat sensor usage is
     * allowed, matching the choice made in onCreateView.
     */
    private void hideCoachShimmer() {
        if (shimmerCoachContainer != null) {
            shimmerCoachContainer.stopShimmer();
            shimmerCoachContainer.hideShimmer();
            View shimmerCoachPlaceholder = view.findViewById(R.id.coach_placeholder);
            if (shimmerCoachPlaceholder != null) {
                shimmerCoachPlaceholder.setVisibility(View.GONE);
            }
        }
        if (digitalCoachLayout != null && ErgoApplication.isSeatSensorUsageAllowed()) {
            digitalCoachLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops the chart placeholder and reveals the chart area that onCreateView hid.
     */
    private void hideChartShimmer() {
        if (shimmerChartContainer != null) {
            shimmerChartContainer.stopShimmer();
            shimmerChartContainer.hideShimmer();
        }
        if (barChartLayout != null) {
            barChartLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that onButtonPressed no longer calls into a host the fragment has left.
        mListener = null;
    }

    public void doNothing(View v) {

    }

    /**
     * Starts a second loader under USER_LOADER. onCreateLoader returns the same workout query for
     * it, and its rows also go to onLoadFinished.
     */
    public void switchToUserLoader() {
        LoaderManager.getInstance(this).initLoader(USER_LOADER, null, this);
        useUser = true;
    }

    @Override
    public void onClick(View v) {
        // settings must have been set through setSettingsCallback before the close button is
        // pressed.
        LogCatcher.dropBreadCrump(LogCatcher.BreadCrump.CLICK, "close", "history-detail-frag", 0);
        // the user indicates, that the fragment shall be closed.
        settings.onCloseClick(HistoryDetailFragment.HISTORY_DETAIL_TAG);
    }

    /**
     * Draws the five-axis coach spider graph from one averager object. Its "averageRatings" array
     * holds one value per axis followed by an overall value: with six values, the first five are
     * clamped to 30..100 and plotted, and the sixth goes into the center text. If the array is
     * missing or empty, reading index -1 fails, so all five axes are drawn at 100 and the center
     * text stays unchanged.
     */
    private void createSpiderGraph(View view, JSONObject myavg) {
        if (mContext == null) {
            // When called before onAttach, a locale-wrapped application context supplies the
            // colors.
            mContext = LocaleHelper.wrap(ErgoApplication.getInstance());
        }
        // Looks up the chart and center text from the given view instead of using the fields of
        // the same names.
        RadarChart chart = view.findViewById(R.id.spidergraph);
        TextView center = view.findViewById(R.id.averageRating);
        Description description = new Description();
        description.setText("");
        chart.setDescription(description);
        YAxis yAxis = chart.getYAxis();
        yAxis.setAxisMinimum(0);
        yAxis.setSpaceTop(0f);
        yAxis.setDrawLabels(false);
        // Six forced, evenly spaced y levels draw the inner rings of the web; their labels are
        // hidden.
        yAxis.setLabelCount(6, true);
        chart.getLegend().setEnabled(false);
        chart.setTouchEnabled(false);
        chart.setWebLineWidth(0.5f);
        chart.setWebColor(ContextCompat.getColor(mContext, R.color.white));
        chart.setWebLineWidthInner(0.5f);
        chart.setWebColorInner(ContextCompat.getColor(mContext, R.color.light_grey));
        ArrayList<String> labels = new ArrayList<String>();
        ArrayList<RadarEntry> entries = new ArrayList<RadarEntry>();
        // The order of these labels fixes the meaning of each axis: value i of averageRatings is
        // drawn under labels.get(i).
        labels.add(getString(R.string.coach_consistancy));
        labels.add(getString(R.string.coach_rhythm));
        labels.add(getString(R.string.coach_evenly_on_slide));
        labels.add(getString(R.string.coach_length));
        labels.add(getString(R.string.coach_order));
        try {
            JSONArray mArray = myavg.getJSONArray("averageRatings");
            // The loop stops before the last element, because that one is the center value and not
            // an axis.
            for (int i = 0; i < mArray.length() - 1; i++) {
                float d;
                try {
                    d = Math.min(MAX_RADAR_VALUE, Math.max(MIN_RADAR_VALUE, (float) mArray.getDouble(i)));
                } catch (Exception e) {
                    d = MIN_RADAR_VALUE;
                }
                entries.add(new RadarEntry(d));
            }
            double mCenterValue = mArray.getDouble(mArray.length() - 1);
            center.setText(df0.format(mCenterValue));
        } catch (Exception e) {
            // Any failure drops entries already added, so the graph never mixes read values with
            // defaults.
            entries.clear();
            Timber.d(e);
            entries.add(new RadarEntry(MAX_RADAR_VALUE));
            entries.add(new RadarEntry(MAX_RADAR_VALUE));
            entries.add(new RadarEntry(MAX_RADAR_VALUE));
            entries.add(new RadarEntry(MAX_RADAR_VALUE));
            entries.add(new RadarEntry(MAX_RADAR_VALUE));
        }
        XAxis xAxis = chart.getXAxis();
        xAxis.setLabelCount(5);
        xAxis.setTextColor(ContextCompat.getColor(mContext, R.color.light_grey));
        // Maps an axis index to its label; an index outside 0..4 gets an empty label.
        xAxis.setValueFormatter((value, axis) -> {
            if (value >= 0 && value <= labels.size() - 1) {
                return labels.get((int) value);
            } else {
                return "";
            }
        });

        dataSet = new RadarDataSet(entries, "Label");
        dataSet.setDrawValues(false);
        dataSet.setColor(ContextCompat.getColor(mContext, R.color.neongreen));
        dataSet.setLineWidth(10);
        RadarData data = new RadarData(dataSet);
        chart.setData(data);
        chart.invalidate();
        // Applies the mode color (neongreen for easy, coach_hard for hard) and the mode's rating
        // text right after the graph is built.
        updateLineColorAndValues();
    }

    /**
     * Creates the heart-rate chart with weight 50 inside chart_linear_layout. When no context is
     * present it returns early, and heartRateChart stays null.
     */
    private void createBarChart(View view, Context activity) {
        linearLayout = view.findViewById(R.id.chart_linear_layout);
        if (mContext == null) {
            return;
        }
        heartRateChart = new CustomHeartRateChart(mContext, null);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 50;
        heartRateChart.setLayoutParams(params);
        heartRateChart.setHistoryColors();
        linearLayout.addView(heartRateChart);
    }

    /**
     * Wires the easy/hard switcher. Each side stores the mode in Settings (0 easy, 1 hard),
     * recolors the graph and rewrites the rating through updateLineColorAndValues, then rebuilds
     * graph and ratings from ratingsString through updateChartandValues. The last block marks the
     * stored mode when the screen opens. onLoadFinished calls this on each of its paths, so the
     * switcher is wired even when no row is found.
     */
    private void initializeCoach() {
        switchBtn = (Switcher) view.findViewById(R.id.coach_switcher);
        switchBtn.setTextLeft(getResources().getString(R.string.easy));
        switchBtn.setTextRight(getResources().getString(R.string.hard));
        switchBtn.setLeftOnClickListener(new ErgoOnClickListener("coach-switch-left") {
            @Override
            public void onClickEvent(View view) {
                switchBtn.setActiveSideDark(Switcher.SwitcherSide.SWITCHER_LEFT);
                Settings.setCoachMode(0, getContext());
                updateLineColorAndValues();
                setvisibityBestAwar(View.VISIBLE);
                updateChartandValues();

            }
        });

        switchBtn.setRightOnClickListener(new ErgoOnClickListener("coach-switch-right") {
            @Override
            public void onClickEvent(View view) {
                switchBtn.setActiveSideDark(Switcher.SwitcherSide.SWITCHER_RIGHT);
                Settings.setCoachMode(1, getContext());
                updateLineColorAndValues();
                updateChartandValues();
            }
        });
        if (Settings.getCoachMode() == 0) {
            switchBtn.setActiveSideDark(Switcher.SwitcherSide.SWITCHER_LEFT);
            setvisibityBestAwar(View.VISIBLE);
        } else {
            switchBtn.setActiveSideDark(Switcher.SwitcherSide.SWITCHER_RIGHT);
        }
    }

    /**
     * Shows or hides the average block and the trophy icon together.
     */
    private void setvisibityBestAwar(int visibility) {
        llAverageTotal.setVisibility(visibility);
        highestRatingIcon.setVisibility(visibility);
    }

    /**
     * Called when user changed the value. Passes the created view to update the spiderchart in it
     */
    private void updateChartandValues() {
        try {
            // Without stored ratings JSON there is nothing to redraw, and the rating text keeps
            // what updateLineColorAndValues just set.
            if (ratingsString == null || ratingsString.trim().isEmpty()) return;
            JSONObject ratings = new JSONObject(ratingsString);
            boolean mHasAveragerEasy = ratings.has("averager");
            boolean mHasAveragerHard = ratings.has("hardAverager");
            // Hard mode draws hardAverager when it exists. If only the easy averager exists, it is
            // drawn even in hard mode.
            if (Settings.getCoachMode() == 1 && mHasAveragerHard) {
                createSpiderGraph(view, ratings.getJSONObject("hardAverager"));
            } else if (mHasAveragerEasy) {
                createSpiderGraph(view, ratings.getJSONObject("averager"));
            }
            // load ratings from JSON if not set from extended_summary
            if ((rating == null || rating.isEmpty()) && ratings.has("bestValueEasy")) {
                // Only a positive best value is taken; 0 leaves the field as it was.
                int bestEasy = ratings.optInt("bestValueEasy", 0);
                if (bestEasy > 0) rating = String.valueOf(bestEasy);
            }
            if ((ratingHard == null || ratingHard.isEmpty()) && ratings.has("bestValueHard")) {
                int bestHard = ratings.optInt("bestValueHard", 0);
                if (bestHard > 0) ratingHard = String.valueOf(bestHard);
            }
            // fall back: derive from averager data if JSON has aggregated data but no best values
            if ((ratingHard == null || ratingHard.isEmpty()) && mHasAveragerHard) {
                try {
                    JSONObject hardAv = ratings.getJSONObject("hardAverager");
                    // Prefers "averageRating". Otherwise it takes index 5 of "averageRatings", the
                    // value after the five axes, and otherwise 0. Only a positive result is kept,
                    // truncated, so 73.8 becomes "73".
                    double hardVal = hardAv.has("averageRating") ? hardAv.getDouble("averageRating")
                            : (hardAv.has("averageRatings") && hardAv.getJSONArray("averageRatings").length() > 5
                            ? hardAv.getJSONArray("averageRatings").getDouble(5) : 0.0);
                    if (hardVal > 0) ratingHard = String.valueOf((int) hardVal);
                } catch (JSONException ignored) {}
            }
            if ((rating == null || rating.isEmpty()) && mHasAveragerEasy) {
                try {
                    JSONObject easyAv = ratings.getJSONObject("averager");
                    double easyVal = easyAv.has("averageRating") ? easyAv.getDouble("averageRating")
                            : (easyAv.has("averageRatings") && easyAv.getJSONArray("averageRatings").length() > 5
                            ? easyAv.getJSONArray("averageRatings").getDouble(5) : 0.0);
                    if (easyVal > 0) rating = String.valueOf((int) easyVal);
                } catch (JSONException ignored) {}
            }
            // Shows "--" when the current mode has no rating. Unlike onLoadFinished, this never
            // falls back to the other mode's value.
            String displayRating = (Settings.getCoachMode() == 1) ?
                    ((ratingHard != null && !ratingHard.isEmpty()) ? ratingHard : "--") :
                    ((rating != null && !rating.isEmpty()) ? rating : "--");
            highestRatingView.setText(displayRating);
        } catch (JSONException e) {
            Timber.e(e, "failed to update chart and values");
        }

    }

    /**
     * This will update/change the color mode of chart based on mode let's say easy/hard.
     */
    private void updateLineColorAndValues() {
        // Writes the current mode's rating as it is, which may be null, then recolors the graph if
        // one has been built.
        if (Settings.getCoachMode() == 1) {
            highestRatingView.setText(ratingHard);
        } else {
            highestRatingView.setText(rating);
        }
        if (dataSet != null && chart != null) {
            if (Settings.getCoachMode() == 1) {
                dataSet.setColor(ContextCompat.getColor(mContext, R.color.coach_hard));
            } else {
                dataSet.setColor(ContextCompat.getColor(mContext, R.color.neongreen));
            }
            chart.invalidate();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen name is set only while attached to an activity; logView runs either way.
        if (getActivity() != null) {
            EventLogger.setCurrentScreen(getActivity(), "HistoryDetailFragment", null);
        }
        EventLogger.logView(getActivity(),this.getClass().getSimpleName());
    }

    /**
     * Called when a loader is created.
     *
     * @param loaderID id of the loader
     * @param bundle   Optional parameters passed via a bundle.
     * @return a loader instance
     */
    @Override
    public Loader<Cursor> onCreateLoader(int loaderID, Bundle bundle) {
        Timber.d("loader is being created");


        Timber.d("Query : " + selection + " " + Arrays.toString(selectionArgs));
        // The query goes through the content provider's workout URI. The descending _id order
        // matters only if more than one row matches.
        return new CursorLoader(getActivity(), MyContentProvider.WORKOUT_URI, projection, selection, selectionArgs, "_id DESC");
    }

    /**
     * Cuts input into pieces of the given length, the last one possibly shorter: "abcdefg" with 3
     * gives "abc", "def" and "g". A null input gives an empty list. Used here to log long interval
     * summaries in parts.
     */
    public static List<String> splitAfter(final String input, final int length) {
        List<String> result = new ArrayList<>();
        if (input != null) {
            int len = 0;
            while (len < input.length()) {
                result.add(input.substring(len, Math.min((len + length), input.length())));
                len = len + length;
            }
        }
        return result;
    }

    /**
     * Receive the loaded data.
     *
     * @param loader Cursor loader object.
     * @param cursor Cursor holding the data
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        Timber.d("Loader prepared results");
        // Before onCreateView the text views are null, so no values are shown and only the coach
        // switcher is set up.
        if (durationView == null) {
            Timber.d("UI elements are null");
            initializeCoach();
            return;
        }
        if (cursor != null && !cursor.isClosed()) {
            Timber.d("Cursor is not null and has %d entries ", cursor.getCount());
            // Only the first row is shown, since the selection asks for a single _id.
            if (cursor.moveToFirst()) {
                long driveTime = CursorUtils.getLong(cursor, "duration", 0);
                //fetch required data from cursor to the store variables
                int strokeCount = 0;
                String name = null;
                float distance = CursorUtils.getFloat(cursor, "w_distance", 0);
                float speed = CursorUtils.getFloat(cursor, "speed", 0);
                // The sign of the speed is dropped before any pace or km/h formatting.
                speed = Math.abs(speed);
                Timber.tag("IntervalFinishedAdapter").d("Resolved speed as %f", speed);
                float strokerate = CursorUtils.getFloat(cursor, "strokerate", 0);
                float metresPerStroke = CursorUtils.getFloat(cursor, "metersPerStroke", 0);
                float calories = CursorUtils.getFloat(cursor, "calories", 0);
                // The ratings and summary text are kept in fields, so the coach switch and the FIT
                // path can read them after this callback ends.
                ratingsString = CursorUtils.getString(cursor, "ratings", "");
                summary = CursorUtils.getString(cursor, "summary", "");
                maxValueHard = CursorUtils.getInt(cursor, "hard_coach_max", 0);
                name = CursorUtils.getString(cursor, "workout_name", null);
                strokeCount = CursorUtils.getInt(cursor, "strokecount", 0);
                fitFileName = CursorUtils.getString(cursor, "fit_file_local_name", null);


                // A literal "null" text counts as no name, and the layout's default name stays.
                if (name != null && !name.isEmpty() && !name.equals("null")) {
                    workoutName.setText(name);
                }
                long wBegin = CursorUtils.getLong(cursor, "begin", 0);
                // ssName ties this workout to its snapshot file and its stored rating: the begin
                // time when present, else the duration.
                if (wBegin > 0) {
                    ssName = String.valueOf(wBegin);
                } else {
                    ssName = String.valueOf(driveTime);
                }
                long startTime = wBegin;
                Date wBeginDate = new Date(startTime);
                String mToolBarDate;
                // The title date pattern follows the language: German uses day first, German month
                // names and a 24-hour clock; English puts the month first with am/pm; any other
                // language uses the English form with short month names.
                if (currLang.equals("de")) {
                    SimpleDateFormat mDateFormat = new SimpleDateFormat("dd. MMMM yyyy HH:mm", Locale.GERMANY);
                    mToolBarDate = mDateFormat.format(wBeginDate);
                } else if (currLang.equals("en")) {
                    SimpleDateFormat mDateFormat = new SimpleDateFormat("MMMM dd, yyyy hh:mm a", Locale.ENGLISH);
                    mToolBarDate = mDateFormat.format(wBeginDate);
                } else {
                    SimpleDateFormat mDateFormat = new SimpleDateFormat("MMM dd, yyyy hh:mm a", Locale.ENGLISH);
                    mToolBarDate = mDateFormat.format(wBeginDate);
                }
                // The header title changes from "Workout Details" to the workout's start time.
                dialogHeader.setTitle(mToolBarDate);

                // Load spider graph data into the view
                try {
                    // An empty ratings column leaves the spider graph undrawn and the ratings to
                    // the later fallbacks.
                    if (ratingsString == null || ratingsString.trim().isEmpty()) {
                        // no ratings at all — spider graph stays default, values show from fallback
                    } else {
                        JSONObject ratings = new JSONObject(ratingsString);
                        boolean mHasAveragerEasy = ratings.has("averager");
                        boolean mHasAveragerHard = ratings.has("hardAverager");
                        if (!mHasAveragerEasy && !mHasAveragerHard) {
                            Timber.w("CoachRatings: no averager data in JSON");
                        } else {
                            // Same choice of averager as in updateChartandValues: hard mode draws
                            // hardAverager when present, otherwise the easy averager is drawn.
                            if (Settings.getCoachMode() == 1 && mHasAveragerHard) {
                                createSpiderGraph(view, ratings.getJSONObject("hardAverager"));
                            } else if (mHasAveragerEasy) {
                                createSpiderGraph(view, ratings.getJSONObject("averager"));
                            }
                            // load ratings from JSON if not set from extended_summary
                            if (ratings.has("bestValueEasy")) {
                                // Only positive best values are stored; 0 keeps what the field
                                // held before.
                                int bestEasy = ratings.optInt("bestValueEasy", 0);
                                Timber.d("CoachRatings: bestValueEasy=%d", bestEasy);
                                if (bestEasy > 0) rating = String.valueOf(bestEasy);
                            } else {
                                Timber.d("CoachRatings: bestValueEasy not present");
                            }
                            if (ratings.has("bestValueHard")) {
                                int bestHard = ratings.optInt("bestValueHard", 0);
                                Timber.d("CoachRatings: bestValueHard=%d", bestHard);
                                if (bestHard > 0) ratingHard = String.valueOf(bestHard);
                            } else {
                                Timber.d("CoachRatings: bestValueHard not present");
                            }
                            // fall back: derive from averager aggregated data
                            if ((rating == null || rating.isEmpty()) && mHasAveragerEasy) {
                                // Same source order as in updateChartandValues, but here the
                                // fallback is stored even when it is 0: an averager with neither
                                // key gives "0".
                                JSONObject easyAv = ratings.getJSONObject("averager");
                                double easyVal = easyAv.has("averageRating") ? easyAv.getDouble("averageRating")
                                        : (easyAv.has("averageRatings") && easyAv.getJSONArray("averageRatings").length() > 5
                                        ? easyAv.getJSONArray("averageRatings").getDouble(5) : 0.0);
                                Timber.d("CoachRatings: fallback easy avg=%f", easyVal);
                                rating = String.valueOf((int) easyVal);
                            }
                            if ((ratingHard == null || ratingHard.isEmpty()) && mHasAveragerHard) {
                                JSONObject hardAv = ratings.getJSONObject("hardAverager");
                                double hardVal = hardAv.has("averageRating") ? hardAv.getDouble("averageRating")
                                        : (hardAv.has("averageRatings") && hardAv.getJSONArray("averageRatings").length() > 5
                                        ? hardAv.getJSONArray("averageRatings").getDouble(5) : 0.0);
                                Timber.d("CoachRatings: fallback hard avg=%f", hardVal);
                                ratingHard = String.valueOf((int) hardVal);
                            }
                            // Uses the current mode's rating, or the other mode's when it is null;
                            // an empty or null result shows "--".
                            String displayRating = (Settings.getCoachMode() == 1) ?
                                    (ratingHard != null ? ratingHard : rating) :
                                    (rating != null ? rating : ratingHard);
                            Timber.d("CoachRatings: rating=%s, ratingHard=%s, displayRating=%s", rating, ratingHard, displayRating);
                            highestRatingView.setText((displayRating == null || displayRating.isEmpty()) ? "--" : displayRating);
                        }
                    }
                } catch (JSONException e) {
                    // Parse errors are only logged, and the metrics below are filled either way.
                    Timber.e(e, "CoachRatings: failed to parse spider graph data");
                } catch (Exception e) {
                    Timber.e(e, "CoachRatings: failed to load coach data from FIT fallback");
                }
                // Finalize maxValueHard fallback from DB column
                if (ratingHard == null || ratingHard.isEmpty()) {
                    // hard_coach_max is used only when the ratings JSON gave no hard value and the
                    // column is positive.
                    if (maxValueHard > 0) ratingHard = String.valueOf(maxValueHard);
                }
                // show the rating of the current coach mode if nothing is shown yet
                CharSequence existingRating = highestRatingView.getText();
                // An empty or "--" text is replaced by the current mode's rating once the column
                // fallback has run.
                if (existingRating == null || existingRating.toString().trim().isEmpty() || "--".equals(existingRating.toString())) {
                    String autoRating = (Settings.getCoachMode() == 1) ? ratingHard : rating;
                    if (autoRating != null && !autoRating.isEmpty()) {
                        highestRatingView.setText(autoRating);
                    }
                }
                strokeCountView.setText("" + strokeCount);
                // The duration column is in ms and is turned into hours, minutes and seconds by
                // formatDriveTime.
                durationView.setText(formatDriveTime(driveTime));
                // Meters to kilometers with three decimals, so 2500 m shows "2.500". Without a
                // locale the format uses the default one, so the separator may be a comma.
                distanceView.setText(String.format("%.3f", distance / 1000));
                String formattedSpeed500m;
                // A distance under 1 m truncates to 0, and the pace then comes from the stored
                // speed. Otherwise it comes from distance and time: 2000 m in 480000 ms passes
                // 2000 and 480 s.
                if ((int) distance == 0) {
                    formattedSpeed500m = formatSpeed500m(speed);
                    Timber.d("Distance is 0");
                } else {
                    formattedSpeed500m = IntervalFinishedAdapter.formatAverageSpeed(distance, driveTime / 1000f);

                }
                Timber.d("check average 500m value %s , distance %s, duration %s ", formattedSpeed500m, distance, driveTime / 1000F);
                // Keeps only the part before "/"; a null or empty result shows "--:--".
                if (null != formattedSpeed500m && formattedSpeed500m.contains("/")) {
                    formattedSpeed500m = formattedSpeed500m.substring(0, formattedSpeed500m.indexOf("/"));
                    speed500mView.setText(formattedSpeed500m);
                } else {
                    speed500mView.setText(formattedSpeed500m != null && !formattedSpeed500m.isEmpty() ? formattedSpeed500m : "--:--");
                }
                Timber.d("average speed of workout... distance  %s  duration %s and the formatted value %s", distance, driveTime, formattedSpeed500m);
                strokerateView.setText(String.format("%.1f", strokerate));
                mPerStrokeView.setText(String.format("%.1f", metresPerStroke));
                caloriesView.setText(String.format("%.1f", calories));
                // The stored speed in m/s is shown as km/h.
                speedkmhView.setText(formatSpeedkmh(speed));

                // reuse a stored chart snapshot if one exists
                if (isFileExist(ssName)) {
                    // The rating stored with the snapshot by parseWorkoutCaptureSS, under a
                    // preference key built from ssName. Only a non-empty stored rating lets the
                    // saved image replace the live chart.
                    String ratingOfFile = HistoryStorage.getRating(mContext.getString(R.string.pref_key_highest_rating_view, ssName));
                    rating = ratingOfFile;
                    try {
                        // The hard rating comes from the hard_coach_max column here and shows "0"
                        // when that column is 0.
                        ratingHard = String.valueOf(maxValueHard);
                    } catch (NumberFormatException e) {
                        ratingHard = "0";
                    }
                    if (rating != null && !rating.isEmpty()) {
                        highestRatingView.setText(rating);
                        updateLineColorAndValues();
                        Timber.d("rating: %s", rating);
                        String filePath = "/Download/" + ssName + ".jpeg";
                        File file = new File(FileHelper.getFilesDirectory(mContext), filePath);
                        String ssPath = file.getAbsolutePath();
                        // INVISIBLE rather than GONE keeps the space of the live chart, so the
                        // layout does not jump when the snapshot image fills the area.
                        linearLayout.setVisibility(View.INVISIBLE);
                        chart_info.setVisibility(View.INVISIBLE);
                        barChartLayout.setBackground(null);
                        try {
                            Bitmap bitmap = BitmapFactory.decodeFile(ssPath);
                            if (bitmap != null) {
                                cacheLayout.setImageBitmap(bitmap);
                            }

                        } catch (Exception e) {
                            Timber.e(e, "failed to reload the bitmap");

                        }
                        // The snapshot path skips the heart-rate parse, so only calories per hour
                        // is computed here.
                        setCurrentCalories(driveTime, calories);
                    } else {
                        // A snapshot without a stored rating is ignored, and the chart is rebuilt
                        // as if no file existed.
                        parseWorkoutCaptureSS(cursor, driveTime, calories);
                    }
                } else {
                    parseWorkoutCaptureSS(cursor, driveTime, calories);
                }
            } else {
                Timber.d("No first entry");
            }
            // After a row is read, or when none is found, the switcher is set up and all
            // placeholders are removed.
            initializeCoach();

            hideShimmer();
            hideChartShimmer();
            hideCoachShimmer();
        } else {
            // Without a cursor only the switcher is set up, and the placeholders stay.
            Timber.d("No cursor");
            initializeCoach();
        }
    }


    /**
     * Turns ms into whole seconds with the sign dropped. DateUtils gives "MM:SS" below an hour, so
     * "00:" is prefixed to keep an hour field: 125000 ms gives "00:02:05", while 3725000 ms gives
     * "1:02:05".
     */
    private String formatDriveTime(long driveTime) {
        float minutes = Math.abs(driveTime / 1000F);
        if (minutes < 3600) {
            return "00:" + android.text.format.DateUtils.formatElapsedTime((long) minutes);
        }
        return android.text.format.DateUtils.formatElapsedTime((long) minutes);
    }


    /**
     * Builds the chart from FIT records in the summary JSON, an object whose "records" array holds
     * heartRate and power per record. It returns false without drawing when the summary is empty,
     * has no "records", has an empty array or fails to parse, so the caller falls back to the
     * blob. It runs on the thread that called onLoadFinished.
     */
    private boolean parseWorkoutFromFitData(Cursor cursor, long driveTime, float calories) {
        try {
            String summaryStr = CursorUtils.getString(cursor, "summary", "");
            if (summaryStr == null || summaryStr.trim().isEmpty()) {
                Timber.d("No FIT summary data available");
                return false;
            }

            JSONObject summaryJson = new JSONObject(summaryStr);
            if (!summaryJson.has("records")) {
                Timber.d("Summary data exists but no records array found");
                return false;
            }

            JSONArray records = summaryJson.getJSONArray("records");
            if (records.length() == 0) {
                Timber.d("Records array is empty");
                return false;
            }

            Timber.i("Found %d FIT record data points, building chart", records.length());
            // The statistics are reset so that values from an earlier load do not carry over.
            minHeartRate = Integer.MAX_VALUE;
            maxHeartRate = 0;
            heartRateSum = 0;
            hrCount = 0;
            sampleCount = 0;

            for (int i = 0; i < records.length(); i++) {
                JSONObject record = records.getJSONObject(i);
                int hr = record.optInt("heartRate", 0);
                float power = (float) record.optDouble("power", 0);
                // A record with neither heart rate nor power is skipped, so chart positions count
                // only kept records. Records with 0/150 W, 140/160 W and 150/0 W give three
                // samples, hrCount 2, minimum 140, maximum 150 and average 145.
                if (hr > 0 || power > 0) {
                    heartRateChart.addCombinedEntry(sampleCount, hr, power, true);
                    sampleCount++;
                    if (hr > 0) {
                        hrCount++;
                        heartRateSum += hr;
                        minHeartRate = Math.min(minHeartRate, hr);
                        maxHeartRate = Math.max(maxHeartRate, hr);
                    }
                }
            }

            // The UI step is posted to the main looper. If every record was skipped, the method
            // still returns true and the reduced view is shown.
            new Handler(Looper.getMainLooper()).post(() -> {
                progressLayout.setVisibility(View.GONE);
                if (sampleCount > 0) {
                    heartRateChart.onFinalEntry();
                    Timber.i("✓ Chart built from FIT data with %d samples", sampleCount);
                } else {
                    showReducedDetails();
                }
                maxHeartrateView.setText(maxHeartRate + "");
                // A minimum still at the sentinel, or not positive, is shown as 0.
                minHeartRate = (minHeartRate >= Integer.MAX_VALUE || minHeartRate <= 0) ? 0 : minHeartRate;
                minHeartrateView.setText(minHeartRate + "");
                // Integer division rounds the average down: a sum of 437 over 3 samples gives 145.
                int avgHR = hrCount > 0 ? (int) (heartRateSum / hrCount) : 0;
                avgHeartrateView.setText(avgHR + "");
                setCurrentCalories(driveTime, calories);

                // The snapshot waits 500 ms so that the chart has been drawn; takeSSChartView also
                // skips it if the chart is not laid out yet.
                new Handler().postDelayed(() -> {
                    if (view != null) {
                        takeSSChartView(view, ssName);
                    }
                }, 500);

            });
            return true;

        } catch (JSONException e) {
            Timber.e(e, "Error parsing FIT record data from summary");
            return false;
        } catch (Exception e) {
            Timber.e(e, "Error processing FIT data");
            return false;
        }
    }

    /**
     * Tries the FIT records first. Only when that path returns false does it read the interval
     * blob, on a new thread.
     */
    private void parseWorkoutCaptureSS(Cursor cursor, long driveTime, float calories) {
        if (parseWorkoutFromFitData(cursor, driveTime, calories)) {
            Timber.i("Successfully loaded workout data from FIT");
            return;
        }
        Timber.d("Falling back to blob data parsing");
        // The progress spinner stays visible until the posted UI step hides it.
        progressLayout.setVisibility(View.VISIBLE);
        // The cursor is read here, before onLoadFinished returns; the thread only uses the copies.
        final byte[] loadedBlob = CursorUtils.getBlob(cursor, "extended_summary1", null);
        // The flag read here decides whether the blob is gzip data.
        final int uploaded = CursorUtils.getInt(cursor, "w_uploaded", -1);
        // The statistics are reset on the main thread before the worker starts adding to them.
        minHeartRate = Integer.MAX_VALUE;
        maxHeartRate = 0;
        heartRateSum = 0;
        hrCount = 0;
        sampleCount = 0;
        backgroundThread = new Thread(() -> {
            try {
                byte[] summaryBlob;
                summaryBlob = loadedBlob;
                // Decompresses only when the upload flag marks the blob as compressed. If
                // decompression fails, summaryBlob keeps the compressed bytes and those are what
                // the parser receives.
                if (WorkoutSummaryHelper.isCompressed(uploaded) && summaryBlob != null) {
                    Timber.i("Found compressed workout data");
                    ByteArrayInputStream byteArrayInputStream = null;
                    GZIPInputStream gzipInputStream = null;
                    ByteArrayOutputStream byteArrayOutputStream = null;
                    try {
                        byteArrayInputStream = new ByteArrayInputStream(summaryBlob);
                        gzipInputStream = new GZIPInputStream(byteArrayInputStream);
                        // Reads in 1 KB chunks until read returns no more bytes, collecting the
                        // whole decompressed blob in memory.
                        byte[] buffer = new byte[1024];
                        int readBytes;
                        byteArrayOutputStream = new ByteArrayOutputStream();
                        while ((readBytes = gzipInputStream.read(buffer)) > 0) {
                            byteArrayOutputStream.write(buffer, 0, readBytes);
                        }
                        summaryBlob = byteArrayOutputStream.toByteArray();
                    } catch (Exception e) {
                        Timber.e(e, "error while decompression");
                    } finally {
                        Tools.closeQuietly(byteArrayOutputStream);
                        Tools.closeQuietly(gzipInputStream);
                        Tools.closeQuietly(byteArrayInputStream);
                    }
                }


                // we now parse the summary
                array = IntervalSummary.fromBlob(summaryBlob);
                // A null result skips the loop, and the UI step then shows the reduced view.
                if (null != array) {
                    // For each interval the rating is overwritten, so the coach total of the last
                    // non-null interval is the one that stays. Minimum and maximum heart rate span
                    // all intervals, and samples are appended to the chart in order across
                    // intervals.
                    for (IntervalSummary summary : array) {
                        if (summary == null) {
                            Timber.wtf("Found a zero element - how could this be ? Skipping..... ");
                            continue;
                        }
                        // Logs each summary in 250-character pieces to keep log lines short.
                        Iterator<String> data = splitAfter(summary.toString(), 250).iterator();
                        while (data.hasNext()) {
                            Timber.d("Found %s", data.next());
                        }

                        Integer totalRating = summary.getResult().coachMax.get("total");
                        // An interval without a "total" entry counts as rating 0.
                        if (totalRating == null) totalRating = 0;
                        rating = String.valueOf(totalRating);
                        try {
                            ratingHard = String.valueOf(maxValueHard);
                        } catch (NumberFormatException e) {
                            ratingHard = "0";
                        }
                        Timber.d("rating: %d", totalRating);

                        // An interval whose result has a minimum heart rate of 0 pulls the minimum
                        // to 0, and it is shown as 0.
                        minHeartRate = Math.min(minHeartRate, (int) summary.getResult().minHeartRate);
                        maxHeartRate = Math.max(maxHeartRate, (int) summary.getResult().maxHeartRate);

                        List<Datasample> mTimeSampleSet = summary.getTimeSampleSet();
                        if (null != mTimeSampleSet) {

                            for (Datasample datasample : mTimeSampleSet) {
                                if (datasample == null) {
                                    Timber.wtf("Datasample from iterator is null - Skipping...");
                                    continue;
                                }
                                Timber.d("found sample-> hr: %d power: %f ", datasample.getHeartRateAverage(), datasample.getPower());
                                // Every sample is plotted, including those with heart rate 0, but
                                // only positive heart rates count toward the average.
                                heartRateChart.addCombinedEntry(sampleCount, datasample.getHeartRateAverage(), datasample.getPower(), true);
                                Timber.d("power per stroke ------------%s", datasample.getPower());
                                sampleCount++;
                                if (datasample.getHeartRateAverage() > 0) {
                                    hrCount++;
                                    heartRateSum += datasample.getHeartRateAverage();
                                }
                            }
                        }
                    }
                }
                // this must happen on the ui thread!
                Handler handler = new Handler(Looper.getMainLooper());

                // Views may only be touched on the main thread, so all results are posted there.
                handler.post(() -> {
                    progressLayout.setVisibility(View.GONE);
                    // No intervals at all marks an old workout without samples, which gets the
                    // reduced, greyed-out view.
                    if (array == null || array.length <= 0) {
                        Timber.d("this is an old workout: no datasets found");
                        showReducedDetails();
                    } else {
                        heartRateChart.onFinalEntry();
                    }

                    maxHeartrateView.setText(maxHeartRate + "");
                    minHeartRate = (minHeartRate >= Integer.MAX_VALUE || minHeartRate <= 0) ? 0 : minHeartRate;
                    minHeartrateView.setText(minHeartRate + "");
                    // Shows the current mode's rating, replacing what onLoadFinished set earlier.
                    highestRatingView.setText(Settings.getCoachMode() == 1 ? ratingHard : rating);
                    // store the rating together with the workout's chart snapshot
                    HistoryStorage.setRating(mContext.getString(R.string.pref_key_highest_rating_view, ssName), rating);
                    // Average of the positive samples only, rounded down; 0 when there were none.
                    int avgHR = hrCount > 0 ? (int) (heartRateSum / hrCount) : 0;
                    avgHeartrateView.setText(avgHR + "");
                    setCurrentCalories(driveTime, calories);

                    // Take chart screenshot after a delay to ensure it's rendered
                    new Handler().postDelayed(() -> {
                        // The snapshot is taken 500 ms after the chart data is final, once the
                        // view has had time to draw it.
                        if (view != null) {
                            takeSSChartView(view, ssName);
                        }
                    }, 500);

                });
            } catch (Exception e) {
                // Any error while reading or parsing is logged, and the reduced view is shown.
                Timber.d(e, "Exception occurred when data was loaded =>");
                // On any failure the heart-rate values show 0 and the reduced view is shown, but
                // calories per hour is still computed.
                new Handler(Looper.getMainLooper()).post(() -> {
                    progressLayout.setVisibility(View.GONE);
                    showReducedDetails();
                    maxHeartrateView.setText("0");
                    minHeartrateView.setText("0");
                    avgHeartrateView.setText("0");
                    setCurrentCalories(driveTime, calories);
                });
            }


        });

        // The thread is started here and interrupted in onStop.
        backgroundThread.start();
    }

    /**
     * Calories per hour is calories divided by the duration in hours: 300 kcal over 1800000 ms,
     * which is 0.5 h, gives "600.0". A zero or negative duration gives 0.
     */
    private void setCurrentCalories(long driveTime, float calories) {
        float caloriesPerHour = driveTime > 0 ? (calories / (float) (driveTime / 3600000d)) : 0F;
        Timber.d("calories per , duration %s , calories %s , duration %s , calories per hour %s ", driveTime, calories, driveTime, caloriesPerHour);
        if (caloriesHourView != null)
            caloriesHourView.setText(String.format("%.1f", caloriesPerHour));
    }

    /**
     * Greys out icons and texts for workouts without samples. When the chart area exists, it also
     * hides the chart and the best-rating views, and it stretches the spider graph layout to fill
     * its parent.
     */
    private void showReducedDetails() {
        highestRatingIcon.setImageResource(R.drawable.icon_trophy_grey);
        minHeartrateIcon.setImageResource(R.drawable.icon_heartrate_min_grey);
        maxHeartrateIcon.setImageResource(R.drawable.icon_heartrate_max_grey);
        avgHeartrateIcon.setImageResource(R.drawable.icon_heartrate_grey);
        if (heartRateChart != null) heartRateChart.setNoDataColors();
        minHeartrateView.setTextColor(Color.rgb(82, 82, 82));
        maxHeartrateView.setTextColor(Color.rgb(82, 82, 82));
        avgHeartrateView.setTextColor(Color.rgb(82, 82, 82));
        highestRatingView.setTextColor(Color.rgb(82, 82, 82));
        if (barChartLayout != null) {
            barChartTitleView.setVisibility(View.GONE);
            barChartLayout.setVisibility(View.GONE);
            highestRatingView.setVisibility(View.GONE);
            highestRatingDescView.setVisibility(View.GONE);
            highestRatingIcon.setVisibility(View.GONE);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        spidergraphLayout.setLayoutParams(params);
        spidergraphLayout.invalidate();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Nothing is held from the cursor after onLoadFinished, so a reset needs no cleanup.
        Timber.d("loader is resetting");
        // not needed actually
    }

    /**
     * convert value in meters/second to km/h
     *
     * @param speed in m/s
     * @return value in km/h
     */
    private String formatSpeedkmh(float speed) {
        // m/s times 3.6 gives km/h, so 4 m/s shows "14.4". NaN shows "0.0", and the English locale
        // always prints a dot.
        return Float.isNaN(speed) ? "0.0" : String.format(Locale.ENGLISH, "%.1f", speed * 3.6f);
    }

    private boolean isFileExist(String ssFileName) {
        // checks whether a chart snapshot of this workout was already saved
        String filePath = "Download/" + ssFileName + ".jpeg";
        // Checks Download/<ssName>.jpeg under the app files directory, the same path that
        // takeSSChartView writes.
        File file = new File(FileHelper.getFilesDirectory(mContext), filePath);
        return file.exists();

    }

    /**
     * Renders the header plus the full scroll content into one bitmap. Its width is the content
     * width and its height is the header height plus the full content height, so parts scrolled
     * off-screen are included.
     */
    private Bitmap getBitmapFromView(View view) {
        NestedScrollView scrollView = view.findViewById(R.id.scroll_layout);
        if (scrollView == null || dialogHeader == null) {
            return null;
        }

        // The scroll view's first child is the whole content, so its size covers the parts that
        // are not on screen.
        int width = scrollView.getChildAt(0).getWidth();
        int height =0;

        // Add header height if dialogHeader is present
        if (dialogHeader != null) {
            height += dialogHeader.getHeight();
        }

        height += scrollView.getChildAt(0).getHeight();
        Bitmap returnedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);


        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            canvas.save();
            // The background is stretched vertically to cover the taller bitmap: a 150 px header
            // and 3000 px of content in a 1800 px view give a 3150 px bitmap and a scaleY of 1.75.
            float scaleY = (float) height / view.getHeight();
            canvas.scale(1f, scaleY);
            bgDrawable.draw(canvas);
            canvas.restore();
        } else {
            // Without a background drawable, the bitmap is filled with gray.
            canvas.drawColor(Color.GRAY);
        }

        if (dialogHeader != null) {
            dialogHeader.draw(canvas);
        }

        int headerHeight = 0;
        if (dialogHeader != null) {
            headerHeight = dialogHeader.getHeight();
        }


        canvas.save();
        // The content is shifted down by the header height, so it starts below the header drawn at
        // the top.
        canvas.translate(0, headerHeight);
        scrollView.draw(canvas);
        canvas.restore();

        return returnedBitmap;
    }

    private void takeSSChartView(View view, String ssFileName) {
        // Skips the snapshot when the fragment is no longer added, for example after the 500 ms
        // delay.
        if (view == null || !isAdded()) return;
        RelativeLayout chartLayout = view.findViewById(R.id.bar_chart_field);
        if (chartLayout == null
                || chartLayout.getVisibility() != View.VISIBLE
                || !chartLayout.isAttachedToWindow()
                || chartLayout.getWidth() <= 0
                || chartLayout.getHeight() <= 0) {
            Timber.d("Skipping chart snapshot: chart not visible or not laid out");
            return;
        }
        final Bitmap returnedBitmap;
        try {
            // Draw the chart on the main thread; only the JPEG is written in the background.
            Bitmap bitmap = Bitmap.createBitmap(chartLayout.getWidth(), chartLayout.getHeight(), Bitmap.Config.ARGB_8888);
            // Drawing needs the laid-out view, so it happens on the main thread; only the JPEG
            // encoding and the write are done on the executor.
            Canvas canvas = new Canvas(bitmap);
            chartLayout.draw(canvas);
            returnedBitmap = bitmap;
        } catch (Exception e) {
            Timber.e(e, "Error capturing chart snapshot on main thread");
            return;
        }

        // Writes at JPEG quality 80 to the path that isFileExist checks, so the next opening of
        // this workout can show the image instead of parsing again.
        DefaultExecutorSupplier.getInstance().forGeneralBackgroundThreads().execute(() -> {
            FileOutputStream out = null;
            try {
                String filePath = "Download/" + ssFileName + ".jpeg";
                File file = new File(FileHelper.getFilesDirectory(mContext), filePath);
                out = new FileOutputStream(file);
                returnedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } catch (Exception e) {
                Timber.e(e, "Error writing chart snapshot JPEG");
            } finally {
                Tools.closeQuietly(out);
                // The bitmap exists only for this file, so it is freed after the write whether or
                // not the write succeeded.
                returnedBitmap.recycle();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Asks the blob parsing thread to stop when the fragment stops.
        if (null != backgroundThread) {
            backgroundThread.interrupt();
        }
    }

    @Override
    public void onCoachDifficultyChanged(int difficulty) {
        // The switcher exists only after initializeCoach. The mode is read from Settings rather
        // than from the difficulty argument.
        if (switchBtn == null) return;
        if (Settings.getCoachMode() == 1) {
            switchBtn.setActiveSideDark(Switcher.SwitcherSide.SWITCHER_RIGHT);
            updateLineColorAndValues();
        } else {
            switchBtn.setActiveSideDark(Switcher.SwitcherSide.SWITCHER_LEFT);
            updateLineColorAndValues();
        }
    }

    @Override
    public View getView() {
        // Returns the view stored by onCreateView; it is null until onCreateView runs.
        return view;
    }

    private void showIntervals(IntervalSummary[] intervals) {


    }

    public void setInteractionListener(WorkoutDetailFragment.OnFragmentInteractionListener mListener) {
        // The listener that onButtonPressed forwards taps to; onDetach clears it.
        this.mListener = mListener;
    }

    /**
     * set the call back for the client
     */
    public void setSettingsCallback(OldSettingsFragmentCallback callback) {
        // onClick uses this callback to close the fragment, so it must be set before the close
        // button can be pressed.
        this.settings = callback;
    }
}
