/*
 * Builds the heart-rate strip of the rowing workout screen: it inflates a layout, adds a chart
 * filled with the given initial data, and switches between three states according to the
 * heart-rate phase. The three states are a connect prompt, the same prompt with a spinner, and
 * visible pulse values. The phase is read from the application's monitor at construction and on
 * resume; otherwise it arrives as sticky HrStateEvents delivered on the main thread through
 * EventBus. Callers push numbers through the setters. The registration made in the constructor is
 * only removed by pause or clear.
 */
package de.zalnenia.frontend.activities.rowing;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.hardware.heartrate.HeartRateMonitor;
import de.zalnenia.backend.hardware.heartrate.HrPhase;
import de.zalnenia.backend.hardware.heartrate.events.HrStateEvent;
import de.zalnenia.frontend.activities.rowing.visualization.CustomHeartRateChart;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * Layout for heart rate info and the heart chart in the rowing workout activity.
 *
 */
public class HeartRateCharts extends LinearLayout {
    static public final String TAG = HeartRateCharts.class.getSimpleName();

    TextView minHRText;
    private View fakeView;
    TextView maxHRText;
    TextView avgHRText;
    TextView hRText;
    TextView connectText;
    LinearLayout connectButton;
    LinearLayout linearLayout;
    CustomHeartRateChart heartRateChart;
    /** Spinner auf dem Connect-Button während {@link HrPhase#CONNECTING}. */
    ProgressBar connectingSpinner;
    /** Wenn true, zeigt das UI bereits Puls-Werte (CONNECTED/STALE); soft HR-Reconnect muss dann nicht erneut anzeigen. */
    boolean heartRateInfoEnabled;

    public HeartRateCharts(Context context, List<LazyHRChartsLazyFragment.CombinedEntry> mInitData) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is true, so the layout's children become children of this LinearLayout and
        // the findViewById calls below can reach them.
        inflater.inflate(R.layout.rowing_bottom_heart_rate_charts, this, true);
        minHRText = findViewById(R.id.min_heart_rate);
        fakeView = findViewById(R.id.align_heart_data_view);
        maxHRText = findViewById(R.id.max_heart_rate);
        avgHRText = findViewById(R.id.avg_heart_rate);
        hRText = findViewById(R.id.current_heart_rate);
        connectText = findViewById(R.id.connect_heart_rate);
        connectButton = findViewById(R.id.hr_settings_btn);
        // The spinner is null-checked wherever it is used, unlike the other views.
        connectingSpinner = findViewById(R.id.hr_connecting_spinner);

        // a 'fake' View is shown on non-tablet devices to adjust the alignment of the heart data
        if (!ErgoApplication.isCustomSmallTablet() && !ErgoApplication.isCustomTablet()) {
            fakeView.setVisibility(VISIBLE);
        }

        HeartRateMonitor hrm = ErgoApplication.getHeartRateMonitor();
        // Without a monitor the phase counts as DISCONNECTED, which selects the connect prompt.
        applyHrPhaseUi(hrm != null ? hrm.getNewPhase() : HrPhase.DISCONNECTED);

        linearLayout = findViewById(R.id.heartrate_chart_linear_layout);
        // With a weight sum of 100 and a chart weight of 50, the chart receives 50/100 of the
        // layout's remaining space along its orientation.
        linearLayout.setWeightSum(100f);

        heartRateChart = new CustomHeartRateChart(context, mInitData);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        params.weight = 50f;
        heartRateChart.setLayoutParams(params);
        linearLayout.addView(heartRateChart);

        // Registration comes last, after every view is found. Because the subscription is sticky,
        // the last posted HrStateEvent is delivered on registration and can replace the phase
        // applied above.
        EventBus.getDefault().register(this);
    }


    /**
     * Replaces any listener set earlier on the connect button.
     */
    public void addHRConnectClickListener(OnClickListener listener) {
        connectButton.setOnClickListener(listener);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onHrStateEvent(HrStateEvent event) {
        if (event == null) {
            return;
        }
        // Any exception from the UI update is logged, so it does not leave the EventBus delivery.
        try {
            applyHrPhaseUi(event.phase);
        } catch (Exception e) {
            Timber.e(e, "failed to reload");
        }
    }

    /**
     * CONNECTED and STALE both show values, and CONNECTING shows the spinner. Every other phase,
     * including null, falls through to the connect prompt.
     */
    private void applyHrPhaseUi(HrPhase phase) {
        if (phase == HrPhase.CONNECTED || phase == HrPhase.STALE) {
            showHeartRateInfo();
        } else if (phase == HrPhase.CONNECTING) {
            showConnectingUi();
        } else {
            showConnectUi();
        }
    }

    /**
     * Used on resume to catch phase changes that were missed while this view was unregistered.
     */
    private void syncUiToCurrentHrPhase() {
        HeartRateMonitor hrm = ErgoApplication.getHeartRateMonitor();
        applyHrPhaseUi(hrm != null ? hrm.getNewPhase() : HrPhase.DISCONNECTED);
    }

    public void hideHeartRateInfo() {
        showConnectUi();
    }

    /**
     * Clears the flag so a later showHeartRateInfo is not skipped. Unlike showConnectUi it leaves
     * the value texts as they are. INVISIBLE keeps their space in the layout.
     */
    private void showConnectingUi() {
        heartRateInfoEnabled = false;
        connectText.setVisibility(INVISIBLE);
        connectButton.setVisibility(VISIBLE);
        if (connectingSpinner != null) {
            connectingSpinner.setVisibility(VISIBLE);
        }
        hRText.setVisibility(INVISIBLE);
        maxHRText.setVisibility(INVISIBLE);
        minHRText.setVisibility(INVISIBLE);
        avgHRText.setVisibility(INVISIBLE);
    }

    private void showConnectUi() {
        heartRateInfoEnabled = false;
        connectText.setVisibility(VISIBLE);
        connectButton.setVisibility(VISIBLE);
        if (connectingSpinner != null) {
            connectingSpinner.setVisibility(GONE);
        }
        hRText.setVisibility(INVISIBLE);
        maxHRText.setVisibility(INVISIBLE);
        minHRText.setVisibility(INVISIBLE);
        avgHRText.setVisibility(INVISIBLE);
        // Resetting the texts to "--" means values from an earlier connection are not shown when
        // the values become visible again before the setters run.
        Context ctx = getContext();
        if (ctx != null) {
            hRText.setText(ctx.getString(R.string.heart) + " --");
            maxHRText.setText(ctx.getString(R.string.max_heart_rate) + " --");
            minHRText.setText(ctx.getString(R.string.min_heart_rate) + " --");
            avgHRText.setText(ctx.getString(R.string.average_heart_rate) + " --");
        }
    }

    public void showHeartRateInfo() {
        // Repeated CONNECTED or STALE events return here without doing anything. Only
        // showConnectUi and showConnectingUi reset the flag.
        if (heartRateInfoEnabled) {
            return;
        }
        heartRateInfoEnabled = true;
        connectText.setVisibility(INVISIBLE);
        connectButton.setVisibility(INVISIBLE);
        if (connectingSpinner != null) {
            connectingSpinner.setVisibility(GONE);
        }
        hRText.setVisibility(VISIBLE);
        maxHRText.setVisibility(VISIBLE);
        minHRText.setVisibility(VISIBLE);
        avgHRText.setVisibility(VISIBLE);
    }

    /**
     * Writes any value, zero included. The max, min and average setters below instead show "--"
     * for values of 0 or less. None of these setters changes visibility.
     */
    public void setCurrentHeartRate(int beatsPerMinute) {
        if (hRText == null) {
            return;
        }
        Context ctx = getContext();
        if (ctx == null) {
            return;
        }
        hRText.setText(ctx.getString(R.string.heart) + " " + beatsPerMinute);
    }

    /**
     * For example, 0 gives "<label> --" and 152 gives "<label> 152".
     */
    public void setMaxHeartRate(int maxHR) {
        if (maxHRText != null) {
            maxHRText.setText(getContext().getString(R.string.max_heart_rate) + " " + (maxHR>0?String.valueOf(maxHR):"--"));
        }
    }

    public void setMinHeartRate(int minHR) {
        if (minHRText != null) {
            minHRText.setText(getContext().getString(R.string.min_heart_rate) + " " + (minHR>0?String.valueOf(minHR):"--"));
        }
    }

    public void setAvgHeartRate(int avgHR) {
        if (avgHRText != null) {
            avgHRText.setText(getContext().getString(R.string.average_heart_rate) + " " + (avgHR>0?String.valueOf(avgHR):"--"));
        }
    }

    /**
     * Call in onPause lifecycle to stop updating views
     */
    public void pause() {
        // The isRegistered guard lets pause be called more than once and after clear.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void resume() {
        // syncUiToCurrentHrPhase runs after registration, so the monitor's current phase is
        // applied after any sticky event delivered during register.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        syncUiToCurrentHrPhase();
    }

    /**
     * Empties the chart and ends the event subscription; the text views keep their current state.
     */
    public void clear() {
        if (heartRateChart != null) {
            heartRateChart.clear();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

}
