/*
 * Hosts the HeartRateMonitorSettings fragment in its container below a header whose left button
 * closes the activity. It logs an analytics event on each resume as an open and on destroy as a
 * close.
 */
package de.zalnenia.frontend.activities.settings.heartrate;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import de.zalnenia.R;
import de.zalnenia.backend.logging.EventLogger;
import de.zalnenia.backend.tools.LogCatcher;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.activities.ErgoActivity;
import de.zalnenia.frontend.custumviews.NewHeader;
import de.zalnenia.utils.ExtensionsKt;

public class HeartRateMonitorHostActivity extends ErgoActivity {

    /**
     * Leaves a click breadcrumb before finishing, so the close appears in the collected logs.
     */
    private final ErgoOnClickListener closeActivityHandler = new ErgoOnClickListener("close-click"){
        @Override
        public void onClickEvent(View button) {
            LogCatcher.dropBreadCrump(LogCatcher.BreadCrump.CLICK, "close", "hr-connect-activity", 0L);
            finish();
        }
    };
    private HeartRateMonitorSettings mFrag;

    @Override
    public void doNothing(View view) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heart_rate_monitor_host);
        NewHeader newHeader = findViewById(R.id.header1);
        newHeader.setBtnLeftImage(R.drawable.btn_left_image);
        newHeader.getBtnLeft().setOnClickListener(closeActivityHandler);

        // After recreation the fragment manager already holds the fragment, so it is reused and
        // only added when new. The header is handed over every time because the header view is
        // newly inflated.
        mFrag = (HeartRateMonitorSettings) getSupportFragmentManager().findFragmentById(R.id.container);
        if (mFrag == null) {
            mFrag = new HeartRateMonitorSettings();
        }
        mFrag.setHeader(newHeader);
        if (!mFrag.isAdded()) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.container, mFrag);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so returning to the activity is logged as another open.
        EventLogger.logCustomEvent(this, "hearratemonitoractivity", ExtensionsKt.createLogsForFirebaseAnalytics("activity", "heart-rate-monitor-host-activity", "activity-open"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventLogger.logCustomEvent(this, "hearratemonitoractivity", ExtensionsKt.createLogsForFirebaseAnalytics("activity", "heart-rate-monitor-host-activity", "activity-close"));

    }
}
