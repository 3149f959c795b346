/*
 * Shows the recorded workouts from the app's content provider in a dialog fragment, together with
 * swipeable trend graphs. A CursorLoader queries a row-limited workout URI, using either the
 * general list or the per-user list depending on the switcher and login state. onLoadFinished
 * passes the cursor to HistoryFragmentAdapter and decides whether to show the empty view, the
 * spinner and the "Load more" footer. Long clicks open reassign or delete dialogs that call cloud
 * services, delete the local row and restart the active loader, keeping the scroll position across
 * the reload. The interval buttons and trend pager publish their selection through an
 * activity-scoped TrendGraphViewModel.
 */
package de.zalnenia.frontend.activities.settings

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.database.Cursor
import android.database.SQLException
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.CursorAdapter
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager2.widget.ViewPager2

import de.zalnenia.ErgoApplication
import de.zalnenia.R
import de.zalnenia.backend.logging.EventLogger
import de.zalnenia.backend.logging.database.MyContentProvider
import de.zalnenia.backend.logging.database.WorkoutSummaryHelper
import de.zalnenia.backend.network.FirebaseConnectivityManager
import de.zalnenia.backend.tools.FITFileTools
import de.zalnenia.backend.tools.LogCatcher
import de.zalnenia.databinding.HistoryFragmentBinding
import de.zalnenia.frontend.ErgoOnClickListener
import de.zalnenia.frontend.activities.ErgoDialogFragment
import de.zalnenia.frontend.activities.startmenu.QuickLoginService
import de.zalnenia.frontend.activities.startmenu.WorkoutDeletionService
import de.zalnenia.frontend.activities.startmenu.WorkoutReassignmentService
import de.zalnenia.frontend.adapter.HistoryFragmentAdapter
import de.zalnenia.frontend.adapter.TrendGraphPagerAdapter
import de.zalnenia.frontend.adapter.ViewPagerAdapter
import de.zalnenia.frontend.custumviews.Switcher
import de.zalnenia.frontend.trendGraphFragment.StatsInterval
import de.zalnenia.frontend.trendGraphFragment.StatsInterval.DAILY
import de.zalnenia.frontend.trendGraphFragment.StatsInterval.MONTHLY
import de.zalnenia.frontend.trendGraphFragment.StatsInterval.WEEKLY
import de.zalnenia.frontend.trendGraphFragment.StatsInterval.YEARLY
import de.zalnenia.frontend.trendGraphFragment.setTypeSelected
import de.zalnenia.interfaces.GenericCallBack
import de.zalnenia.interfaces.ItemClickListener
import de.zalnenia.model.TrendGraphViewModel
import de.zalnenia.model.ToastMessage
import de.zalnenia.utils.AppToastHelper
import de.zalnenia.utils.fileExists
import de.zalnenia.utils.isUpdatedWorkoutFB

import java.io.File

import timber.log.Timber

/**
 * The history fragment listing the recorded workouts together with the trend graphs.
 */
class HistoryFragment : ErgoDialogFragment(), LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener,
    WorkoutDetailFragment.OnFragmentInteractionListener, ItemClickListener {

    /**
     * Number of rows the active loader last asked for. onCreateLoader overwrites it from the
     * KEY_LIMIT argument, so any restart with null args puts it back to 30.
     */
    private var currentLoadLimit = 30
    /**
     * Context captured in onAttach and cleared in onDestroyView. Dialogs and onLoadFinished treat
     * null as "fragment detached" and stop early.
     */
    private var mContext: Context? = null

    /**
     * Gets information from background thread - connect to DB
     */
    private var mLoaderManager: LoaderManager? = null


    /**
     * Adapter of the RecyclerView. It is created on the first finished load and gets swapped
     * cursors on later loads. It is set to null in onDestroyView, so the next view starts fresh.
     */
    private var historyFragmentAdapter: HistoryFragmentAdapter? = null
    private var cursorAdapter: CursorAdapter? = null
    /**
     * Created lazily by addOnDismissListener and stays null until the first registration.
     */
    private var mListeners: MutableList<OnDismissListener>? = null
    private var settings: OldSettingsFragmentCallback? = null
    /**
     * Holds WORKOUT_LOADER or USER_LOADER once a switch method has run. Every reload restarts
     * whatever loader this ID names.
     */
    internal var activeLoaderID: Int = 0
    /**
     * Value -1 means no restore is pending. saveScrollPosition sets it, and
     * restoreScrollPositionIfNeeded consumes it and resets it to -1.
     */
    private var savedScrollPosition = -1
    /**
     * Pixel top of the first visible row when the position was saved. A row scrolled 40 px above
     * the list edge stores -40.
     */
    private var savedScrollOffset = 0

    // ViewBinding
    private var _binding: HistoryFragmentBinding? = null
    /**
     * Throws if read while _binding is null. Code that can run after onDestroyView (posted
     * runnables, loader and cloud callbacks) checks _binding first.
     */
    private val binding get() = _binding!!
    /**
     * Scoped to the activity, so the trend graph fragments inside the child pager see the same
     * selection values.
     */
    private lateinit var viewModel: TrendGraphViewModel

    /**
     * Default WEEKLY matches button 1, which initViewpager activates at start.
     */
    var intervalData: StatsInterval? = WEEKLY

    override fun onAttach(context: Context) {
        super.onAttach(context)
        //because we need a check getContext in onLoadFinished
        mContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflation must happen before initViews. initViews starts a loader whose onCreateLoader
        // calls showLoadingLayout, and that reads the binding.
        super.onCreateView(inflater, container, savedInstanceState)

        // Inflate using ViewBinding
        _binding = HistoryFragmentBinding.inflate(inflater, container, false)
        val rootView = binding.root  // Use binding to access root view

        // Obtained before the pager setup because page-change callbacks call
        // sendingDataToObserver, which reads viewModel.
        viewModel = ViewModelProvider(requireActivity()).get(
            TrendGraphViewModel::class.java
        )

        // initViews also creates mLoaderManager and starts the first loader, so the loader exists
        // before the user can touch any control.
        initViews()
        listeners()
        initViewpager()
        initViewpagerTrendGraph()

        // Reload the list whenever a workout update event arrives
        isUpdatedWorkoutFB = { isUpdated -> handleWorkoutUpdate(isUpdated) }

        // isUpdatedWorkoutFB is a shared callback slot from utils. Whoever assigns it last
        // receives updates, and onDestroyView and onDestroy clear it.
        return rootView
    }

    /**
     * Restarts the active loader when told a workout changed. A false flag is ignored.
     */
    private fun handleWorkoutUpdate(isUpdated: Boolean) {
        if (!isUpdated) return

        // The work is posted to the UI thread. By the time it runs, the view may already be
        // destroyed, which is why binding and isAdded are checked. Null args reset the limit to
        // 30.
        activity?.runOnUiThread {
            if (_binding != null && isAdded) {
                // Force reload of the workout list
                mLoaderManager?.restartLoader(activeLoaderID, null, this)
            }
        }
    }

    private fun listeners() {
        // The header's close button notifies the settings callback with a fixed tag and then
        // dismisses this dialog.
        binding.dialogHeader1.setCloseBtnOnClickListener(
            object : ErgoOnClickListener() {
                override fun onClickEvent(v: View) {
                    settings?.onCloseClick("historyFragment")
                    this@HistoryFragment.dismiss()
                }
            })


        // Toggles the trend graph container between VISIBLE and GONE.
        binding.showTrendGraph.setOnClickListener {
            if (binding.swipableGraphView.visibility == View.VISIBLE) {
                binding.swipableGraphView.visibility = View.GONE
            } else {
                binding.swipableGraphView.visibility = View.VISIBLE
            }
        }


        binding.showProgressLayout.setOnClickListener(object : ErgoOnClickListener() {
            override fun onClickEvent(v: View) {
            }
        })
        // SWITCHER
        binding.modeSwitcher.setLeftOnClickListener(object : ErgoOnClickListener() {
            override fun onClickEvent(v: View) {
                binding.container.visibility = View.VISIBLE
                switchToUserLoader()
                binding.modeSwitcher.activeSide = Switcher.SwitcherSide.SWITCHER_LEFT
            }
        })
        // Right side is the list of all workouts. It hides the graph container, including an open
        // swipeable graph, because graphs belong only to the personal view.
        binding.modeSwitcher.setRightOnClickListener(object : ErgoOnClickListener() {
            override fun onClickEvent(v: View) {
                binding.container.visibility = View.GONE
                switchToGeneralLoader()
                binding.modeSwitcher.activeSide = Switcher.SwitcherSide.SWITCHER_RIGHT
                if (binding.swipableGraphView.visibility == View.VISIBLE) {
                    binding.swipableGraphView.visibility = View.GONE
                }
            }
        })

        // "Load more" handler. It grows the limit by 30 only if the current list filled the old
        // limit. Example: 30 rows with limit 30 gives maybeMore = true and a limit of 60; 12 rows
        // with limit 30 keeps the limit at 30.
        binding.btnLoadMore.setOnClickListener {
            val userManager = ErgoApplication.getUserManager()
            // True when the user manager reports more workouts on the server. It is false when
            // there is no user manager.
            val backendMightHaveMore = userManager?.hasMoreRemoteWorkouts() ?: false
            val user = ErgoApplication.getUserManager()?.getIfisUser()

            val itemCount = historyFragmentAdapter?.itemCount ?: 0
            val maybeMore = itemCount >= currentLoadLimit

            var limit = currentLoadLimit
            if (maybeMore) limit += 30
            // The button becomes INVISIBLE rather than GONE, so the footer keeps its height while
            // the progress indicator shows. onLoadFinished later sets the final state.
            binding.btnLoadMore.visibility = View.INVISIBLE
            binding.progressLoadMore.visibility = View.VISIBLE

            // If the server may hold more, workouts are fetched for the logged-in user first, and
            // the loader restarts with the new limit from the fetch callback. Otherwise it
            // restarts only when the local list filled its limit.
            if (backendMightHaveMore && user != null) {
                ErgoApplication.getUserManager()?.fetchUserWorkoutsFromFirebase(user, false) {
                    doRestartLoader(this, limit)
                }
            } else if (maybeMore) {
                doRestartLoader(this, limit)
            } else {
                // truly nothing more
                binding.progressLoadMore.visibility = View.GONE
                binding.btnLoadMore.visibility = View.VISIBLE
            }
        }

    }

    /**
     * Restarts the loader named by activeLoaderID with KEY_LIMIT set. onCreateLoader then builds a
     * URI with that limit and stores it in currentLoadLimit. The parameter shadows the field of
     * the same name.
     */
    private fun doRestartLoader(fragment: HistoryFragment, currentLoadLimit: Int) {
        try {
            // Does nothing when the loader manager is already released (null after onDestroyView).
            fragment.mLoaderManager?.let { lm ->
                val currentLoaderId = fragment.activeLoaderID // 1 for the general list or 2 for the user list
                val args = Bundle().apply { putInt(KEY_LIMIT, currentLoadLimit) } // Always pass limit
                lm.restartLoader(currentLoaderId, args, fragment)
            }
        } catch (e: Exception) {
            // Any failure is logged instead of propagated. The progress indicator then stays
            // visible until a later load finishes.
            Timber.e(e, "Failed to restart loader for Load more")  // catch here; never crash
        }
    }


    /**
     * Sets the blurred background, list layout and switcher labels. It then picks the initial
     * loader: user mode when someone is logged in, guest mode otherwise.
     */
    private fun initViews() {
        try {
            // The blurred drawable may be null, and the list then keeps its layout background.
            // Exceptions go to LogCatcher and do not stop the setup.
            val drawable = ErgoApplication.getBackgroundDrawableBlurred()
            if (drawable != null) {
                binding.backgroundLayout.setBackground(drawable)
            }
        } catch (e: Exception) {
            LogCatcher.write(e)
        }

        binding.dialogHeader1.setTitle(getString(R.string.history_title))
        binding.backgroundListView.setLayoutManager(
            androidx.recyclerview.widget.LinearLayoutManager(
                mContext
            )
        )
        binding.backgroundListView.setOnClickListener(this)
        binding.modeSwitcher.setTextLeft(getString(R.string.history_switcher_personal))
        binding.modeSwitcher.setTextRight(getString(R.string.history_switcher_all))

        // Loaders are scoped to this fragment, so they survive configuration changes of the
        // fragment and are destroyed explicitly in onDestroyView.
        mLoaderManager = LoaderManager.getInstance(this)

        // 1) Check if any user is logged in
        val userLoggedIn = (ErgoApplication.getUserManager()?.getIfisUser() != null)

        // A logged-in user starts on the personal list with the switcher visible. A guest sees
        // only the general list with the switcher hidden.
        if (userLoggedIn) {
            // ---- User mode
            switchToUserLoader()
            binding.container.visibility = View.VISIBLE
            binding.modeSwitcher.activeSide = Switcher.SwitcherSide.SWITCHER_LEFT
            binding.modeSwitcher.show()
        } else {
            // ---- Guest mode
            switchToGeneralLoader()
            binding.container.visibility = View.GONE
            binding.modeSwitcher.hide()
            binding.modeSwitcher.activeSide = Switcher.SwitcherSide.SWITCHER_RIGHT
        }
    }

    /**
     * The 500 ms delay lets the dialog window come up before the keyboard and system bars are
     * adjusted.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Hide the keyboard shortly after the view is created
        view.postDelayed({ hideKeyboard() }, 500)
    }


    /**
     * Destroys the user loader before initialising the general one, so only one loader delivers to
     * the adapter. initLoader passes null args, which gives a 30-row limit.
     */
    private fun switchToGeneralLoader() {
        mLoaderManager ?: return
        mLoaderManager!!.destroyLoader(USER_LOADER)
        mLoaderManager!!.initLoader(WORKOUT_LOADER, null, this)
        activeLoaderID = WORKOUT_LOADER
    }

    /**
     * Mirror of switchToGeneralLoader. Both return silently if initViews has not yet created the
     * loader manager.
     */
    fun switchToUserLoader() {
        Timber.w("Using USER specific loader ! ")
        mLoaderManager ?: return
        mLoaderManager!!.destroyLoader(WORKOUT_LOADER)
        mLoaderManager!!.initLoader(USER_LOADER, null, this)
        activeLoaderID = USER_LOADER
    }

    /**
     * Shows the spinner and hides the empty view while a query runs. It does nothing once the view
     * is gone.
     */
    private fun showLoadingLayout() {
        _binding ?: return        // fragment UI already gone
        binding.emptyView.visibility = View.INVISIBLE
        binding.spinner.visibility = View.VISIBLE
    }

    private fun stopSpinning() {
        _binding ?: return        // fragment UI already gone
        binding.spinner.visibility = View.INVISIBLE
    }

    /**
     * Registered on the list view in initViews. A click reports a close to the settings callback
     * using this fragment's tag.
     */
    override fun onClick(v: View) {
        LogCatcher.dropBreadCrump("close-history-fragment")
        settings?.onCloseClick(this.tag)
    }

    /**
     * Hides the soft keyboard and sets immersive-sticky, fullscreen, hidden-navigation flags on
     * the activity window. Errors are only logged.
     */
    fun hideKeyboard() {
        // Binding gone (view destroyed) -> nothing to do
        _binding ?: return
        // The window token of the list is used because any view attached to the window identifies
        // it to InputMethodManager.
        val listView = binding.backgroundListView ?: return
        try {
            val imm =
                activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(listView.windowToken, 0)
            activity?.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * Each time the screen resumes on the personal list with a user logged in, it forces a
     * connectivity attempt and starts a reconcile and a full sync. The callbacks of both reload
     * the list.
     */
    override fun onResume() {
        super.onResume()
        EventLogger.logView(activity, this.javaClass.simpleName)
        Timber.i("onResume()")

        // Guard against the view already being gone
        if (_binding == null) return

        binding.modeSwitcher.postDelayed({ hideKeyboard() }, 500)

        // The switcher side decides whether any sync work happens. The general list and an unset
        // side only log.
        if (binding.modeSwitcher.activeSide != null) {
            if (binding.modeSwitcher.activeSide == Switcher.SwitcherSide.SWITCHER_LEFT) {
                val username = ErgoApplication.getUserManager()?.getIfisUser()
                Timber.i("onResume() -- user is %s", username ?: "undefined")

                if (username != null) {
                    val userManager = ErgoApplication.getUserManager()

                    // Force a network attempt
                    FirebaseConnectivityManager.getInstance()
                        .ensureOnline("history-open")

                    // Reconcile local workouts with Firestore, then reload
                    userManager?.reconcileLocalWorkoutsWithFirestore(username) {
                        // Restarting with null args drops any widened "Load more" limit back to
                        // 30.
                        mLoaderManager?.restartLoader(activeLoaderID, null, this)
                    }

                    // Sync all workouts in background
                    userManager?.syncAllUserWorkoutsFromFirebase(username) {
                        // The full sync may finish after the fragment has left its host, hence the
                        // isAdded check before reloading.
                        if (isAdded) {
                            mLoaderManager?.restartLoader(activeLoaderID, null, this)
                        }
                    }
                }
            } else {
                Timber.i("onResume() -- switcher is in right position")
            }
        } else {
            Timber.i("onResume() -- no active side")
        }
    }


    /**
     * Builds the CursorLoader for the given ID. Each variant reads the same columns from a URI
     * limited to effectiveLimit rows at offset 0, newest first (begin DESC, then _id DESC as
     * tie-breaker).
     */
    override fun onCreateLoader(
        id: Int, args: Bundle?
    ): Loader<Cursor> {

        // honor incoming limit if provided
        val effectiveLimit = args?.getInt(KEY_LIMIT, 30) ?: 30
        // Recorded here so onLoadFinished can compare the returned row count with what was
        // requested.
        currentLoadLimit = effectiveLimit

        val uri = MyContentProvider.buildWorkoutListUri(effectiveLimit, 0) // offset always 0

        return when (id) {
            // General list: rows with empty or null w_staging only. Rows tagged with a user in
            // w_staging are left out.
            WORKOUT_LOADER -> {
                showLoadingLayout()
                CursorLoader(
                    requireActivity(), uri, WORKOUT_PROJECTION_STRING,
                    // only local (exclude cloud-exclusive)
                    "w_staging IS NULL OR w_staging = ''",
                    null,
                    "begin DESC, _id DESC"
                )
            }

            // Personal list: rows whose w_staging equals the logged-in user's identifier, bound as
            // a selection argument.
            USER_LOADER -> {
                // Get current user UID
                val username =
                    ErgoApplication.getUserManager()!!.getIfisUser()
                if (username != null) {
                    showLoadingLayout()
                    CursorLoader(
                        requireActivity(), uri, WORKOUT_PROJECTION_STRING,
                        // only rows for this athlete
                        "w_staging=?",
                        arrayOf(username),
                        "begin DESC, _id DESC"
                    )
                } else {
                    // Without a user, this loader has no selection and returns every row up to the
                    // limit. The spinner is stopped instead of started.
                    stopSpinning()
                    // No user: load without a selection
                    CursorLoader(
                        requireActivity(), uri, WORKOUT_PROJECTION_STRING,
                        null, null,
                        "begin DESC, _id DESC"
                    )
                }
            }

            else -> CursorLoader(
                requireActivity(), uri, WORKOUT_PROJECTION_STRING,
                null, null,
                "begin DESC, _id DESC"
            )
        }.apply {
            // Small throttle to collapse burst of changes into one load
            setUpdateThrottle(WORKOUT_LOADER_UPDATE_THROTTLE_MS)
        }
    }


    /**
     * Applies a finished query to the UI. It creates the adapter on the first load, swaps the
     * cursor later, then sets the empty view, spinner and footer from the row count, the sync
     * state and the remote flag.
     */
    override fun onLoadFinished(
        loader: Loader<Cursor>, data: Cursor?
    ) {
        // Guard: fragment may be gone before the loader posts results
        _binding ?: return

        val ctx = mContext
        // A null cursor or a detached context shows the empty view and stops the spinner without
        // touching the adapter.
        if (data == null || ctx == null) {
            Timber.e(
                "onLoadFinished HistoryFragment: invalid state \u2192 data=%s, context=%s", data, mContext
            )
            binding.emptyView.visibility = View.VISIBLE
            stopSpinning()
            return
        }

        try {
            // Observe cursor size and whether an adapter already exists
            val n = data.count
            // Distinguishes the first load (adapter created here) from reloads (cursor swapped and
            // scroll restored). The footer timing below also depends on it.
            val hadAdapter = (historyFragmentAdapter != null)

            // Build/update adapter
            if (!hadAdapter) {
                historyFragmentAdapter = HistoryFragmentAdapter(ctx, data).also {
                    binding.backgroundListView.adapter = it
                    it.setListener(this)
                }
            } else {
                historyFragmentAdapter!!.swapCursor(data)
                // Restore only happens on reloads, because a first load has nothing to restore.
                restoreScrollPositionIfNeeded()
            }

            // Decide UI status (loading vs empty vs content)
            val syncing =
                ErgoApplication.getUserManager()
                    ?.isFullSyncInProgress
                    ?: false

            // An empty list during a full sync shows the spinner instead of the empty message, so
            // the user does not see "no workouts" before the sync has delivered.
            if (n > 0) {
                binding.emptyView.visibility = View.GONE
            } else {
                if (syncing) {
                    binding.emptyView.visibility = View.INVISIBLE
                    binding.spinner.visibility = View.VISIBLE
                } else {
                    binding.emptyView.visibility = View.VISIBLE
                }
            }

            // Show "Load more" iff there still exist (local or remote) rows not yet requested.
            val userManager = ErgoApplication.getUserManager()
            val remoteHasMore = userManager?.hasMoreRemoteWorkouts() ?: false

            // We've reached the end of what we've asked for so far.
            val weFilledLimit = (n >= currentLoadLimit)

            // Example: limit 30 and 30 rows gives weFilledLimit and a visible button. 12 rows with
            // nothing remote hides it. 12 rows with more remote workouts shows it.
            val showLoadMore = (remoteHasMore && n > 0) || weFilledLimit

            // Apply "Load more" UI; on the very first load, run synchronously.
            val applyFooter = Runnable {
                // The runnable may run after the view is destroyed when posted, so it checks the
                // binding itself.
                _binding ?: return@Runnable
                if (showLoadMore) {
                    binding.progressLoadMore.visibility = View.GONE
                    binding.btnLoadMore.visibility = View.VISIBLE
                } else {
                    binding.progressLoadMore.visibility = View.GONE
                    binding.btnLoadMore.visibility = View.GONE
                }
            }

            // First load: run immediately, otherwise post to the list
            if (!hadAdapter) applyFooter.run() else binding.backgroundListView.post(applyFooter)

            // Stop spinner unless the list is empty while a full sync is running
            if (n != 0 || !syncing) stopSpinning()

            // Keep legacy adapter in sync if present
            cursorAdapter?.changeCursor(data)
        } catch (e: Exception) {
            // Exceptions from the adapter or views are only logged, and the UI is left as far as
            // it got.
            Timber.e(e)
        }
    }


    /**
     * Sets up the interval pager and its four-button bar (daily, weekly, monthly, yearly). Both
     * start at index 1, the weekly default of intervalData.
     */
    private fun initViewpager() {
        // Uses the fragment's parent FragmentManager, whereas the trend graph pager below uses
        // childFragmentManager.
        val adapter = ViewPagerAdapter(fragmentManager)

        binding.slowviewpagerH.setAdapter(adapter)

        binding.slowViewPagerButtonLayout.addButton(
            getString(R.string.daily_stats), R.drawable.ic_daily_icon
        )
        binding.slowViewPagerButtonLayout.addButton(
            getString(R.string.weekly_stats), R.drawable.ic_week_icon
        )
        binding.slowViewPagerButtonLayout.addButton(
            getString(R.string.monthly_stats), R.drawable.ic_monthly_icon
        )
        binding.slowViewPagerButtonLayout.addButton(
            getString(R.string.yearly_stats), R.drawable.ic_year_icon
        )

        // The margin is in pixels and applied between pages.
        binding.slowviewpagerH.setPageMargin(30)

        binding.slowviewpagerH.setCurrentItem(1)
        binding.slowViewPagerButtonLayout.setActiveButton(1)

        // A tapped button reloads the graph data for that interval and keeps the pager and the
        // active button in step with it.
        binding.slowViewPagerButtonLayout.setCallback { newPosition ->
            // Use shared loadDataForSelection helper
            loadDataForSelection(newPosition)
            binding.slowviewpagerH.setCurrentItem(newPosition)
            binding.slowViewPagerButtonLayout.setActiveButton(newPosition)
        }

        // Swiping the trend graph pager publishes the new page with the current interval to the
        // ViewModel.
        binding.slowviewpagerGraph.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                sendingDataToObserver(position)
            }
        })
    }

    /**
     * Maps a button index to a StatsInterval and shows or hides the graph toggle. It then jumps
     * the graph pager to page 5 and publishes (interval, 5).
     */
    private fun loadDataForSelection(pos: Int) {
        Timber.i("loadDataForSelection - position: %d", pos)

        // Update the active button for the given position
        binding.slowViewPagerButtonLayout.setActiveButton(pos)

        // Handle different logic based on position
        if (pos == 0) {
            hideandClearbarChart()
            Timber.i("Bar chart hidden and cleared for position 0.")
        } else {
            binding.showTrendGraph.visibility = View.VISIBLE
            Timber.i("Trend graph is visible for position %d", pos)
        }

        // Set the interval data based on position
        intervalData = when (pos) {
            0 -> DAILY
            1 -> WEEKLY
            2 -> MONTHLY
            3 -> YEARLY
            else -> null
        }
        Timber.i("Interval data set to: %s", intervalData)

        // Set the view pager item and send data to observer
        binding.slowviewpagerGraph.setCurrentItem(5, false)
        Timber.i("ViewPager set to current item: 5 with smooth scrolling disabled.")
        sendingDataToObserver(5)
    }

    /**
     * Publishes Pair(interval, page) to the shared ViewModel. Identical pairs are skipped, so
     * observers do not redraw for a repeated selection such as (WEEKLY, 5) twice.
     */
    private fun sendingDataToObserver(pos: Int) {
        Timber.i("sendingDataToObserver - current position: %d ; 5 indicates NOW", pos)

        // Create a Pair with the interval data and position
        val currentTrendGraphFragValues = Pair(intervalData, pos)

        // Update the ViewModel with the new data
        if (viewModel.trendGraphFragSelectedValues.value != currentTrendGraphFragValues) {
            Timber.i(
                "ViewModel data updated with new values: %s", currentTrendGraphFragValues
            )
            viewModel.trendGraphFragSelectedValues.value = currentTrendGraphFragValues
        } else {
            Timber.w("No update to ViewModel data.")
        }

        // Log the interval data as part of the update
        Timber.i("Second view pager called, interval is %s", intervalData)
    }

    /**
     * Uses childFragmentManager and this fragment's lifecycle, so the graph pages are owned by
     * this fragment. Page 5 is selected at start without animation.
     */
    private fun initViewpagerTrendGraph() {
        val adapter =
            TrendGraphPagerAdapter(childFragmentManager, lifecycle)
        binding.slowviewpagerGraph.adapter = adapter
        binding.slowviewpagerGraph.setCurrentItem(5, false)
    }

    /**
     * Hides both the swipeable chart and the button that toggles it.
     */
    private fun hideandClearbarChart() {
        binding.swipableGraphView.visibility = View.GONE
        binding.showTrendGraph.visibility = View.GONE
    }

    /**
     * Clears only cursorAdapter. historyFragmentAdapter is not touched here.
     */
    override fun onLoaderReset(loader: Loader<Cursor>) {
        cursorAdapter?.changeCursor(null)
    }

    /**
     * A detail fragment reports interaction by popping the parent FragmentManager's back stack.
     */
    override fun onFragmentInteraction(uri: Uri?) {
        Timber.d("Clicked onFragmentInteraction")
        fragmentManager?.popBackStack()
    }


    /**
     * After the base class handles the dismissal, each registered listener is told in registration
     * order.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        tellOnDismissListeners(dialog)
    }

    /**
     * Chooses the long-click action. With a workout ID and a logged-in user, the reassign/delete
     * chooser opens. Without a user (or without a user manager), an ID gives an info dialog asking
     * to log in, and no ID gives a local delete confirmation.
     */
    override fun onRecyclerViewLongClick(
        position: Long, workoutID: String?
    ) {
        val user = ErgoApplication.getUserManager()?.getIfisUser()

        // The user-manager check is repeated in this condition.
        if (!workoutID.isNullOrEmpty() && user != null && ErgoApplication.getUserManager() != null) {
            // Workout with an ID while a user is logged in: offer reassign/delete
            showFitWorkoutActions(position, user, workoutID)
        } else if (ErgoApplication.getUserManager() == null || user == null || binding.modeSwitcher.activeSide == Switcher.SwitcherSide.SWITCHER_RIGHT) {
            // Default: delete dialog
            if (workoutID != null && workoutID != "") {
                // The true flag turns the dialog into the info variant, whose OK only closes it.
                showDeleteDialog(
                    true, position, user, workoutID
                )
            } else {
                showDeleteDialog(
                    false, position, user, null
                )
            }
        }
    }

    /**
     * Shows a small chooser offering "This is not mine" and "Delete".
     */
    private fun showFitWorkoutActions(position: Long, uuid: String, workoutID: String) {
        // Builds a two-item chooser whose second label is painted red over its whole text. Returns
        // when detached.
        val ctx = mContext ?: return

        val deleteText = getString(R.string.delete_custom_workout)
        val deleteLabel: CharSequence = SpannableString(deleteText).apply {
            setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(ctx, android.R.color.holo_red_dark)
                ), 0, deleteText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        val options = arrayOf<CharSequence>(
            getString(R.string.this_is_not_mine),
            deleteLabel
        )

        AlertDialog.Builder(ctx, R.style.DialogTheme)
            .setTitle(getString(R.string.manage_workout_heading))
            .setItems(options) { di: DialogInterface, which: Int ->
                di.dismiss()
                // Index 0 is "This is not mine", which opens the user chooser. Index 1 opens the
                // delete confirmation with its cancel button.
                when (which) {
                    0 -> showReassignUserChooser(position, uuid, workoutID)
                    1 -> showDeleteDialog(false, position, uuid, workoutID)
                }
            }.show()
    }

    /**
     * Shows a user chooser for reassigning a workout.
     */
    private fun showReassignUserChooser(position: Long, currentUid: String, workoutID: String) {
        // Lists the quick-login users other than the current owner, plus a final "No one" entry.
        val ctx = mContext ?: return

        // Get remaining users (excluding the current one)
        val qls = QuickLoginService()
        val allUsers = qls.quickLoginUsers

        // Filtering by uuid keeps the chooser from offering the current owner. Example: users A,
        // B, C with B as owner gives [A, C, No one].
        val otherUsers = allUsers.filter { it.uuid != currentUid }

        // Build list: other users + "No one"
        val names = otherUsers.map { it.userName }.toMutableList()
        names.add(getString(R.string.reassign_no_one))

        AlertDialog.Builder(ctx, R.style.DialogTheme)
            .setTitle(R.string.reassign_choose_user)
            .setItems(names.toTypedArray()) { di: DialogInterface, which: Int ->
                di.dismiss()
                // An index equal to otherUsers.size is the "No one" entry, so target is null and
                // the workout is unassigned. In the example, index 2 reassigns to no one.
                val target = if (which < otherUsers.size) otherUsers[which] else null
                performReassign(
                    position, currentUid, target?.uuid, target?.userName, workoutID
                )
            }.show()
    }

    /**
     * Executes the reassignment via cloud, then updates locally.
     */
    private fun performReassign(
        position: Long, currentUid: String, targetUid: String?, targetName: String?, workoutID: String
    ) {
        // The cloud reassignment runs first. Only its success callback changes the local state; a
        // failure is only logged.
        val reassignService = WorkoutReassignmentService()

        reassignService.reassignWorkout(workoutID, currentUid, targetUid, object : GenericCallBack {
            override fun onSuccess() {
                Timber.i("Workout reassigned via cloud, updating locally: position=%d target=%s", position, targetUid)

                // The application context is used, as the screen may be closed before the cloud answers.
                val app = ErgoApplication.getInstance()
                // Names the new owner when one was chosen and has a non-blank name. Otherwise the
                // "unassigned" message is used.
                val toastMsg = if (targetUid != null && targetName != null && !targetName.isBlank()) app.getString(
                    R.string.reassign_workout_success_to, targetName
                ) else app.getString(R.string.reassign_workout_unassigned)

                AppToastHelper.showToast(
                    ToastMessage(
                        app.getString(R.string.reassign_workout_title),
                        toastMsg
                    )
                )

                // Delete the stale local FIT file
                deleteLocalFitFile(workoutID)

                // Built from the application context because this callback may outlive the
                // fragment. The helper is closed in finally whatever happens.
                val dbHelper = WorkoutSummaryHelper(app.applicationContext)
                try {
                    dbHelper.open()
                    // After the local row is removed, both accounts are re-fetched with the true
                    // flag. The list then reloads with the scroll position saved.
                    dbHelper.deleteWorkout(position) {
                        // Re-fetch workouts for the new user (workout added)
                        val userManager = ErgoApplication.getUserManager()
                        if (targetUid != null && userManager != null) {
                            userManager.fetchUserWorkoutsFromFirebase(targetUid, true)
                        }
                        // Also re-fetch for the old user, whose list changed after reassignment
                        userManager?.fetchUserWorkoutsFromFirebase(currentUid, true)

                        // Save scroll position and restart the loader so the reassigned
                        // workout disappears from this user's list.
                        saveScrollPosition()
                        // Null args reset the row limit to 30 for this reload.
                        mLoaderManager?.restartLoader(activeLoaderID, null, this@HistoryFragment)
                    }
                } catch (e: SQLException) {
                    // Both the android and java SQLException types are caught, because open and
                    // delete may raise either. Only the log differs from success; no toast tells
                    // the user.
                    Timber.e(e, "Failed to update local DB after cloud reassignment")
                } catch (e: java.sql.SQLException) {
                    Timber.e(e, "Failed to update local DB after cloud reassignment")
                } finally {
                    dbHelper.close()
                }
            }

            override fun onFailure(e: Exception) {
                Timber.e(e, "Workout reassignment failed for workoutID=%s", workoutID)
            }
        })
    }

    /**
     * Deletes a stale local .fit file belonging to the given workout.
     */
    @Suppress("KotlinConstantConditions", "SENSELESS_COMPARISON")
    internal fun deleteLocalFitFile(workoutID: String) {
        // Builds "<id>.fit" unless the ID already ends in .fit ("abc" becomes "abc.fit", "abc.fit"
        // stays). It deletes that file in the FIT directory if it exists.
        try {
            val fitDir = FITFileTools.getFitFilesDirectory(ErgoApplication.getInstance())
            val fileName = if (workoutID.endsWith(".fit")) workoutID else "$workoutID.fit"
            val fitFile = java.io.File(fitDir, fileName)
            if (fitFile.exists()) {
                if (fitFile.delete()) {
                    Timber.i("Deleted stale local FIT file: %s", fileName)
                }
            }
        } catch (e: Exception) {
            // Failures are logged as warnings and never reach the caller.
            Timber.w(e, "Could not delete local FIT file for %s", workoutID)
        }
    }

    /**
     * Saves the current scroll position of the RecyclerView so it can be restored
     * after a loader restart. This prevents the jarring "jump to top" on reassign/delete.
     */
    internal fun saveScrollPosition() {
        // Records the first visible row and its pixel offset so a loader restart can put the list
        // back. It returns early when the view or a LinearLayoutManager is missing.
        val activeBinding = _binding ?: return
        val rv = activeBinding.backgroundListView ?: return
        val lm = rv.layoutManager as? LinearLayoutManager ?: return
        // On an empty list this is -1 (no position), which restoreScrollPositionIfNeeded treats as
        // nothing to restore.
        savedScrollPosition = lm.findFirstVisibleItemPosition()
        val child = lm.findViewByPosition(savedScrollPosition)
        savedScrollOffset = child?.top ?: 0
    }

    /**
     * Restores the previously saved scroll position if pending.
     * Called from onLoadFinished after the adapter cursor is swapped.
     */
    private fun restoreScrollPositionIfNeeded() {
        // The saved values are read and reset before the listener is added, so a later reload does
        // not restore the same position again.
        if (savedScrollPosition < 0) return
        val activeBinding = _binding ?: return
        val rv = activeBinding.backgroundListView ?: return
        val pos = savedScrollPosition
        val offset = savedScrollOffset
        savedScrollPosition = -1
        savedScrollOffset = 0
        // Waits for the next layout of the list, when the swapped cursor's rows exist, and then
        // scrolls. The listener removes itself so it runs only once.
        rv.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
            ) {
                rv.removeOnLayoutChangeListener(this)
                val lm = rv.layoutManager as? LinearLayoutManager
                // Example: position 7 with offset -40 brings row 7 back with its top 40 px above
                // the list edge.
                lm?.scrollToPositionWithOffset(pos, offset)
            }
        })
    }

    /**
     * Asks the user if he really wants to delete a workout
     */
    private fun showDeleteDialog(
        showOnlyOkButton: Boolean, position: Long, uuid: String?, workoutID: String?
    ) {
        // Builds a custom dialog from R.layout.dialog_gen. Without a context the method returns
        // before anything is shown.
        val dialog: Dialog? =
            if (mContext != null) Dialog(mContext!!, R.style.DialogTheme) else null
        if (mContext == null) return
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setCancelable(false)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.setContentView(R.layout.dialog_gen)
        val btnCancel = dialog?.findViewById<TextView>(R.id.tv_cancel)
        val btnOkay = dialog?.findViewById<TextView>(R.id.tv_okay)
        val tvTitle = dialog?.findViewById<TextView>(R.id.dialog_heading)
        val tvText = dialog?.findViewById<TextView>(R.id.dialog_description)
        tvTitle?.text = getString(R.string.delete_custom_workout)
        tvText?.text = getString(R.string.really_delete_workout)

        // Info variant: the cancel button is hidden, and the texts ask the user to log in before
        // deleting.
        if (showOnlyOkButton) {
            btnCancel?.visibility = View.GONE
            tvTitle?.text = mContext!!.getString(R.string.info)
            tvText?.text = mContext!!.getString(R.string.login_to_delete)
        } else {
            btnCancel?.visibility = View.VISIBLE
        }

        btnOkay?.setOnClickListener {
            dialog?.dismiss()
            // In the info variant OK only closes the dialog. Otherwise a workout ID and an owner
            // lead to a cloud deletion, and anything else to a local-only deletion.
            if (showOnlyOkButton) {
                dialog?.dismiss()
            } else {
                if (workoutID != null && uuid != null) {
                    Timber.i("Deleting workout via callable: workoutId=%s", workoutID)

                    // The local row is removed only after the cloud confirms. A cloud failure
                    // leaves the row in place and is only logged.
                    WorkoutDeletionService().deleteWorkout(
                        workoutID, object : GenericCallBack {
                            override fun onSuccess() {
                                Timber.i("Workout deleted from cloud, removing from local DB: position=%d", position)
                                // The screen may be closed before the cloud answers, so the application context is used.
                                val dbHelper = WorkoutSummaryHelper(ErgoApplication.getInstance().applicationContext)
                                try {
                                    dbHelper.open()
                                    dbHelper.deleteWorkout(position) {
                                        // DB deletion complete - reload UI
                                        saveScrollPosition()
                                        mLoaderManager?.restartLoader(activeLoaderID, null, this@HistoryFragment)
                                    }
                                } catch (e: SQLException) {
                                    Timber.e(e, "Failed to delete workout from local DB after cloud deletion")
                                } catch (e: java.sql.SQLException) {
                                    Timber.e(e, "Failed to delete workout from local DB after cloud deletion")
                                } finally {
                                    dbHelper.close()
                                }
                            }

                            override fun onFailure(e: Exception) {
                                Timber.e(e, "Workout deletion failed for workoutId=%s", workoutID)
                            }
                        })
                } else {
                    // Just delete from the local DB
                    val dbHelper = WorkoutSummaryHelper(context)
                    try {
                        dbHelper.open()
                        dbHelper.deleteWorkout(position) {
                            saveScrollPosition()
                            mLoaderManager?.restartLoader(activeLoaderID, null, this@HistoryFragment)
                        }
                    } catch (e: SQLException) {
                        // Local failures are logged at verbose level only.
                        Timber.v(e)
                    } catch (e: java.sql.SQLException) {
                        Timber.v(e)
                    } finally {
                        dbHelper.close()
                    }
                }
            }
        }

        btnCancel?.setOnClickListener { dialog?.dismiss() }
        // isShowing is checked before show so the dialog is not shown twice.
        if (dialog != null && mContext != null && !dialog.isShowing) {
            dialog.show()
        }
    }

    /**
     * Opens the FIT-based detail view when the row names a FIT file that exists on disk. Otherwise
     * it opens the database-based detail view.
     */
    override fun onItemClick(localWorkoutID: Long, fitFileWorkoutName: String) {
        Timber.d("Opening details of #%d", localWorkoutID)

        // The settings callback opens the sub-fragment. Without it there is nowhere to show
        // details, so the click is dropped.
        if (settings == null) {
            Timber.w("Not opening workout details: settings callback is null (activity likely gone)")
            return
        }

        //Leave a bread crumb for error logging
        LogCatcher.dropBreadCrump("history-detail @$localWorkoutID")

        // Open the FIT detail view if the FIT file exists
        if (fitFileWorkoutName.isNotEmpty() && fileExists(fitFileWorkoutName)) {
            Timber.i("Valid FIT file found. Opening FIT detail fragment.")
            openFITDetailFragment(fitFileWorkoutName, localWorkoutID)
        } else {
            Timber.i("No valid FIT file found. Falling back to standard history detail fragment.")
            openHistoryDetailFragment(localWorkoutID)
        }
    }

    /**
     * Creates the detail fragment and passes it this fragment as interaction listener and the same
     * settings callback, so it can return here through onFragmentInteraction.
     */
    private fun openHistoryDetailFragment(localWorkoutID: Long) {
        val detailFragment = HistoryDetailFragment.newInstance(localWorkoutID)
        detailFragment.setInteractionListener(this)
        detailFragment.setSettingsCallback(settings)

        settings?.onOpenSubFragmentRequest(detailFragment)
    }

    private fun openFITDetailFragment(fitFileWorkoutName: String, localWorkoutID: Long) {
        // A short toast is shown first.
        Toast.makeText(mContext, R.string.fit_file_is_loading, Toast.LENGTH_SHORT).show()

        val fitDetailFragment = FitFileHistoryDetailFragment.newInstance(fitFileWorkoutName, localWorkoutID)
        fitDetailFragment.setInteractionListener(this)
        fitDetailFragment.setSettingsCallback(settings)

        settings?.onOpenSubFragmentRequest(fitDetailFragment)
    }

    /**
     * Forwards the dismissal to each registered listener. Nothing happens if none was registered.
     */
    private fun tellOnDismissListeners(d: DialogInterface) {
        mListeners?.forEach { listener ->
            listener.onDismiss(d) // Call onDismiss() on each listener
        }
    }

    /**
     * Registers a DismissListener
     *
     * @param mListener the listener to add
     */
    fun addOnDismissListener(mListener: OnDismissListener) {
        // Listeners are appended without duplicate checks, so a listener added twice is called
        // twice.
        if (mListeners == null) mListeners = ArrayList<OnDismissListener>()
        mListeners!!.add(mListener)
    }

    @Suppress("KotlinConstantConditions")
    override fun onDestroyView() {
        // Releases everything tied to the view: both loaders, the callback references, the graph
        // pager adapter, the list adapter and the shared update callback. Any exception is logged
        // so the rest of the teardown still runs.
        try {
            mLoaderManager?.let {
                it.destroyLoader(USER_LOADER)
                it.destroyLoader(WORKOUT_LOADER)
                mLoaderManager = null
            }

            settings = null
            cursorAdapter = null
            mContext = null

            // Detaching the adapter lets the pager drop its pages before the binding goes away.
            _binding?.slowviewpagerGraph?.adapter = null
            historyFragmentAdapter = null

            // Unregister workout update callback
            isUpdatedWorkoutFB = null
        } catch (e: Exception) {
            Timber.e(e, "failed to destroy view release")
        }

        // Clears the selected type, then the binding. Posted runnables and late callbacks see a
        // null binding and return.
        setTypeSelected("")
        _binding = null
        super.onDestroyView()
    }

    /**
     * Clears the shared update callback again in case onDestroyView did not run or it was
     * reassigned. Observers bound to this fragment's lifecycle are then removed.
     */
    override fun onDestroy() {
        super.onDestroy()
        isUpdatedWorkoutFB = null // Ensure this is cleared

        // viewModel is lateinit and set only in onCreateView, so it may be missing if the view was
        // never created.
        if (::viewModel.isInitialized) {
            viewModel.trendGraphFragSelectedValues.removeObservers(this)
        }
    }


    /**
     * Walks the directory tree and collects files ending in .fit, sorted by last modification with
     * the newest first. An unreadable or non-existent directory gives an empty list, because
     * listFiles returns null there.
     */
    private fun getFitFiles(directory: File): List<File> {
        val fitFiles = mutableListOf<File>()
        val files = directory.listFiles()

        files?.forEach { file ->
            if (file.isDirectory) {
                fitFiles.addAll(getFitFiles(file))
            } else if (file.name.endsWith(".fit")) {
                fitFiles.add(file)
            }
        }

        // Each level sorts its own result and the top level sorts the merged list, so the final
        // order is global across subdirectories.
        return fitFiles.sortedByDescending { it.lastModified() }  // Sort by newest first
    }


    fun doNothing() {
    }

    /**
     * Sets the interface that easily allows calling methods in settings
     */
    fun setSettingsCallback(settings: OldSettingsFragmentCallback?) {
        // Also passed to the detail fragments opened from here. onDestroyView clears it.
        this.settings = settings
    }

    /**
     * Interface for callbacks onDismiss
     */
    fun interface OnDismissListener {
        fun onDismiss(d: DialogInterface?)
    }

    companion object {
        // Loader magic
        private val WORKOUT_PROJECTION_STRING = arrayOf(
            "_id", //0
            "duration", //1
            "speed", //2
            "calories", //3
            "w_distance", //4
            "begin", //5
            "w_dbid", //6
            "workout_name", //7
            "w_uploaded", //8
            "w_staging", //9
            "fit_file_local_name", //10
            "reserved_2" //11
        )

        /**
         * Bundle key for the row limit passed through restartLoader into onCreateLoader.
         */
        private const val KEY_LIMIT = "limit"

        //Loader for the general workout list
        private const val WORKOUT_LOADER = 1
        //Loader for the personalised workout list
        private const val USER_LOADER = 2

        /**
         * Content changes within 600 ms produce a single reload, which keeps bursts of row updates
         * from re-querying each time.
         */
        private const val WORKOUT_LOADER_UPDATE_THROTTLE_MS = 600L
    }
}
