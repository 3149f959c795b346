/*
 * A RelativeLayout that inflates apps_layout, keeps its progress overlay, progress text and list,
 * and fills the list from an AppsVersionLiveModel. On construction it shows the overlay if storage
 * records a downloaded APK, then hands the overlay to the download progress helper.
 * fetchAppsVersion registers one observer on cached data and one on live updates; both feed the
 * same adapter helper. It also asks the model for a refresh when the stored last fetch time is at
 * least an hour old. destroyView drops the view references and clears static state in the
 * extensions helper, so observer callbacks should not fire after it.
 */
package de.zalnenia.frontend.activities.rowing;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import de.zalnenia.R;
import de.zalnenia.backend.persistence.EntertainmentStorage;
import de.zalnenia.frontend.activities.videoGallery.EntertainmentExtensionsKt;
import de.zalnenia.model.AppsVersionLiveModel;

import java.lang.ref.WeakReference;

import timber.log.Timber;

public class AppsFragmentView extends RelativeLayout {



    private ConstraintLayout progressLayoutApps;
    private TextView progressText;
    private RecyclerView rvAppsFrag;


    public AppsFragmentView(FragmentActivity context) {
        super(context);
        initialize(context);
    }

    private void initialize(FragmentActivity activity) {

        // Attaching to this view makes the layout's children its own, so the findViewById calls
        // below resolve right away.
        LayoutInflater.from(activity).inflate(R.layout.apps_layout, this,true);

        progressLayoutApps = findViewById(R.id.progressLayoutApps);
        progressText = findViewById(R.id.progressText);
        rvAppsFrag = findViewById(R.id.rvAppsFrag);

        initializeViews(activity);
    }


    private void initializeViews(FragmentActivity activity) {
        WeakReference<Activity> mContext = new WeakReference<>(activity);
        //for the case apk downloading is running and you switch to a differnet view
        if(mContext.get()!=null){
            // isDownloadingAppRunning dereferences mContext.get() without checking it, so this
            // call relies on the non-null check above.
            isDownloadingAppRunning(mContext);

            EntertainmentExtensionsKt.showProgressDownloadingApk(progressLayoutApps,progressText, mContext);
        }
    }

    public void fetchAppsVersion(AppsVersionLiveModel viewModel, LifecycleOwner lifecycleOwner, FragmentActivity activity) {
        if (viewModel != null && activity != null) {
            // Observe the cached data
            viewModel.getCachedData().observe(lifecycleOwner, entertainmentUpdates -> {
                // A null cached value shows the loading text on the overlay instead of clearing
                // the list.
                if (entertainmentUpdates != null) {
                    Timber.i("Displaying cached app version data.");
                    EntertainmentExtensionsKt.feedDataAdapterEtn(new WeakReference<>(activity), progressText, progressLayoutApps, rvAppsFrag, false, entertainmentUpdates);
                } else {
                    Timber.w("No cached data available. Showing loading state.");
                    progressText.setText("Loading data...");
                    progressLayoutApps.setVisibility(VISIBLE);
                }
            });

            // Observe the live data from Firebase
            viewModel.getLiveUpdate().observe(lifecycleOwner, entertainmentUpdates -> {
                // Non-null live data goes through the same adapter helper as cached data, so
                // whichever arrives later decides what the list shows.
                if (entertainmentUpdates != null) {
                    Timber.i("Updating UI with fresh app version data from Firebase.");
                    EntertainmentExtensionsKt.feedDataAdapterEtn(new WeakReference<>(activity), progressText, progressLayoutApps, rvAppsFrag, false, entertainmentUpdates);
                } else {
                    Timber.e("Failed to fetch data from Firebase. Check your connection.");
                    progressText.setText("Unable to load data. Please try again later.");
                    progressLayoutApps.setVisibility(VISIBLE);
                }
            });

            // Check if we need to refresh data from Firebase
            long currentTime = System.currentTimeMillis();
            long lastFetchTime = EntertainmentStorage.getLastFetchTime(); // Get the last fetch time

            // Refresh happens at exactly one hour or more: 3,599,999 ms since the last fetch skips
            // it, and 3,600,000 ms triggers it.
            if (currentTime - lastFetchTime >= 3600000) { // 1 hour in milliseconds
                viewModel.refreshDataFromFirebase();
            }
        } else {
            Timber.e("ViewModel or FragmentActivity is null. Cannot fetch app version data.");
        }
    }


    /**
     * Only reads the stored downloaded flag, then posts to the UI thread a change that turns a
     * GONE overlay VISIBLE; it never hides the overlay. The caller must pass a reference whose
     * activity is still present.
     */
    public void isDownloadingAppRunning(WeakReference<Activity> mContext){
        if (EntertainmentStorage.isApkDownloaded()) {
            mContext.get().runOnUiThread(() -> {
                if (progressLayoutApps.getVisibility() == GONE) {
                    progressLayoutApps.setVisibility(VISIBLE);
                }
            });
            Timber.w(" showing entertainment apk downloading view");
        }


    }

    /**
     * Clears static helper state shared by every instance, which affects any other view still
     * using that adapter or progress fields.
     */
    public void destroyView(){
        progressLayoutApps=null;
        progressText=null;
        rvAppsFrag=null;
        EntertainmentExtensionsKt.clearEntertainmentAdapter();
        EntertainmentExtensionsKt.showDownloadingProgressNumber =null;
        EntertainmentExtensionsKt.showDownloadingAppsProgress=null;
    }

}
