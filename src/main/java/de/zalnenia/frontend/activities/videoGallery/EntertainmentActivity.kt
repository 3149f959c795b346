/*
 * Shows the entertainment gallery screen, with a header, a hint panel, a progress overlay and a
 * RecyclerView filled from a view model. onCreate inflates the binding, sets up the header and
 * overlay, wires the listeners, then observes cached and live data and hands each emission, with
 * the same views, to feedDataAdapterEtn. A refresh from Firebase is requested only when the stored
 * last fetch time is at least an hour away from now. onResume re-checks the download overlay and
 * stops the foreground service if it is running, while onDestroy drops the observers, the binding,
 * the weak self reference and several shared callbacks. The call order in onCreate matters because
 * defaultInit sets activityReference, which the later calls pass along.
 */
package de.zalnenia.frontend.activities.videoGallery

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import de.zalnenia.R
import de.zalnenia.backend.network.FirebaseConnectivityManager
import de.zalnenia.backend.persistence.EntertainmentStorage
import de.zalnenia.databinding.ActivityEntertainmentBinding
import de.zalnenia.frontend.ErgoOnClickListener
import de.zalnenia.frontend.activities.ErgoActivity
import de.zalnenia.frontend.activities.startmenu.StartMenu
import de.zalnenia.model.AppsVersionLiveModel
import de.zalnenia.services.EntertainmentForegroundService
import de.zalnenia.utils.EntertainmentServiceState
import java.lang.ref.WeakReference
import kotlin.math.abs
import timber.log.Timber

class EntertainmentActivity : ErgoActivity() {

    /**
     * Set to null in onDestroy, which is why later accesses go through ?. and log an error when it
     * is missing.
     */
    private var binding: ActivityEntertainmentBinding? = null
    private var viewModel: AppsVersionLiveModel? = null
    /**
     * Weak reference to this activity, set in defaultInit, cleared in onDestroy, and passed to the
     * progress and adapter helpers.
     */
    private var activityReference: WeakReference<Activity>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            binding = ActivityEntertainmentBinding.inflate(layoutInflater)
            setContentView(binding!!.root)
            // Must run before fetchAppsVersion and the progress call, since it assigns
            // activityReference; otherwise both would receive null.
            defaultInit()
            listeners()
            fetchAppsVersion()
            // Show the APK download progress view
            binding?.let { b ->
                showProgressDownloadingApk(b.progressLayout, b.progressText, activityReference)
            } ?: Timber.e("Binding is null after initialization")
        } catch (e: Exception) {
            Timber.e(e, "Exception during binding initialization ")
        }
    }

    /**
     * Observes two LiveData sources of the same view model, and both feed the adapter with
     * identical arguments, so whichever emits last decides what the list shows.
     */
    private fun fetchAppsVersion() {
        // Initialize ViewModel
        viewModel = ViewModelProvider(this)[AppsVersionLiveModel::class.java]

        // Display cached data if available
        viewModel?.cachedData?.observe(this) { cachedData ->
            if (cachedData != null) {
                Timber.i("Displaying cached data")
                binding?.let { b ->
                    feedDataAdapterEtn(
                        activityReference,
                        b.progressText,  // View
                        b.progressLayout,  // ConstraintLayout
                        b.rvEntertainment,
                        true,
                        cachedData
                    )
                } ?: Timber.e("Binding is null during cached data display")
            } else {
                Timber.w("No cached data available initially to display")
            }
        }


        // Observe live updates from Firebase
        viewModel?.liveUpdate?.observe(this) { updateData ->
            if (updateData != null) {
                Timber.i("Updating adapter with fresh data from Firebase")
                binding?.let { b ->
                    feedDataAdapterEtn(
                        activityReference,
                        b.progressText,  // View
                        b.progressLayout,  // ConstraintLayout
                        b.rvEntertainment,
                        true,
                        updateData
                    )
                } ?: Timber.e("Binding is null during Firebase data update")
            } else {
                Timber.w("No data fetched from Firebase during refresh")
            }
        }

        // Check if fetching data from Firebase is needed (at most once per hour)
        if (abs(System.currentTimeMillis() - EntertainmentStorage.getLastFetchTime()) >= 3600000L) {
            try {
                viewModel?.refreshDataFromFirebase()
            } catch (e: Exception) {
                Timber.e(e, "Error refreshing data from Firebase in EntertainmentActivity")
            }
        } else {
            Timber.i("Skipping Firebase fetch in EntertainmentActivity, already fetched within the last hour.")
        }
    }


    private fun defaultInit() {

        // Applies the zoom transition as the screen opens.
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit)
        binding?.let { b ->
            b.headerEntertainment.setBtnLeft(getString(R.string.back))
            b.headerEntertainment.setBtnLeftImage(R.drawable.btn_left_image)
            b.headerEntertainment.setTitle(getString(R.string.entertainment))
            activityReference = WeakReference(this)
            b.progressLayout.isVisible = true
            // The overlay starts visible with a wait message; the same progressLayout and
            // progressText are later handed to the adapter call.
            b.progressText.text = getString(R.string.please_wait)
        }
        Timber.i("init entertainment called")
    }

    fun listeners() {

        // Panel visibility mirrors the stored flag each time listeners runs.
        if (EntertainmentStorage.isEntertainmentHintEnabled()) {
            binding?.rlHintLayout?.isVisible = true
        } else {
            binding?.rlHintLayout?.isVisible = false
        }

        binding?.ivShowHint?.setOnClickListener {
            // Flips the stored flag rather than forcing it off, then hides the panel for the
            // current session either way.
            EntertainmentStorage.setShowEntertainmentHint(!EntertainmentStorage.isEntertainmentHintEnabled())
            binding?.rlHintLayout?.isVisible = false
        }

        binding?.headerEntertainment?.btnLeft?.setOnClickListener(
            object : ErgoOnClickListener("close-header") {
                override fun onClickEvent(view: View) {
                    // Taps are ignored while backBtnClickable is false; otherwise
                    // showDownloadingAppsProgress is cleared before StartMenu is started and this
                    // activity finishes.
                    if (!backBtnClickable) return
                    showDownloadingAppsProgress = null
                    val intent = Intent(this@EntertainmentActivity, StartMenu::class.java)
                    startActivity(intent)
                    finish()
                    Timber.i("entertainment back button pressed")
                }
            })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Timber.i("Start activity for result, the request code is %s ", requestCode)

        // Each listed request code is passed unchanged to updateAdapterView if one is registered;
        // 9215 and any code not listed does nothing beyond the log line.
        when (requestCode) {
            9211 -> {
                updateAdapterView?.invoke(9211)
            }

            9212 -> {
                updateAdapterView?.invoke(9212)
            }

            9213 -> {
                updateAdapterView?.invoke(9213)
            }

            9214 -> {
                updateAdapterView?.invoke(9214)
            }

            9216 -> {
                updateAdapterView?.invoke(9216)
            }

            9217 -> {
                updateAdapterView?.invoke(9217)
            }

            9218 -> {
                updateAdapterView?.invoke(9218)
            }

            9219 -> {
                updateAdapterView?.invoke(9219)
            }
        }
    }


    override fun onResume() {
        super.onResume()
        // Shows the overlay again when storage reports a downloaded APK, for example on returning
        // from another screen.
        binding?.let { b ->
            b.progressLayout.isDownloadingAppRunning()
        } ?: Timber.e("Binding is null during onResume")
        FirebaseConnectivityManager.getInstance().ensureOnline("entertainment")

        // Stops the entertainment foreground service whenever this screen comes to the foreground
        // while it runs.
        if (EntertainmentServiceState.isRunning) {
            val serviceIntent = Intent(this, EntertainmentForegroundService::class.java)
            stopService(serviceIntent)
        }
    }

    /**
     * Only ever makes the layout visible and never hides it, so a false storage flag leaves the
     * current visibility unchanged.
     */
    private fun ConstraintLayout.isDownloadingAppRunning() {
        if (EntertainmentStorage.isApkDownloaded()) {
            if (visibility == View.GONE) {
                visibility = View.VISIBLE
            }
            Timber.w(" showing entertainment apk downloading view")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Invoked with true before the rest of the teardown; does nothing if no callback is set.
        removeHandlerCallback?.invoke(true)
        // Remove observers to avoid memory leak
        viewModel?.cachedData?.removeObservers(this)
        viewModel?.liveUpdate?.removeObservers(this)
        binding = null
        activityReference?.clear()
        // Nulls the shared callbacks so later ?.invoke calls on them do nothing;
        // clearEntertainmentAdapter runs after they are gone.
        showDownloadingProgressNumber = null
        showInstallingProgress = null
        updateAdapterView = null
        clearEntertainmentAdapter()
        Timber.i("Entertainment--%s", "lockDevice: Device unlocked")
    }
}
