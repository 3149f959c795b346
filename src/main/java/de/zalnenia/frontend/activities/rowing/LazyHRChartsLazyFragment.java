/*
 * Holds heart-rate readings and chart points while the fragment's view is not inflated, then hands
 * them to a HeartRateCharts view once it is. Each setter and addCombinedEntry stores its value in
 * a buffer field until mHasInflated is set, and afterwards forwards it straight to hrCharts.
 * onCreateViewAfterViewStubInflated creates or resumes hrCharts, replays the buffered values and
 * click listener, and flushes buffered chart points inside a batch update. mBusy stops new points
 * being buffered during that flush, and onDestroyView and onDestroy cancel pending handler posts
 * and pause the charts.
 */
package de.zalnenia.frontend.activities.rowing;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import timber.log.Timber;

/**
 * Lazy Wrapper around {@link HeartRateCharts}
 *
 * buffers inserted data and initializes heartratecharts when it is shown
 */
public class LazyHRChartsLazyFragment extends LazyBottomFragment {

    //Caches used while the view is not created
    private final ArrayList<CombinedEntry> mDataBuffer = new ArrayList<>();
    /**
     * Last readings set before inflation, replayed into hrCharts on inflation; each stays 0 if
     * never set.
     */
    private int avgBuf, minBuf, maxBuf, currentBuf;
    /**
     * While true, addCombinedEntry calls that are neither forced nor made after inflation are
     * dropped rather than buffered.
     */
    private boolean mBusy = false;
    /**
     * Only the latest listener given before hrCharts exists is kept.
     */
    private View.OnClickListener clickBuf;

    HeartRateCharts hrCharts;
    View dummyView;

    private ProgressBar progress;

    /**
     * Created with no Looper argument, so it posts to the looper of the thread that constructs the
     * fragment.
     */
    private final Handler mDataInitHandler = new Handler();
    /**
     * Feeds a snapshot of the buffered points into the chart in slices, reposting itself on
     * mDataInitHandler until all are drawn, then ends the batch update, hides the progress bar,
     * clears the buffer and resets mBusy.
     */
    private static final class AsyncDataDrawer implements Runnable{

        private static final int MAX_ITERS_PER_LOOP = 25;

        /**
         * Weak, so a pending post does not keep the fragment alive; every step re-reads get() and
         * skips work once it is null.
         */
        private final WeakReference<LazyHRChartsLazyFragment> mRef;
        private final ArrayList<CombinedEntry> mDataBuffer;

        /**
         * Kept between runs, so each run resumes where the last slice stopped.
         */
        int index = 0;

        public AsyncDataDrawer(LazyHRChartsLazyFragment ctx){
            mRef = new WeakReference<>(ctx);
            // Copies the list, so clearing the fragment's buffer does not change the entries still
            // to be drawn.
            mDataBuffer = new ArrayList<>(ctx.mDataBuffer);
        }

        @Override
        public void run() {
            int count = 0;
            // At most 25 points per run: 60 buffered points take three runs, covering 0–24, 25–49
            // and 50–59. index still advances when the fragment is gone, so the loop ends either
            // way.
            for(; index < mDataBuffer.size() && count < MAX_ITERS_PER_LOOP; ++index, count++){
                if(mRef.get() != null) {
                    CombinedEntry entry = mDataBuffer.get(index);
                    // Passes true so the point goes to the chart even though mHasInflated may not
                    // be set yet.
                    mRef.get()
                            .addCombinedEntry(
                                    true,
                                    entry.index,
                                    entry.hrAVG,
                                    entry.wattAVG);
                }
            }

            if(index >= mDataBuffer.size()){
                Timber.d("Lazy init completed");
                if(mRef.get() != null){
                    mRef.get().hrCharts.heartRateChart.endBatchUpdate();
                    mRef.get().progress.setVisibility(View.GONE);

                    mRef.get().mDataBuffer.clear();
                    mRef.get().mBusy = false;
                }else{
                    Timber.w("Ref is gone ");
                }
            }else {
                // Next slice after 20 ms; if the fragment is gone, no post is made and the chain
                // stops.
                if (mRef.get() != null)
                    mRef.get().mDataInitHandler.postDelayed(this, 20);
            }
        }
    }

    /**
     * One buffered chart point; the constructor takes (index, wattAVG, hrAVG), while
     * addCombinedEntry takes (index, hrAVG, wattAVG).
     */
    public static class CombinedEntry {
        public float index;
        public float wattAVG;
        public int hrAVG;

        public CombinedEntry(float index, float wattAVG, int hrAVG) {
            this.index = index;
            this.wattAVG = wattAVG;
            this.hrAVG = hrAVG;
        }
    }

    @Override
    protected void onCreateViewAfterViewStubInflated(View inflated, Bundle savedInstanceState) {

        // destroy() sets hrCharts back to null, so the inflation after it counts as a first one
        // again.
        boolean isFirstInflation = hrCharts == null;

        if(isFirstInflation) {
            hrCharts = new HeartRateCharts(inflated.getContext(), mDataBuffer);
        }

        if(!isFirstInflation) {
            hrCharts.resume();
        }

        hrCharts.setAvgHeartRate(avgBuf);
        hrCharts.setCurrentHeartRate(currentBuf);
        hrCharts.setMinHeartRate(minBuf);
        hrCharts.setMaxHeartRate(maxBuf);
        // The chart becomes the fragment's view before the superclass step runs.
        view = hrCharts;

        // Applied once, then cleared, so a later inflation does not set it again.
        if(clickBuf != null){
            addConnectButtonListener(clickBuf);
            clickBuf = null;
        }

        super.onCreateViewAfterViewStubInflated(inflated, savedInstanceState);

        progress = (ProgressBar) inflated.findViewById(R.id.hr_chart_loading);

        dummyView = inflated.findViewById(R.id.dummyView);
        // The placeholder view is only kept visible on 12V tablets.
        if(!ErgoApplication.is12VTablet()) dummyView.setVisibility(View.GONE);

        if(!isFirstInflation){
            // On re-inflation, points buffered since the view was destroyed are replayed into the
            // existing chart in one batch and the buffer is emptied.
            if(!mDataBuffer.isEmpty()) {
                hrCharts.heartRateChart.startBatchUpdate();
                for (CombinedEntry m : mDataBuffer) {
                    hrCharts.heartRateChart
                            .addCombinedEntry(m.index, m.hrAVG, m.wattAVG, true);
                }
                hrCharts.heartRateChart.endBatchUpdate();
                mDataBuffer.clear();
            }
            mBusy = false;
        }else {
            // Set before the flush and cleared at its end.
            mBusy = true;

            hrCharts.heartRateChart.startBatchUpdate();

            progress.setVisibility(View.VISIBLE);
            Timber.d("Adding %d entries", mDataBuffer.size());
            new AsyncDataDrawer(this);

            hrCharts.heartRateChart.endBatchUpdate();
            progress.setVisibility(View.GONE);

            mDataBuffer.clear();
            mBusy = false;
        }
    }

    /**
     * Before hrCharts exists the listener is only stored; onCreateViewAfterViewStubInflated
     * applies it later.
     */
    public void addConnectButtonListener(View.OnClickListener ll){
        if(hrCharts == null){
            clickBuf = ll;
        }else {
            hrCharts.connectButton.setOnClickListener(ll);
        }
    }

    /**
     * Clears and drops the chart, so the next inflation builds a new HeartRateCharts.
     */
    public void destroy(){
        if(hrCharts!=null){
            hrCharts.clear();
        }
        hrCharts = null;
    }

    /**
     * Before inflation the value is only stored; after inflation it is ignored if hrCharts is
     * null. The other three setters follow the same rule.
     */
    public void setAvgHeartRate(int hr){
        if(!mHasInflated){
            avgBuf = hr;
        }else if(hrCharts != null){
            hrCharts.setAvgHeartRate(hr);
        }
    }

    public void setMinHeartRate(int val){
        if(!mHasInflated){
            minBuf = val;
        }else if(hrCharts != null){
            hrCharts.setMinHeartRate(val);
        }
    }

    public void setMaxHeartRate(int val){
        if(!mHasInflated){
            maxBuf = val;
        }else if(hrCharts != null){
            hrCharts.setMaxHeartRate(val);
        }
    }

    public void setCurrentHeartRate(int hr){
        if(!mHasInflated){
            currentBuf = hr;
            return;
        }
        if(hrCharts == null) return;
        hrCharts.setCurrentHeartRate(hr);
    }

    /**
     * forceIgnoreInflated sends the point straight to the chart and drops it if hrCharts is null;
     * otherwise, before inflation, it is buffered unless mBusy is set.
     */
    public void addCombinedEntry(boolean forceIgnoreInflated, float index, int hrAVG, float wattAVG){
        if(forceIgnoreInflated || mHasInflated){
            if(hrCharts == null) return;
            hrCharts.heartRateChart.addCombinedEntry(index, hrAVG, wattAVG, false);
        }else{
            if(!mBusy) mDataBuffer.add(new CombinedEntry(index, wattAVG, hrAVG));
        }
    }

    public void addCombinedEntry(float index, int hrAVG, float wattAVG){
        addCombinedEntry(false, index, hrAVG, wattAVG);
    }

    @Override
    public void onDestroyView() {
        // Passing null removes every pending post on this handler, so no AsyncDataDrawer run
        // touches the destroyed views.
        mDataInitHandler.removeCallbacksAndMessages(null);
        if(hrCharts!=null) hrCharts.pause();
        progress = null;
        dummyView = null;
        mBusy = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDataInitHandler.removeCallbacksAndMessages(null);
        if(hrCharts!=null) hrCharts.pause();
        // Drops buffered points, so a new fragment view starts without them.
        mDataBuffer.clear();
    }
}
