/*
 * Shows the summary of one rowing workout decoded from a local FIT file. onCreate resolves the
 * file, onCreateView binds the views, sets up the coach switcher and heart-rate chart, and then
 * starts readFitFile. readFitFile decodes on a single background executor, where record, lap,
 * workout and session listeners compute values and post text and chart updates to the main thread
 * through one handler. The session listener also builds the coach ratings JSON in ratingsString,
 * which updateChartandValues and the easy/hard switcher read to draw the radar graph. The header
 * buttons email the FIT file to the signed-in user or upload a screenshot to Firebase Storage, and
 * they share one 5 second click guard. onDestroy sets decodeCancelled, drops queued view updates
 * and shuts the executor down.
 */
package de.zalnenia.frontend.activities.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.functions.FirebaseFunctionsException;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.logging.EventLogger;
import de.zalnenia.backend.persistence.LanguageStorage;
import de.zalnenia.backend.server.RealtimeDatabase;
import de.zalnenia.backend.tools.FITFileTools;
import de.zalnenia.backend.tools.LogCatcher;
import de.zalnenia.backend.workout.Stroke;
import de.zalnenia.backend.workout.augletics_fit.ErgoDeveloperFields;
import com.garmin.fit.DateTime;
import com.garmin.fit.Decode;
import com.garmin.fit.Intensity;
import com.garmin.fit.LapMesg;
import com.garmin.fit.LapMesgListener;
import com.garmin.fit.MesgBroadcaster;
import com.garmin.fit.RecordMesgListener;
import com.garmin.fit.SessionMesgListener;
import com.garmin.fit.WorkoutMesgListener;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.Settings;
import de.zalnenia.frontend.activities.rowing.CoachUIChangeListener;
import de.zalnenia.frontend.activities.rowing.IntervalFinishedAdapter;
import de.zalnenia.frontend.activities.rowing.visualization.CustomHeartRateChart;
import de.zalnenia.frontend.activities.startmenu.SendFitFileService;
import de.zalnenia.frontend.activities.trainingssummary.FitFileLapMesgAdapter;
import de.zalnenia.frontend.custumviews.DialogHeaderHistory;
import de.zalnenia.frontend.custumviews.Switcher;
import de.zalnenia.interfaces.GenericCallBack;
import de.zalnenia.model.ToastMessage;
import de.zalnenia.utils.AppToastHelper;
import de.zalnenia.utils.FinishedIntervalExtensionsKt;
import de.zalnenia.utils.FitFileDownloader;
import de.zalnenia.utils.FitFileExtensionsKt;
import de.zalnenia.utils.LocaleHelper;
import de.zalnenia.utils.WrapContentLinearLayoutManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * workout summary fragment showing the workout details read from a FIT file
 * on the dialogheader there are two buttons to trigger two actions
 * One is to send the fit file by e-mail
 * Another button is to take the screenshot of the screen and upload it
 * */
public class FitFileHistoryDetailFragment extends Fragment implements View.OnClickListener, CoachUIChangeListener {
    public static final String HISTORY_DETAIL_TAG ="fitfilehistorydetailfragment";
    private static final String ARG_FIT_FILE = "param1";
    private static final String ARG_WORKOUT_ID = "param2";
    /**
     * Seconds between the Unix epoch and the FIT epoch; adding it to a FIT DateTime timestamp
     * gives Unix seconds, which the session listener multiplies by 1000 for java.util.Date.
     */
    private static final long FIT_EPOCH_OFFSET_SECONDS = 631065600L;
    private WorkoutDetailFragment.OnFragmentInteractionListener mListener;
    private OldSettingsFragmentCallback settings;
    private CustomHeartRateChart heartRateChart;
    private RadarDataSet dataSet;

    private View view;
    private DialogHeaderHistory dialogHeader;
    private RelativeLayout linearLayout;
    RadarChart chart;
    private Switcher switchBtn;
    private TextView barChartTitleView;
    private RelativeLayout barChartLayout;
    private LinearLayout llAverageTotal;
    private RelativeLayout spidergraphLayout;
    /**
     * Best total coach scores for the easy and hard modes, read from the session message's
     * developer fields; they stay null until a session is decoded or when the field is absent, and
     * updateLineColorAndValues then shows "-".
     */
    private Integer easyTotalMax,hardTotalMax;
    private RecyclerView intervalListView;
    private RelativeLayout intervalListContainer;
    private TextView durationView,distanceView, pauseDuration,pauseDistance, speed500mView, strokerateView, caloriesView,
            speedkmhView,strokeCountView, caloriesHourView, mPerStrokeView, highestRatingView, highestRatingDescView,
            minHeartrateView, maxHeartrateView, avgHeartrateView, workoutName, tvDigitalCoach,ivOpenFitFileFrag,intervalTitle;
    private ImageView highestRatingIcon, minHeartrateIcon, maxHeartrateIcon, avgHeartrateIcon;
    private RelativeLayout digitalCoachLayout;
    private NestedScrollView scrollLayout;
    private Context mContext;
    private String currLang;
    private Stroke previousStroke;
    Thread backgroundThread;
    /**
     * JSON with "averager" and "hardAverager" objects built from the session's coach ratings;
     * written on the decode thread and parsed on the main thread by updateChartandValues, which
     * returns early while it is null or empty.
     */
    String ratingsString;
    String summary = "";
    /**
     * sampleCount and heartRateSum grow only for record messages with power above 0, and only the
     * decode thread writes them; the session listener divides one by the other for the average
     * heart rate.
     */
    int sampleCount = 0;
    int hrCount = 0;
    long heartRateSum = 0;
    private ShimmerFrameLayout shimmerViewContainer;
    private ShimmerFrameLayout shimmerCoachContainer;
    private ShimmerFrameLayout shimmerChartContainer;
    /**
     * Set on the decode thread after the first record message so hideChartShimmer is posted once
     * rather than once per record.
     */
    private boolean chartShimmerHidden = false;
    private long mWorkoutID=0;
    private File fitFile =null;
    String dateFormatted = "";
    private final Integer calories = 0;
    private DecimalFormat df0;
    /**
     * Session timer time in seconds, rest laps included; the speed calculations in the session
     * listener divide by it.
     */
    double duration = 0 ;
    double distance = 0;
    long totalDistance = 0;
    /**
     * Summed over each session message with a positive cycle count, so a file with several
     * sessions shows their total.
     */
    private long totalStrokes  = 0;
    /**
     * Timer time and distance of laps with REST intensity, added by the lap listener and
     * subtracted from the session totals; only laps decoded before the session message are
     * included.
     */
    float pausedDistanceValue = 0, pausedDurationValue = 0;
    /**
     * One thread, so one decode runs at a time and the listener callbacks run one after another;
     * shut down in onDestroy.
     */
    private final ExecutorService decodeFitFileDataExecutor = Executors.newSingleThreadExecutor();
    /**
     * Carries view updates from the decode thread to the main thread; onDestroy removes everything
     * still queued on it.
     */
    private final Handler updateFitFileDataViewsHandler = new Handler(Looper.getMainLooper());
    /**
     * Set in onDestroy and checked by each listener, by updateView and inside several posted
     * lambdas, both before posting and again on the main thread, since a runnable may already be
     * queued when the fragment is destroyed.
     */
    private volatile boolean decodeCancelled = false;
    // shared by both header buttons to block repeated clicks
    long screenShotClickEvent = 0;

    /**
     * ARG_FIT_FILE carries a file name that onCreate resolves inside the FIT files directory.
     * ARG_WORKOUT_ID carries the local workout id that getWorkoutID returns.
     */
    public static FitFileHistoryDetailFragment newInstance(String fitFile, long workoutId) {
        FitFileHistoryDetailFragment fragment = new FitFileHistoryDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_FIT_FILE, fitFile);
        args.putLong(ARG_WORKOUT_ID, workoutId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept so later code can reach resources and the FragmentActivity; onDestroy clears it
        // again.
        mContext = context;
    }

    /*** Formats a speed in m/s as pace per 500 m (m:ss) ***/
    public static String formatSpeed500m(float avgSpeedMs) {
        // Zero speed leaves this at 0, so the result is "0:00" and no division by zero happens.
        int secondsPer500m = 0;
        if(avgSpeedMs != 0) {
             // Example: 2.5 m/s gives 500 / 2.5 = 200 s. The parts below turn that into minutes
             // 3 and seconds 20, so the result is "3:20".
             secondsPer500m = (int) (500 / avgSpeedMs);
        }
        int minutes = secondsPer500m / 60;
        int seconds = secondsPer500m % 60;

        // Paces of ten minutes or more and NaN speeds fall through to "-:--"; for example 0.8 m/s
        // gives 625 s, which is 10 minutes.
        if (minutes < 10 && !Float.isNaN(avgSpeedMs)) {
            String sec = "" + seconds;
            // Left-pads to two digits: "5" becomes "005".substring(1) = "05", and "20" becomes
            // "0020".substring(2) = "20".
            sec = ("00" + sec).substring(sec.length());
            return String.format(Locale.ENGLISH, "%d:%s", minutes, sec);
        } else {
            if(Float.isNaN(avgSpeedMs)){
                Timber.d("Showing -:-- because speed isNaN");
            }
            return "-:--";
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String fitFilePath  = getArguments().getString(ARG_FIT_FILE);
            long workoutId = getArguments().getLong(ARG_WORKOUT_ID);
            Timber.d("Fit file name %s ",fitFilePath);
            // With no file name, fitFile stays null and mWorkoutID stays 0, so onCreateView skips
            // decoding.
            if(fitFilePath !=null) {
                 // The argument is a name relative to the FIT files directory, not an absolute
                 // path.
                 this.fitFile = new File(FITFileTools.getFitFilesDirectory(getContext()), fitFilePath);
                 this.mWorkoutID = workoutId;
            }
        }
        Timber.d("fragment created with local id %d", mWorkoutID);
        // Formatter for the average coach rating: no decimals and at least two integer digits, so
        // 7.6 shows as "08" and 85.2 as "85".
        df0 = new DecimalFormat();
        df0.setMaximumFractionDigits(0);
        df0.setMinimumIntegerDigits(2);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view= inflater.inflate(R.layout.history_detail_fragment,container,false);
        dialogHeader = view.findViewById(R.id.dialogHeader1);
        dialogHeader.setCloseBtnOnClickListener(this);
        currLang = LanguageStorage.getSelectedLanguage();

        // Placeholder title; the session listener replaces it with the formatted start date once
        // decoded.
        dialogHeader.setTitle("Workout Details");
          // The two header icons are set only for a signed-in user; the click listeners below are
          // attached either way and check the user themselves.
          if(ErgoApplication.getUserManager() != null && ErgoApplication.getUserManager().getIfisUser() != null) {
              dialogHeader.setFitFileBtnRightImage(R.drawable.fit_file_attachment);
              dialogHeader.setBtnRightImage(R.drawable.icon_email_white);
        }
        dialogHeader.setBtnRightFitFileOnClickListener(new ErgoOnClickListener() {
            @Override
            public void onClickEvent(View v) {
                // Same 5 second window as the screenshot button, since both write
                // screenShotClickEvent; a click on either one blocks both.
                if (screenShotClickEvent != 0 && System.currentTimeMillis() - screenShotClickEvent < 5000) {
                    return;
                }
                screenShotClickEvent = System.currentTimeMillis();

                String user = null;
                if (ErgoApplication.getUserManager() != null) {
                    user = ErgoApplication.getUserManager().getIfisUser();
                }

                // This "sending" toast appears before the server check below, so it is shown even
                // when the file turns out to be missing there.
                if (user != null) {
                    try {
                        if (ErgoApplication.getInstance() != null) {
                            AppToastHelper.showToast(new ToastMessage(LocaleHelper.getString(R.string.info), LocaleHelper.getString(R.string.sending_fit_workout)));
                        }
                    } catch (Exception ex) {
                        Timber.e(ex);
                    }
                }

                if (ErgoApplication.getUserManager() != null) {
                    final String ifisUser = ErgoApplication.getUserManager().getIfisUser();
                    if (ifisUser == null) {
                        try {
                            if (ErgoApplication.getInstance() != null) {
                                AppToastHelper.showToast(new ToastMessage(LocaleHelper.getString(R.string.info), LocaleHelper.getString(R.string.fit_notification_no_user_signed_in)));
                            }
                        } catch (Exception exxx) {
                            Timber.e(exxx);
                        }
                    } else {
                        // The server lookup uses the name without a trailing .fit, for example
                        // "row_42.fit" becomes "row_42", while the email request below sends the
                        // full file name.
                        final String fileBaseName = fitFile.getName().replaceFirst("\\.fit$", "");
                        // The callback is a Kotlin lambda, so each path has to return
                        // Unit.INSTANCE.
                        FitFileDownloader.INSTANCE.checkFitFileExists(fileBaseName, ifisUser, exists -> {
                            if (!exists) {
                                Timber.w("FIT file not found on server for workout: %s", fileBaseName);
                                try {
                                    if (ErgoApplication.getInstance() != null) {
                                        AppToastHelper.showToast(
                                            new ToastMessage(LocaleHelper.getString(R.string.info), LocaleHelper.getString(R.string.fit_file_not_on_server))
                                        );
                                    }
                                } catch (Exception exxx) {
                                    Timber.e(exxx);
                                }
                                return Unit.INSTANCE;
                            }

                            // Runs only after the server has confirmed the file; the request
                            // carries the user id, the file name and the device's ergo id.
                            SendFitFileService sendFitFileService = new SendFitFileService();
                            sendFitFileService.sendFITFileToEmail(ifisUser, fitFile.getName(), ErgoApplication.getErgoID(), new GenericCallBack() {
                                @Override
                                public void onSuccess() {
                                    Timber.i("Successfully sent the email to user...%s ", ErgoApplication.getUserManager().getIfisUser());
                                    try {
                                        if (ErgoApplication.getInstance() != null) {
                                            AppToastHelper.showToast(new ToastMessage(LocaleHelper.getString(R.string.info), LocaleHelper.getString(R.string.fitfile_email_text)));
                                        }
                                    } catch (Exception e) {
                                        Timber.e(e);
                                    }
                                }

                                @Override
                                public void onFailure(Exception e) {
                                    Timber.e(e);
                                    String msg;
                                    // Only FirebaseFunctionsException errors reach the user, with
                                    // the server's message or a generic no-response text; other
                                    // exceptions are only logged.
                                    if (e instanceof FirebaseFunctionsException) {
                                        FirebaseFunctionsException ffe = (FirebaseFunctionsException) e;
                                        if (ffe.getMessage() != null && !ffe.getMessage().isEmpty()) {
                                            msg = ffe.getMessage();
                                        } else {
                                            msg = LocaleHelper.getString(R.string.server_not_responding);
                                        }
                                        if(ErgoApplication.getInstance() != null){
                                            AppToastHelper.showToast(new ToastMessage("", msg));
                                        }}
                                    }
                                });
                            return Unit.INSTANCE;
                        });
                    }
                } else {
                    try {
                        if (ErgoApplication.getInstance() != null) {
                            AppToastHelper.showToast(new ToastMessage("", LocaleHelper.getString(R.string.login_for_feature)));
                        }
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                }
            }
        });
        dialogHeader.setBtnRightOnClickListener(new ErgoOnClickListener("screenshot-upload") {
            @Override
            public void onClickEvent(View v) {
                String uuid = null;
                if (screenShotClickEvent != 0 && System.currentTimeMillis() - screenShotClickEvent < 5000) {
                    //dont allow multiple clicks under a timeframe of 5 seconds
                    return;
                }
                screenShotClickEvent = System.currentTimeMillis();

                //add the current users unique identifier to identify their screenshots
                if (ErgoApplication.getUserManager() != null) {
                    uuid = ErgoApplication.getUserManager().getIfisUser();
                }

                // Without a user id nothing is captured and a login toast is shown instead.
                if (uuid != null) {
                    //only send the screeshot if there is an unique identifier
                    final Bitmap bitmap = getBitmapFromView(view);

                    if (bitmap != null) {
                        if(ErgoApplication.getInstance() != null){
                            AppToastHelper.showToast(new ToastMessage("", LocaleHelper.getString(R.string.screenshot_starting)));
                        }
                        final String finalUuid = uuid;
                        FirebaseStorage firebaseStorage = FirebaseStorage.getInstance();
                        // Requires a user id of at least four characters, since substring(0, 4)
                        // throws otherwise. The name is those four characters plus the current
                        // millis, as in "abcd_<millis>", and it also keys the database entry
                        // written on success.
                        final String dir = String.format("%s_%d", finalUuid.substring(0, 4), System.currentTimeMillis());
                        final String storageName = String.format("%s.jpg", dir);
                        final StorageReference storageRef = firebaseStorage.getReference("/screenshots");
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // Compressed at JPEG quality 100 in memory and uploaded as one byte array.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        byte[] data = baos.toByteArray();
                        // The upload target is screenshots/<dir>.jpg in the default storage
                        // bucket.
                        UploadTask uploadTask = storageRef.child(storageName).putBytes(data);


                                // Failures are only logged; the user gets no toast in that case.
                                uploadTask.addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {

                                Timber.e(e, "screenshot upload failed");

                            }
                        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                // After the file is stored, records the full user id under
                                // screenshots/<dir> so the image can be matched to its user.
                                RealtimeDatabase.getMasterDB().getReference("screenshots/").child(dir).setValue(finalUuid);
                                Timber.d("screenshot upload successful");

                                try {
                                    Timber.i("Firebase upload succeeded for file");

                                    // Show user toast
                                    if (ErgoApplication.getInstance() != null) {
                                        AppToastHelper.showToast(new ToastMessage(LocaleHelper.getString(R.string.screenshot_email_title), LocaleHelper.getString(R.string.screenshot_email_text)));
                                    }
                                } catch (Exception exx) {
                                    Timber.e(exx);
                                }
                            }
                        });
                    }
                }else {
                    try {
                        if (ErgoApplication.getInstance() != null) {
                            AppToastHelper.showToast(new ToastMessage("", LocaleHelper.getString(R.string.login_for_feature)));
                        }
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                }
            }
        });
        dialogHeader.getCloseBtn().setOnClickListener(new ErgoOnClickListener("close-header") {
            @Override
            public void onClickEvent(View v) {
                // mContext must be a FragmentActivity; the fragment closes by popping the back
                // stack, and nothing happens when the stack is empty.
                FragmentManager fm = (((FragmentActivity) mContext).getSupportFragmentManager());
                if(fm.getBackStackEntryCount() > 0) {
                    fm.popBackStackImmediate();
                }
            }
        });
        // May be null when no blurred background exists, which leaves the layout's own background.
        Drawable bmBackground = ErgoApplication.getBackgroundDrawableBlurred();
        if (bmBackground != null) {
            view.setBackground(bmBackground);  // set blurred background image
        }


        chart = view.findViewById(R.id.spidergraph);
        barChartTitleView = (TextView)view.findViewById(R.id.bar_chart_title);
        barChartLayout = (RelativeLayout) view.findViewById(R.id.bar_chart_field);
        llAverageTotal = view.findViewById(R.id.llAverageTotal);
        spidergraphLayout = (RelativeLayout) view.findViewById(R.id.spidergraph_layout);
        intervalListView = view.findViewById(R.id.interval_list);
        intervalListContainer = (RelativeLayout)view.findViewById(R.id.intervals_container);
        durationView = (TextView) view.findViewById(R.id.duration_value);
        distanceView = (TextView) view.findViewById(R.id.distance_value);
        pauseDuration = view.findViewById(R.id.duration_desc);

        pauseDistance = view.findViewById(R.id.distance_desc);
        speed500mView = (TextView) view.findViewById(R.id.speed_value);
        strokerateView = (TextView) view.findViewById(R.id.strokerate_value);
        caloriesView = (TextView) view.findViewById(R.id.calories_value);
        speedkmhView = (TextView) view.findViewById(R.id.avg_speed_value);
        strokeCountView = (TextView) view.findViewById(R.id.strokecount_value);
        caloriesHourView = (TextView) view.findViewById(R.id.avg_calories_value);
        mPerStrokeView = (TextView) view.findViewById(R.id.stroke_distance_value);
        highestRatingView = (TextView) view.findViewById(R.id.best_rating_value);
        highestRatingDescView = (TextView) view.findViewById(R.id.best_rating_desc);
        minHeartrateView = (TextView) view.findViewById(R.id.min_heartrate_value);
        maxHeartrateView = (TextView) view.findViewById(R.id.max_heartrate_value);
        avgHeartrateView = (TextView) view.findViewById(R.id.heartrate_value);
        highestRatingIcon = (ImageView) view.findViewById(R.id.best_rating_icon);
        minHeartrateIcon = (ImageView) view.findViewById(R.id.min_heartrate_icon);
        maxHeartrateIcon = (ImageView) view.findViewById(R.id.max_heartrate_icon);
        avgHeartrateIcon = (ImageView) view.findViewById(R.id.heartrate_icon);
        workoutName = (TextView) view.findViewById(R.id.tv_workout_name);
        digitalCoachLayout = view.findViewById(R.id.rlDigitalCoach);
        tvDigitalCoach = view.findViewById(R.id.tvDigitalCoach);
        ivOpenFitFileFrag=view.findViewById(R.id.iv_open_fit_file_frag);
        intervalTitle =view.findViewById(R.id.intervals_title);
        shimmerViewContainer = view.findViewById(R.id.shimmer_view_container);
        shimmerCoachContainer = view.findViewById(R.id.shimmer_coach);
        shimmerChartContainer = view.findViewById(R.id.shimmer_chart);
        scrollLayout= (NestedScrollView)view.findViewById(R.id.scroll_layout);

        // Both branches hide the coach layout at first; hideCoachShimmer shows it again once
        // ratings are drawn, but only when seat sensor usage is allowed.
        if(!ErgoApplication.isSeatSensorUsageAllowed()){
            //hide digital coach layout
            digitalCoachLayout.setVisibility(View.GONE);
            tvDigitalCoach.setVisibility(View.GONE);
            if(shimmerCoachContainer!=null) {
                shimmerCoachContainer.setVisibility(View.GONE);
            }
            Timber.i("this is custom aug 10 tablet");
        }else{
            if(digitalCoachLayout !=null) {
                digitalCoachLayout.setVisibility(View.GONE);
            }
        }
        // The bar chart stays hidden until hideChartShimmer runs after the first record message or
        // at the end of decoding.
        if (barChartLayout != null) {
            barChartLayout.setVisibility(View.GONE);
        }
        // Order matters: the coach switcher and the heart-rate chart must exist before readFitFile
        // starts, because the decode callbacks post updates into them.
        initializeCoach();
        createBarChart(view);
        if(fitFile!=null){
            readFitFile(fitFile);
        }


        //clicks on the fragment are forwarded to the interaction listener
        view.setOnClickListener(new ErgoOnClickListener("view-clicked-history-detail-frag") {
            @Override
            public void onClickEvent(View v) {
                onButtonPressed(null);

            }
        });
        return view;
    }
    /**
     * Replaces the loading placeholder with the scroll layout; posted whenever a session reports a
     * positive distance and again when decoding ends, so repeated calls only repeat the same
     * state.
     */
    private void hideShimmer() {
        if (shimmerViewContainer != null) {
            shimmerViewContainer.stopShimmer();
            shimmerViewContainer.setVisibility(View.GONE);
        }
        if (scrollLayout != null) {
            if (scrollLayout.getVisibility() != View.VISIBLE) {
                scrollLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Ends the coach placeholder; called from updateChartandValues and at the end of decoding.
     */
    private void hideCoachShimmer() {
        if (shimmerCoachContainer != null) {
            shimmerCoachContainer.stopShimmer();
            shimmerCoachContainer.hideShimmer();
            View coachPlaceholder = view.findViewById(R.id.coach_placeholder);
            if (coachPlaceholder != null) {
                coachPlaceholder.setVisibility(View.GONE);
            }
        }
        if (digitalCoachLayout != null && ErgoApplication.isSeatSensorUsageAllowed()) {
            digitalCoachLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops the chart shimmer and shows the bar chart layout in its place.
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


    /**
     * Forwards to the interaction listener, which onDetach clears; the uri is null when this is
     * called from the view click.
     */
    public void onButtonPressed(Uri uri) {
        Timber.d("fragment clicked");
        LogCatcher.dropBreadCrump("history-fragment-clicked");

        if(mListener != null) {
            mListener.onFragmentInteraction(uri);
        }else{
            Timber.d("Listener is null");
        }
    }

    @Override
    public void onClick(View v) {
        LogCatcher.dropBreadCrump(LogCatcher.BreadCrump.CLICK, "close", "history-detail-frag", 0);
    }

    public void openHistoryFragment(long localWorkoutID) {

        // The sub fragment gets the same interaction listener and settings callback; with no
        // settings callback set, the request is dropped.
        HistoryDetailFragment sub = HistoryDetailFragment.newInstance(localWorkoutID);
        sub.setInteractionListener(this.mListener);
        sub.setSettingsCallback(this.settings);

        if (settings != null) {
            settings.onOpenSubFragmentRequest(sub);
        }
    }

    // local workout id this fragment was created with
    long getWorkoutID() {
        return mWorkoutID;
    }

    /**
     * Creates the spider graph with Software Coach values
     * @param view Includes the spider graph layout
     */
    private void createSpiderGraph(View view, JSONObject averager) {
        // Called on the main thread from updateChartandValues; returns when detached because the
        // view and resources may be gone.
        if (!isAdded()) {
            Timber.w("Fragment not attached, skipping spider graph creation");
            return;
        }

        // Ensure mContext is available
        if (mContext == null) {
            // mContext is cleared in onDestroy, so this falls back to the application instance
            // wrapped for the selected language.
            mContext = LocaleHelper.wrap(ErgoApplication.getInstance());
        }

        // The chart is looked up in the passed view rather than taken from the chart field; both
        // come from the same layout id.
        RadarChart chart = view.findViewById(R.id.spidergraph);
        TextView averageRatingView = view.findViewById(R.id.averageRating);
        Description description = new Description();
        description.setText("");
        chart.setDescription(description);
        YAxis yAxis = chart.getYAxis();
        yAxis.setAxisMinimum(0f);
        yAxis.setSpaceTop(0);
        // The axis starts at 0 with six forced levels and hidden labels; entries are clamped to
        // 30..100 below, so the shape never shrinks to the centre.
        yAxis.setLabelCount(6, true);
        yAxis.setDrawLabels(false);

        Legend l = chart.getLegend();
        l.setEnabled(false);
        chart.setTouchEnabled(false);
        chart.setWebLineWidth(0.5f);
        chart.setWebColor(ContextCompat.getColor(mContext,R.color.white));
        chart.setWebLineWidthInner(0.5f);
        chart.setWebColorInner(ContextCompat.getColor(mContext,R.color.light_grey));

        // Five axis labels, in the order the rating values are read from the array.
        final List<String> labels = new ArrayList<>();
        labels.add(mContext.getString(R.string.coach_consistancy));
        labels.add(mContext.getString(R.string.coach_rhythm));
        labels.add(mContext.getString(R.string.coach_evenly_on_slide));
        labels.add(mContext.getString(R.string.coach_length));
        labels.add(mContext.getString(R.string.coach_order));

        ArrayList<RadarEntry> entries = new ArrayList<>();

        try{
            JSONArray averageRatingsArray = averager.getJSONArray("averageRatings");
            // All but the last element become radar entries, each clamped to 30..100 with 30 for
            // unreadable values; the last element is the average rating text. For example [20, 55,
            // 120, 70, 80, 65] gives entries 30, 55, 100, 70, 80 and the text "65".
            for (int i = 0; i < averageRatingsArray.length()-1; i ++) {
                float average;
                try {
                    average = (float) Math.min(100, Math.max(30, averageRatingsArray.getDouble(i)));
                } catch(Exception e ) {
                    //ignore and default values
                    average = 30;
                }
                entries.add( new RadarEntry(average) );
            }
            averageRatingView.setText(df0.format(averageRatingsArray.getDouble(averageRatingsArray.length()-1)));
        }
        catch (Exception e ) {
            // A missing or unreadable "averageRatings" array discards any partial entries and
            // draws a full pentagon of 100s.
            entries.clear();
            Timber.d(e);
            //add default values
            entries.add(new RadarEntry(100));
            entries.add(new RadarEntry(100));
            entries.add(new RadarEntry(100));
            entries.add(new RadarEntry(100));
            entries.add(new RadarEntry(100));
        }

        SparseArray<String> labelMap = new SparseArray<>();
        labelMap.put(1, "first");
        labelMap.put(2, "second");
        labelMap.put(3, "third");
        labelMap.put(4, "fourth");
        labelMap.put(5, "fifth");
        labelMap.put(6, "sixth");

        XAxis xAxis = chart.getXAxis();
        xAxis.setLabelCount(5);
        xAxis.setTextColor(ContextCompat.getColor(mContext,R.color.light_grey));
        // Maps axis index 0..4 to the labels; any other value gets an empty label.
        xAxis.setValueFormatter((value, axis) -> {
            if(value >= 0 && value <= labels.size() - 1) {
                return labels.get((int) value);
            }
            return "";
        });

        // A new data set replaces the old one on each call, so its colour has to be set again
        // afterwards, which updateLineColorAndValues does.
        dataSet = new RadarDataSet(entries,"Label");
        dataSet.setDrawValues(false);
        dataSet.setColor(ContextCompat.getColor(mContext,R.color.neongreen));
        dataSet.setLineWidth(10f);
        chart.setData(new RadarData(dataSet));
        chart.invalidate();
        // Recolours the new data set for the current coach mode and refreshes the best score text.
        updateLineColorAndValues();
    }

    /**
     * Creates a barchart to display heart rate distribution within different workout zones
     * @param v Includes the barchart layout
     */
    private void createBarChart(View v){

        // heartRateChart is added into this layout; if the fragment is not attached or has no
        // context, the chart is not created and stays null.
        linearLayout = (RelativeLayout) v.findViewById(R.id.chart_linear_layout);
        
        // Ensure fragment is attached and has valid context
        if (!isAdded() || mContext == null) {
            Timber.w("Fragment not attached anymore, skipping toast");
            return;
        }
        
        // Use cached activity context instead of getContext() which can be null
        heartRateChart = new CustomHeartRateChart(mContext,null);
        LinearLayout.LayoutParams lpView = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT
        );
        lpView.weight = 50;
        heartRateChart.setLayoutParams(lpView);
        // Uses the history colour scheme; showReducedDetails can later switch the chart to its
        // no-data colours.
        heartRateChart.setHistoryColors();
        linearLayout.addView(heartRateChart);

    }

    /**
     * Requires view to be inflated; called from onCreateView before the FIT file is read.
     */
    private void initializeCoach(){
        switchBtn = view.findViewById(R.id.coach_switcher);
        switchBtn.setTextLeft(getResources().getString(R.string.easy));
        switchBtn.setTextRight(getResources().getString(R.string.hard));

        switchBtn.setLeftOnClickListener(new ErgoOnClickListener("coach-switch-left") {
            @Override
            public void onClickEvent(View v) {
                switchBtn.setActiveSideDark(Switcher.SwitcherSide.SWITCHER_LEFT);
                // Stores the mode, recolours and rebuilds the spider graph from ratingsString, and
                // shows the average and trophy again (0 is View.VISIBLE).
                Settings.setCoachMode(0, getContext());
                updateLineColorAndValues();
                setvisibityBestAwar(0);
                updateChartandValues();

            }
        });

        switchBtn.setRightOnClickListener(new ErgoOnClickListener("coach-switch-right") {
            @Override
            public void onClickEvent(View v) {
                switchBtn.setActiveSideDark(Switcher.SwitcherSide.SWITCHER_RIGHT);
                // The hard side leaves the visibility of the average and trophy as it is.
                Settings.setCoachMode(1, getContext());
                updateLineColorAndValues();
                updateChartandValues();
            }
        });
        // The initial side follows the stored coach mode; the graph itself is drawn only after the
        // ratings are decoded.
        if(Settings.getCoachMode()==0){
            switchBtn.setActiveSideDark(Switcher.SwitcherSide.SWITCHER_LEFT);
            setvisibityBestAwar(0);

        }else{
            switchBtn.setActiveSideDark(Switcher.SwitcherSide.SWITCHER_RIGHT);
        }

    }

    /**
     * Takes a raw View visibility constant and applies it to the average total block and the
     * trophy icon.
     */
    private void setvisibityBestAwar(int visible){
        llAverageTotal.setVisibility(visible);
        highestRatingIcon.setVisibility(visible);
    }

    /**
     * Rebuilds the spider graph from the coach ratings of the selected coach mode
     */
    private void updateChartandValues(){
        try {

            // Validate ratingsString before parsing
            if (ratingsString == null || ratingsString.isEmpty()) {
                Timber.e("ratingsString is null or empty, cannot parse JSON");
                return;
            }

            // Both objects must be present; a missing one throws JSONException, which is logged
            // and leaves the graph unchanged.
            JSONObject root = new JSONObject(ratingsString);
            JSONObject averager = root.getJSONObject("averager");
            JSONObject hardAverager = root.getJSONObject("hardAverager");
            
            // Check if fragment is still attached and view is available
            if (view != null && isAdded()) {
                // Hide shimmer first before updating with real data
                hideCoachShimmer();
                
                // Mode 1 draws the hard averages, any other mode the easy ones.
                if (Settings.getCoachMode() == 1) createSpiderGraph(view, hardAverager);
                else createSpiderGraph(view, averager);
            }
        } catch (JSONException ex) {
            Timber.e(ex, "failed to update chart and values");
        }
    }

    /**
     * Function to update line color and values dependent on the selected switcher
     */
    private void updateLineColorAndValues(){
        // Uses the chart field found in onCreateView, so it must run after onCreateView; dataSet
        // is null until createSpiderGraph has run, and then only the text changes.
        if(Settings.getCoachMode()==1){
            highestRatingView.setText(hardTotalMax != null ? String.valueOf(hardTotalMax) : "-");
            if(dataSet!=null) {
                dataSet.setColor(ContextCompat.getColor(mContext, R.color.coach_hard));
            }
        }else{
            highestRatingView.setText(easyTotalMax != null ? String.valueOf(easyTotalMax) : "-");
            if(dataSet!=null) {
                dataSet.setColor(ContextCompat.getColor(mContext, R.color.neongreen));
            }

        }
            chart.invalidate();
    }

    /*
    Analytics event on resume
     */
    @Override
    public void onResume() {
        super.onResume();
        if(getActivity() != null) {
            EventLogger.setCurrentScreen(getActivity(), "HistoryDetailFragment", null);
        }
        EventLogger.logView(getActivity(), this.getClass().getSimpleName());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detaching, clicks on the view only log that the listener is null.
        mListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Order: the flag stops callbacks still running, removing callbacks drops queued view
        // updates, and shutdownNow interrupts the decode thread.
        decodeCancelled = true;
        updateFitFileDataViewsHandler.removeCallbacksAndMessages(null);
        // From here on createSpiderGraph falls back to the application context, and the mContext
        // checks in the session listener skip the rest texts.
        mContext = null;
        if (decodeFitFileDataExecutor != null && !decodeFitFileDataExecutor.isShutdown()) {
            decodeFitFileDataExecutor.shutdownNow();
        }
    }


    /**
     * Cuts a string into pieces of chunkSize characters with a shorter last piece: "abcdefg" with
     * 3 gives "abc", "def", "g". Null gives an empty list; chunkSize must be positive, since with
     * 0 the index never advances.
     */
    public static List<String> splitAfter(String str, int chunkSize){
        List<String> stringList = new ArrayList<>();

        if (str != null) {
            int x=0;
            while (x < str.length()) {
                stringList.add(str.substring(x, Math.min(x + chunkSize, str.length())));
                x+= chunkSize;
            }
        }

        return stringList;
    }

    private String formatDriveTime(long milliseconds) {
        /**
         * This method determines the formatting sequence ourselves as it shows the time in
         * minutes and hours instead of days
         */

        final float t = Math.abs(milliseconds / 1000.0f);

        // DateUtils.formatElapsedTime gives "MM:SS" under an hour and "H:MM:SS" from an hour on,
        // so a zero hour part is added in front: 1505 s gives "00:25:05" and 4000 s gives
        // "1:06:40". Negative input is made positive and fractions of a second are dropped.
        if (t < 60*60) {
            return "00:" + DateUtils.formatElapsedTime((long)t);
        } else {
            return DateUtils.formatElapsedTime((long)t);
        }
    }

    /**
     * Greys out the rating and heart rate views, hides the bar chart and
     * lets the spider graph layout fill the available space
     */
    private void showReducedDetails() {
        // Set the ratings color to grey and icon to grey trophy
        highestRatingIcon.setImageResource(R.drawable.icon_trophy_grey);

        minHeartrateIcon.setImageResource(R.drawable.icon_heartrate_min_grey);
        maxHeartrateIcon.setImageResource(R.drawable.icon_heartrate_max_grey);
        avgHeartrateIcon.setImageResource(R.drawable.icon_heartrate_grey);

        // Change the heart rate no data background to grey
        if(heartRateChart!=null) {
            heartRateChart.setNoDataColors();
        }

        minHeartrateView.setTextColor(Color.rgb(82,82,82));
        maxHeartrateView.setTextColor(Color.rgb(82,82,82));
        avgHeartrateView.setTextColor(Color.rgb(82,82,82));
        highestRatingView.setTextColor(Color.rgb(82,82,82));

        // The rating views are hidden only when the bar chart layout exists.
        if (barChartLayout != null) {
            barChartTitleView.setVisibility(View.GONE);
            barChartLayout.setVisibility(View.GONE);
            highestRatingView.setVisibility(View.GONE);
            highestRatingDescView.setVisibility(View.GONE);
            highestRatingIcon.setVisibility(View.GONE);
        }

        RelativeLayout.LayoutParams lpView = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        spidergraphLayout.setLayoutParams( lpView );
        spidergraphLayout.invalidate();


    }


    /**
     * Converts m/s to km/h with one decimal in English format, for example 2.5 m/s gives "9.0";
     * NaN gives "0.0".
     */
    private String formatSpeedkmh(float speed){
        if(Float.isNaN(speed)){
            return "0.0";
        }else{
            return String.format(Locale.ENGLISH, "%.1f", speed * 3.6f);
        }
    }

    /**
     * Utility method to create a bitmap representation of a given view.
     *
     * @param view Source view to get converted to bitmap
     * @return The bitmap altered to match the size of the source view
     */
    private Bitmap getBitmapFromView(View view) {
        // Captures the whole scroll content, not just the visible part: the width comes from the
        // scroll child, the height is the header plus the full content. The view must be laid out,
        // since Bitmap.createBitmap throws for a zero width or height.
        NestedScrollView scrollView = view.findViewById(R.id.scroll_layout);

            if (scrollView != null && dialogHeader != null) {
                int scrollViewWidth = scrollView.getChildAt(0).getWidth();

                // Calculate the height of the dialog header and the scrollable content
                int dialogHeaderHeight = dialogHeader != null ? dialogHeader.getHeight() : 0;
                int scrollViewHeight = scrollView.getChildAt(0).getHeight();
                int combinedHeight = dialogHeaderHeight + scrollViewHeight;

                // Create a bitmap with the combined size of the header + scrollable content
                Bitmap combinedBitmap = Bitmap.createBitmap(
                        scrollViewWidth, combinedHeight, Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(combinedBitmap);

                // Draw the view's background onto the combined bitmap
                Drawable background = view.getBackground();
                if (background != null) {
                    // Scale the background to match the combined height
                    canvas.save();
                    // Stretches the background vertically to the bitmap height: a 1000 px view
                    // with a 100 px header and 2400 px of content gives 2500 / 1000 = 2.5.
                    float scaleY = (float) combinedHeight / view.getHeight();
                    canvas.scale(1, scaleY); // Scale the background vertically
                    background.draw(canvas);
                    canvas.restore();
                } else {
                    // Default to a grey background if no custom background is provided
                    canvas.drawColor(Color.GRAY);
                }

                // Draw the header content above the scrollable content
                if (dialogHeader != null) {
                    dialogHeader.draw(canvas); // Draw the header content directly
                }

                // Translate the canvas to position the scrollable content below the header
                canvas.save();
                canvas.translate(0, dialogHeaderHeight);
                scrollView.draw(canvas); // Draw the scrollable content
                canvas.restore();

                return combinedBitmap;
            }


            return null;

    }

    /**
     * Decodes the given FIT file in the background and fills the views with its
     * record, lap, workout and session data
     * @param fitFile fit file
     */
    public void readFitFile(File fitFile) {
        if (fitFile == null) {
            return;
        }

        decodeFitFileDataExecutor.execute(() -> {
            // The task may start after the fragment was destroyed, so the flag is checked before
            // the file is opened.
            if (decodeCancelled) return;
            Decode decode = new Decode();
            InputStream inputStream = null;

            try {
                inputStream = new FileInputStream(fitFile);
                // checkFileIntegrity reads through the stream, so it is closed and reopened before
                // decoding; a failed check returns, and the finally block still hides the
                // placeholders.
                if (!decode.checkFileIntegrity(inputStream)) {
                    Timber.w("FIT file integrity check failed for: %s", fitFile.getAbsolutePath());
                    return;
                }

                Timber.i("FIT file integrity check passed for: %s", fitFile.getAbsolutePath());
                inputStream.close();
                inputStream = new FileInputStream(fitFile);

                // The broadcaster hands each decoded message to the listener registered for its
                // type; the callbacks run on this executor thread during decode.read, so view work
                // goes through the handler.
                MesgBroadcaster mesgBroadcaster = new MesgBroadcaster(decode);

                mesgBroadcaster.addListener((RecordMesgListener) mesg -> {
                    if (decodeCancelled) return;

                    Integer power = mesg.getPower();
                    Short heartRate = mesg.getHeartRate();

                    // Hide chart shimmer once we receive the first record
                    if (!chartShimmerHidden) {
                        chartShimmerHidden = true;
                        updateFitFileDataViewsHandler.post(this::hideChartShimmer);
                    }

                    Timber.d("Record Sample -> HR: %s bpm, Power: %s W, Timestamp: %s", " + ", power, mesg.getTimestamp());

                    // Only records with positive power are charted; a missing heart rate is
                    // charted and summed as 0 bpm.
                    if (power != null && power > 0) {
                        int hr = (heartRate != null) ? heartRate : 0;

                        Timber.d("Record Sample -> HR: %s bpm, Power: %s W, Timestamp: %s", hr, power, mesg.getTimestamp());

                        // The index is taken before the increment and copied into finals so each
                        // posted runnable keeps its own value: the first charted record gets 0,
                        // the next 1.
                        final int currentSampleCount = sampleCount++;
                        hrCount++;
                        heartRateSum += hr;
                        final int finalHr = hr;
                        final int finalPower = power;

                        // Chart changes happen on the main thread; each charted record posts its
                        // own runnable and triggers a redraw.
                        updateFitFileDataViewsHandler.post(() -> {
                            if (decodeCancelled) return;
                            heartRateChart.addCombinedEntry(currentSampleCount, finalHr, finalPower, true);
                            heartRateChart.getData().notifyDataChanged();
                            heartRateChart.notifyDataSetChanged();
                            heartRateChart.invalidate();
                        });
                    }

                    // Log other useful metrics
                    Timber.v("Record Details -> HR: %s, Cadence: %s rpm, Speed: %s m/s",
                            heartRate,
                            mesg.getCadence(),
                            mesg.getEnhancedSpeed());
                });
                // Collects the laps in decode order; the same list object is later handed to the
                // interval adapter.
                List<LapMesg> lapList = new ArrayList<>();
                mesgBroadcaster.addListener((LapMesgListener) mesg -> {
                    if (decodeCancelled) return;

                    lapList.add(mesg);

                    com.garmin.fit.EventType eventType = mesg.getEventType();
                    Intensity intensity = mesg.getIntensity();


                    com.garmin.fit.LapTrigger lapTrigger = mesg.getLapTrigger();
                    Float totalTimerTime = mesg.getTotalTimerTime();
                    Float lapDistance = mesg.getTotalDistance();

                    // Rest laps are summed so the session listener can report work duration and
                    // distance without rest; two rest laps of 60 s and 150 m give 120 s and 300 m.
                    if (intensity != null && intensity.equals(Intensity.REST)) {
                        if (lapDistance != null) pausedDistanceValue += lapDistance;
                        if (totalTimerTime != null) pausedDurationValue += totalTimerTime;
                    }

                    Timber.i("Lap -> EventType: %s, Trigger: %s, Duration: %.1f s, Distance: %.1f m , Intensity %s",
                             (eventType != null) ? eventType : "unknown",
                             (lapTrigger != null) ? lapTrigger : "unknown",
                             (totalTimerTime != null) ? totalTimerTime : -1,
                             (lapDistance != null) ? lapDistance : -1,
                             intensity);

                    Timber.d("LapsAdapter, adding list");

                });

                // Only a non-null workout name replaces the name text.
                mesgBroadcaster.addListener((WorkoutMesgListener) mesg -> {
                    if (decodeCancelled) return;
                    String name = mesg.getWktName();
                    Timber.d("Workout name is %s",name);
                    if(name!=null){
                        updateView(workoutName, name);
                    }

                });

                mesgBroadcaster.addListener((SessionMesgListener) mesg -> {
                    // The rest values read below come only from REST laps already decoded by the
                    // lap listener.
                    if (decodeCancelled) return;

                    // Session start time...
                    updateFitFileDataViewsHandler.post(() -> {
                        if (decodeCancelled) return;
                        DateTime startTime = mesg.getStartTime();
                        if (startTime != null) {
                            // Example: a FIT timestamp of 1,000,000,000 plus the offset gives
                            // 1,631,065,600 Unix seconds, then times 1000 for milliseconds.
                            long fitStartTime = startTime.getTimestamp() + FIT_EPOCH_OFFSET_SECONDS;
                            Date startDateTime = new Date(fitStartTime * 1000L);

                            if (currLang.equals("de")) {
                                dateFormatted = new SimpleDateFormat("dd. MMMM yyyy HH:mm", Locale.GERMANY).format(startDateTime);
                            } else {
                                dateFormatted = new SimpleDateFormat("MMM dd, yyyy hh:mm a", Locale.ENGLISH).format(startDateTime);
                            }
                            dialogHeader.setTitle(dateFormatted);
                            Timber.i("Session started at: %s", dateFormatted);
                        }
                    });

                    // Total calories...
                    Integer calories = mesg.getTotalCalories();
                    // Each value is set only when present and, for heart rate, positive, so absent
                    // fields keep the layout's default text.
                    if (calories != null) {
                        updateView(caloriesView, String.valueOf(calories));
                        Timber.i("Calories burned: %s kcal", calories);
                    }

                    // Max Heart Rate...
                    Short maxHR = mesg.getMaxHeartRate();
                    if (maxHR != null && maxHR > 0) {
                        updateView(maxHeartrateView, String.valueOf(maxHR));
                        Timber.i("Max HR: %s bpm", maxHR);
                    }

                    // Min Heart Rate
                    Short minHR = mesg.getMinHeartRate();
                    if (minHR != null && minHR > 0) {
                        updateView(minHeartrateView, String.valueOf(minHR));
                        Timber.i("Min HR: %s bpm", minHR);
                    }

                    // Duration...
                    Float durationSeconds = mesg.getTotalTimerTime();
                    if (durationSeconds != null && durationSeconds > 0) {
                        try {
                            // Stored for the speed calculations below and for any later session
                            // message.
                            duration = durationSeconds;
                            // The cast applies to the difference before multiplying, so fractions
                            // of a second are dropped: 1805.6 s with 300 s of rest gives 1505 s,
                            // that is 1505000 ms, shown as "00:25:05".
                            long tempDuration = (long) (duration - pausedDurationValue) * 1000L;
                            updateView(durationView, formatDriveTime(tempDuration));

                            // The rest time is added to the duration label only when rest laps
                            // exist and the context is still present.
                            if (pausedDurationValue > 0 && mContext != null) {
                                String pauseStr = mContext.getString(R.string.hours) + " + " + FinishedIntervalExtensionsKt.formatDuration((long) pausedDurationValue) + " " + mContext.getString(R.string.rest);
                                updateView(pauseDuration, pauseStr);
                            }
                            Timber.i("Total workout duration: %.2f s", durationSeconds);
                        } catch (Exception e) {
                            updateView(durationView, "-");
                            updateView(pauseDuration, "-");
                            Timber.w(e, "Failed to format workout duration.");
                        }
                    }
                    //To calulate Distance;
                    Float distance = mesg.getTotalDistance();
                    double distanceKm=0;
                    if (distance != null && distance > 0) {
                        // Work distance in km: 5200 m in total with 200 m of rest gives "5.000",
                        // with three decimals in the default locale, so the separator may be a
                        // comma.
                        distanceKm = (distance - pausedDistanceValue) / 1000.0;
                        updateView(distanceView, String.format(Locale.getDefault(), "%.3f", distanceKm));
                        Timber.i("Distance covered: %.3f km", distanceKm);
                        // First point at which the main content is shown; it is posted again when
                        // decoding ends.
                        updateFitFileDataViewsHandler.post(this::hideShimmer);


                        if (pausedDistanceValue > 0 && mContext != null) {
                            String pauseDistanceText = mContext.getString(R.string.kilometers) + " + " + FinishedIntervalExtensionsKt.formatDistance(pausedDistanceValue) + " " + mContext.getString(R.string.rest);
                            updateView(pauseDistance, pauseDistanceText);
                        }

                        // The 500 m pace uses the full distance and duration, rest included, and
                        // keeps the text before the first "/".
                        String formattedSpeedkmh = IntervalFinishedAdapter.formatAverageSpeed(distance , (float) duration);
                        Timber.d("average speed of workout... distance  %s  duration %s and the formatted value %s", distance, duration, formattedSpeedkmh);
                        String sub = formattedSpeedkmh.substring(0, formattedSpeedkmh.indexOf("/"));

                        Timber.d("Split pace -> %s per 500m", formattedSpeedkmh);
                        updateView(speed500mView, sub);

                    }

                    // Avg speed
                    Float avgSpeed = mesg.getEnhancedAvgSpeed();
                    if (avgSpeed == null) {
                        avgSpeed = mesg.getAvgSpeed();
                        Timber.i("Fallback to standard avg speed: %s, cause enhancedSpeed was missing", avgSpeed);
                    }
                    if (avgSpeed == null && distance != null && duration > 0 && Double.isFinite(duration)) {
                        avgSpeed = distance / (float) duration;
                        Timber.w( "Calculated avg speed manually (distance/duration): %s m/s - both fields had missing data", avgSpeed);
                    }

                    if (avgSpeed != null && avgSpeed > 0) {
                        float avgSpeedKmh = avgSpeed * 3.6f;
                        updateView(speedkmhView, String.format(Locale.getDefault(), "%.2f", avgSpeedKmh));
                    } else {
                        Timber.e("Avg speed: could not be resolved");
                    }

                    // Meters per stroke
                    Integer mPerStrokeValue = ErgoDeveloperFields.getDeveloperIntField(mesg, "distance_per_stroke_cm");
                    // The developer field is in centimetres: 1050 gives "10.5" m.
                    if (mPerStrokeValue != null && mPerStrokeValue > 0) {
                        float metersPerStroke = mPerStrokeValue / 100.0f;
                        updateView(mPerStrokeView, String.format("%.1f", metersPerStroke));
                        Timber.i("Meters per stroke: %s", metersPerStroke);
                    }

                    // Stroke count
                    Long totalCycles = mesg.getTotalCycles();
                    if (totalCycles != null && totalCycles > 0) {
                        totalStrokes += totalCycles;
                        updateView(strokeCountView,  totalStrokes + "");
                        Timber.i("Total strokes: %s", totalStrokes);
                    }

                    Timber.d("LapsAdapter, setting list the size is %s",lapList.size());
                    // The interval list is shown only for more than one lap; the adapter is
                    // created by the first session message that sees several laps and updated by
                    // later ones.
                    if (lapList.size() > 1) {
                        updateFitFileDataViewsHandler.post(() -> {
                            if (decodeCancelled) return;
                            intervalListContainer.setVisibility(View.VISIBLE);
                            intervalTitle.setVisibility(View.VISIBLE);
                            if (intervalListView.getAdapter() == null) {
                                intervalListView.setLayoutManager(new WrapContentLinearLayoutManager(mContext));
                                intervalListView.setHasFixedSize(false);
                                // The adapter receives the lapList object itself, so it shares the
                                // list the lap listener fills.
                                FitFileLapMesgAdapter adapter= new FitFileLapMesgAdapter(mContext, lapList);
                                intervalListView.setAdapter(adapter);

                            } else {
                                FitFileLapMesgAdapter adapter = ((FitFileLapMesgAdapter) intervalListView.getAdapter());
                                adapter.updateLaps(lapList);
                            }
                        });
                    } else {
                        // A single lap or none hides the interval section.
                        updateFitFileDataViewsHandler.post(() -> {
                            if (decodeCancelled) return;
                            intervalListContainer.setVisibility(View.GONE);
                            intervalTitle.setVisibility(View.GONE);
                        });
                    }

                    // Coach ratings
                    Integer easyConstancy = ErgoDeveloperFields.getDeveloperIntField(mesg, "avg_coach_easy_constancy");
                    Integer easyRhythm = ErgoDeveloperFields.getDeveloperIntField(mesg, "avg_coach_easy_rhythm");
                    Integer easyRecovery = ErgoDeveloperFields.getDeveloperIntField(mesg, "avg_coach_easy_recovery");
                    Integer easyStrokeLength = ErgoDeveloperFields.getDeveloperIntField(mesg, "avg_coach_easy_strokeLength");
                    Integer easyMovement = ErgoDeveloperFields.getDeveloperIntField(mesg, "avg_coach_easy_movement");
                    Integer easyTotal = ErgoDeveloperFields.getDeveloperIntField(mesg, "avg_coach_easy_total");
                    Integer hardConstancy = ErgoDeveloperFields.getDeveloperIntField(mesg, "avg_coach_hard_constancy");
                    Integer hardRhythm = ErgoDeveloperFields.getDeveloperIntField(mesg, "avg_coach_hard_rhythm");
                    Integer hardRecovery = ErgoDeveloperFields.getDeveloperIntField(mesg, "avg_coach_hard_recovery");
                    Integer hardStrokeLength = ErgoDeveloperFields.getDeveloperIntField(mesg, "avg_coach_hard_strokeLength");
                    Integer hardMovement = ErgoDeveloperFields.getDeveloperIntField(mesg, "avg_coach_hard_movement");
                    Integer hardTotal = ErgoDeveloperFields.getDeveloperIntField(mesg, "avg_coach_hard_total");
                    // Both fields are written from the decode thread and read on the main thread
                    // by updateLineColorAndValues.
                    easyTotalMax = ErgoDeveloperFields.getDeveloperIntField(mesg, "coach_easy_total_max");
                    hardTotalMax = ErgoDeveloperFields.getDeveloperIntField(mesg, "coach_hard_total_max");

                    Timber.d("CoachValues %s " ," = "  + easyConstancy);
                    Timber.d("CoachValues %s" , "easyRhythm = " + easyRhythm);
                    Timber.d("CoachValues %s" , "easyRecovery = " + easyRecovery);
                    Timber.d("CoachValues %s" , "easyStrokeLength = " + easyStrokeLength);
                    Timber.d("CoachValues %s" , "easyMovement = " + easyMovement);
                    Timber.d("CoachValues %s" , "easyTotal = " + easyTotal);
                    Timber.d("CoachValues %s" , "hardConstancy = " + hardConstancy);
                    Timber.d("CoachValues %s" , "hardRhythm = " + hardRhythm);
                    Timber.d("CoachValues %s" , "hardRecovery = " + hardRecovery);
                    Timber.d("CoachValues %s" , "hardStrokeLength = " + hardStrokeLength);
                    Timber.d("CoachValues %s" , "hardMovement = " + hardMovement);
                    Timber.d("CoachValues %s" , "hardTotal = " + hardTotal);
                    Timber.d("CoachValues %s" , "easyTotalMax = " + easyTotalMax);
                    Timber.d("CoachValues %s" , "hardTotalMax = " + hardTotalMax);

                    // Missing ratings become 0; the resulting JSON is parsed by
                    // updateChartandValues on the main thread, which also hides the coach
                    // placeholder.
                    ratingsString = FitFileExtensionsKt.convertDataRatingJson(
                            easyConstancy != null ? easyConstancy : 0,
                            easyRhythm != null ? easyRhythm : 0,
                            easyRecovery != null ? easyRecovery : 0,
                            easyStrokeLength != null ? easyStrokeLength : 0,
                            easyMovement != null ? easyMovement : 0,
                            easyTotal != null ? easyTotal : 0,
                            hardConstancy != null ? hardConstancy : 0,
                            hardRhythm != null ? hardRhythm : 0,
                            hardRecovery != null ? hardRecovery : 0,
                            hardStrokeLength != null ? hardStrokeLength : 0,
                            hardMovement != null ? hardMovement : 0,
                            hardTotal != null ? hardTotal : 0
                    );

                    Timber.d("Coaching ratings JSON: %s", ratingsString);
                    // Posted so the JSON parse and the graph build happen on the main thread after
                    // ratingsString is set.
                    updateFitFileDataViewsHandler.post(this::updateChartandValues);

                    // Calories per Duration...
                    Integer totalCalories = ErgoDeveloperFields.getDeveloperIntField(mesg, "calories_per_hour");
                    if (totalCalories != null && caloriesHourView != null) {
                        // The developer field is in tenths: 6500 gives "650.0" kcal/h.
                        float caloriesPerHourCalc = totalCalories / 10.0f;
                        updateView(caloriesHourView, String.format("%.1f", caloriesPerHourCalc));
                        Timber.i("Calories per hour: %.1f kcal/h (Total: %d, Duration: %.2f s)",
                                caloriesPerHourCalc, totalCalories, duration);
                    }

                    // Stroke rate
                    Float avgFractionalCadence = mesg.getAvgFractionalCadence();
                    Short avgCadence = mesg.getAvgCadence();
                    // Whole and fractional cadence fields are added: 24 and 0.5 give "24.5", and
                    // with both missing the text is "0.0".
                    float avgStrokeRate = (avgFractionalCadence != null ? avgFractionalCadence : 0f) + (avgCadence != null ? avgCadence : 0);
                    updateView(strokerateView, String.format("%.1f", avgStrokeRate));
                    Timber.i("Avg stroke rate: %s spm", avgStrokeRate);

                    // Heart Rate
                    int avgHeartRate = sampleCount > 0 ? (int) (heartRateSum / sampleCount) : 0;
                    updateView(avgHeartrateView, avgHeartRate + "");
                    Timber.i("Avg HR: %s bpm", avgHeartRate);

                    Timber.i("Session Summary -> Duration: %s s, Calories: %s, Distance: %s m",
                            mesg.getTotalElapsedTime(),
                            calories,
                            distance);
                });

                // Finally read and decode the FIT file
                Timber.i("Starting FIT file decoding for: %s", fitFile.getAbsolutePath());
                // Blocks this executor thread until the whole file is decoded and the listeners
                // have run for each message.
                decode.read(inputStream, mesgBroadcaster);
                Timber.i("FIT file successfully processed: %s", fitFile.getAbsolutePath());

            } catch (Exception e) {
                // Any decoding or listener exception ends the decode here; the views keep whatever
                // was already posted.
                Timber.e(e, "Error processing FIT file: %s", fitFile.getAbsolutePath());
            } finally {
                // Closes the second stream, or the first one when the integrity check failed.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        Timber.e(e, "Error closing input stream: %s", fitFile.getAbsolutePath());
                    }
                }

                // Hide shimmer after processing is complete
                if (!decodeCancelled) {
                    updateFitFileDataViewsHandler.post(() -> {
                        if (decodeCancelled) return;
                        hideShimmer();
                        hideCoachShimmer();
                        hideChartShimmer();
                    });
                }
            }
        });
    }

    /**
     * Can be called from the decode thread: the text is set on the main thread, and nothing is set
     * once decoding has been cancelled.
     */
    private void updateView(TextView view, String text) {
        if (decodeCancelled) return;

        updateFitFileDataViewsHandler.post(() -> {
            if (decodeCancelled) return;
            view.setText(text);
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        if (backgroundThread != null)
            backgroundThread.interrupt();
    }

    /**
     * Event hook that informs us of coach difficulty mode changes
     */
    @Override
    public void onCoachDifficultyChanged(int coachMode) {
        // the coach views are not created yet
        if ( switchBtn == null) { return; }

        // The switcher side follows the mode stored in Settings.
        if ( Settings.getCoachMode() == 1) {
            switchBtn.setActiveSideDark(Switcher.SwitcherSide.SWITCHER_RIGHT);
            updateLineColorAndValues();
        } else {
            switchBtn.setActiveSideDark(Switcher.SwitcherSide.SWITCHER_LEFT);
            updateLineColorAndValues();
        }
    }

    public void doNothing(View v) {
    }
    /**
     * Returns the view created in onCreateView, or null before that has run.
     */
    @Override
    public View getView() {
        return view;
    }

    /**
     * Set by the caller after newInstance; also passed on to HistoryDetailFragment in
     * openHistoryFragment.
     */
    public void setInteractionListener(WorkoutDetailFragment.OnFragmentInteractionListener listener  ) {
        this.mListener = listener;
    }
    public void setSettingsCallback(OldSettingsFragmentCallback settings) {
        this.settings = settings;
    }
}
