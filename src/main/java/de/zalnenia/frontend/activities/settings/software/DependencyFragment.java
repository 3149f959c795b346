/*
 * Shows a dialog that takes the user through checking for, downloading and installing a software
 * update, driven by the state of the shared DependencyHandler. A Runnable on the UI handler reads
 * the handler's SoftwareState over and over. Each change of state is mapped to a UI_DISPLAY_STEP
 * through showStep. While the state stays the same, the Runnable feeds the progress bar instead.
 * uiDisplayState records the current step so onClick knows whether a tap on the banner means
 * check, download, show a wait notice or install. onCreateView must run first because it creates
 * the views and handlers; onResume starts the polling loop and onPause clears both handler queues.
 */
package de.zalnenia.frontend.activities.settings.software;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.logging.EventLogger;
import de.zalnenia.backend.network.DefaultExecutorSupplier;
import de.zalnenia.backend.server.DependencyHandler;
import de.zalnenia.backend.server.SoftwareState;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.activities.ErgoDialogFragment;
import de.zalnenia.frontend.activities.UI_DISPLAY_STEP;
import de.zalnenia.frontend.activities.settings.OldSettingsFragmentCallback;
import de.zalnenia.frontend.custumviews.Banner;
import de.zalnenia.frontend.custumviews.MultiBannerTable;
import de.zalnenia.frontend.custumviews.SettingsNotification;

import timber.log.Timber;

/**
 * One onClick serves both the banner and the root view; a tap on a view whose id is
 * dialogBackground is ignored before the step is looked at.
 */
public class DependencyFragment extends ErgoDialogFragment implements View.OnClickListener {

    private static final String TAG = "Software";
    /**
     * Base delay in milliseconds between polls of mStateHandler; idle states add 1000 to it,
     * giving 1040 ms.
     */
    private static final long UI_UPDATE_INTERVAL = 40;
    private BitmapDrawable backgroundImage;
    private View view;

    private MultiBannerTable bubbleHolder;
    private Banner checkNowBubble;
    private View bubbleView;
    
    private ProgressBar progressBar;
    private RelativeLayout progressBarContainer;
    private Button progressBarContainerButton;

    private TextView tvLastUpdate;
    private TextView tvMessage;

    /**
     * Last SoftwareState seen by mStateHandler. It is null until the first poll, so that first
     * poll always counts as a change and the UI is brought in line with the handler at once.
     */
    SoftwareState mCurrentState;
    /**
     * Read once when the fragment is constructed and shown as the installed version in the update
     * message.
     */
    long myVersion = DependencyHandler.getsoftwareVersionNumber();

    boolean success = false;
    /**
     * Step that decides what a tap does in onClick; each state-driven showStep call is paired with
     * an assignment here.
     */
    private UI_DISPLAY_STEP uiDisplayState = UI_DISPLAY_STEP.ASK_REQUEST_UPDATE;
    /**
     * Last step passed to showStep, used to skip posting the same step again. It starts as null,
     * so the first showStep call always posts.
     */
    private UI_DISPLAY_STEP resolvedCurrentDisplay;
    /**
     * Cached maximum, so setMaxProgress only calls setMax when the value really changes. Starting
     * at 100 means the setMaxProgress(100) call made on every poll does nothing.
     */
    private int maxProgress = 100;
    private Handler mUiHandler;
    private Handler mBackgroundHandler;
    private OldSettingsFragmentCallback settings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.check_update_fragment, container, false);
        // A Handler built with no arguments binds to the looper of the calling thread, here the
        // thread running onCreateView, so mStateHandler runs on that thread.
        mUiHandler = new Handler();
        HandlerThread handlerThread = new HandlerThread("DependencyFragment");
        DefaultExecutorSupplier.getInstance().registerHandlerThread(handlerThread);
        // The thread is started before getLooper, which waits for a started thread's looper to be
        // ready.
        handlerThread.start();
        mBackgroundHandler = new Handler(handlerThread.getLooper());
        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.dialogBackground);
        // backgroundImage is only applied if setBackground ran before the view was created; a
        // failure here is ignored so the rest of the view is still built.
        try {
            parent.setBackground(backgroundImage);
        } catch (Exception e) {

        }

        tvLastUpdate = (TextView) view.findViewById(R.id.software_tvlast);
        tvLastUpdate.setVisibility(View.GONE);

        CheckBox mCheckAutomatically = (CheckBox) view.findViewById(R.id.cb_auto_update);
        mCheckAutomatically.setVisibility(View.GONE);

        bubbleView = view.findViewById(R.id.software_bubbles);
        bubbleHolder = (MultiBannerTable) bubbleView.findViewById(R.id.multiBannerTable);
        // One banner is reused for every step; showStep swaps its label and icon between check,
        // download and install.
        checkNowBubble = new Banner(getActivity(), getString(R.string.bubble_label_check), R.drawable.icon_refresh);
        bubbleHolder.addBanner(checkNowBubble);
        checkNowBubble.setOnClickListener(this);

        tvMessage = (TextView) view.findViewById(R.id.software_tvMessage);
        final StringBuilder str = new StringBuilder(DependencyHandler.getSoftwareVersionName());
        // The initial message carries the installed version name until a poll or a click replaces
        // it.
        setText(tvMessage, getString(R.string.check_update_dialog_message, str.toString()));

        progressBar = (ProgressBar) view.findViewById(R.id.software_progress);
        progressBarContainer = (RelativeLayout) view.findViewById(R.id.progress_container);
        progressBarContainerButton = (Button) view.findViewById(R.id.cancel_button);
        // The cancel button aborts the running check or download, removes corrupted files and
        // shows the ask step again. uiDisplayState is left unchanged here.
        progressBarContainerButton.setOnClickListener(new ErgoOnClickListener("progress-bar-container-btn") {
            @Override
            public void onClickEvent(View v) {
                ErgoApplication.getDependencyHandler().cancelCurrentAction();
                ErgoApplication.getDependencyHandler().deleteCorruptedFiles();
                showStep(UI_DISPLAY_STEP.ASK_REQUEST_UPDATE);
            }
        });
        // The progress widgets stay hidden until a check or a download starts.
        updateProgressBarView(View.GONE);

        view.setOnClickListener(this);

        return view;
    }

    /**
     * The bar, its container and the cancel button are toggled together, so the cancel button
     * shows only while progress is shown.
     */
    public void updateProgressBarView(int visibility) {
        progressBar.setVisibility(visibility);
        progressBarContainer.setVisibility(visibility);
        progressBarContainerButton.setVisibility(visibility);
    }

    /**
     * Asks the handler to launch the install. If it reports failure, both the view and
     * uiDisplayState return to the ask step, so the next tap starts a new check.
     */
    private void installUpdate() {
        final Timber.Tree tag = Timber.tag("Update");
        tag.d("Installing");
        if (!DependencyHandler.getInstance().installUpdate()) {
            Timber.e("Failed to launch update ! ");
            showStep(UI_DISPLAY_STEP.ASK_REQUEST_UPDATE);
            uiDisplayState = UI_DISPLAY_STEP.ASK_REQUEST_UPDATE;
        }

    }

    private void installOrRequest() {
        installUpdate();
    }


    @Override
    public void onClick(final View v) {
        // Dispatches on uiDisplayState rather than on the view. PROGRESS_REQUEST_UPDATE has no
        // case, so taps during a check do nothing.
        if (v.getId() != R.id.dialogBackground)
            switch (uiDisplayState) {
                case ASK_REQUEST_UPDATE: {
                    requestUpdateNow();
                }
                break;
                case SHOW_UPDATES: {
                    Timber.d("User clicked on download the update !");
                    boolean stateAvailable = DependencyHandler.getInstance().isUpdateAvailable();
                    boolean downloadAvailable = DependencyHandler.getInstance().isSoftwareAvailable();
                    Timber.i("Found a possible update. State available = %b, Downloaded = %b", stateAvailable, downloadAvailable);

                    // A download starts only when the server reports an update and nothing is
                    // downloaded yet, for example true and false. Other combinations do nothing on
                    // this tap. The view changes later, when mStateHandler sees
                    // START_DOWNLOAD_UPDATE or DOWNLOAD_RUNNING.
                    if (stateAvailable && !downloadAvailable) {
                        DependencyHandler.getInstance().startDownload();
                        break;
                    }

                }
                break;
                case PROGRESS_DOWNLOAD_UPDATE: {
                    try {
                        // Tells the user to wait, for 2500 ms, while a download is in progress.
                        SettingsNotification.makeText(getActivity(), getString(R.string.info), getString(R.string.update_wait), 2500L);
                    } catch (Exception e) {
                    }
                }
                break;
                case DOWNLOAD_DONE: {
                    installOrRequest();
                }
            }
    }


    /**
     * Starts a check, then moves to the progress step and sets uiDisplayState to match, so further
     * taps fall into no case until the state changes.
     */
    private void requestUpdateNow() {
        DependencyHandler.getInstance().checkForUpdateBlocking();
        showStep(UI_DISPLAY_STEP.PROGRESS_REQUEST_UPDATE);
        uiDisplayState = UI_DISPLAY_STEP.PROGRESS_REQUEST_UPDATE;
        setText(tvMessage, getString(R.string.checking_for_updates));
    }

    /**
     * Returns early when the bar does not exist yet or already shows the value. Values above the
     * bar's maximum are clamped: with a max of 100, a request of 130 sets 100.
     */
    private void setProgress(int progressPercent) {
        if (progressBar == null)
            return;
        if (progressBar.getProgress() == progressPercent)
            return;

        int max = Math.min(progressBar.getMax(), progressPercent);
        progressBar.setProgress(max);
    }

    private void setMaxProgress(int max) {
        if (max == maxProgress)
            return;
        progressBar.setMax(max);
        maxProgress = max;
    }

    /**
     * Posts the text change to the UI thread. If the fragment has no activity, the change is
     * dropped.
     */
    private void setText(final TextView tv, final String text) {
        final Runnable update = new Runnable() {
            @Override
            public void run() {
                tv.setText(text);
            }
        };
        if (getActivity() != null)
            getActivity().runOnUiThread(update);

    }

    /**
     * Builds the view changes for one step and posts them only when the step differs from the last
     * one shown. Repeated calls from polling therefore do not redo the layout.
     */
    private void showStep(final UI_DISPLAY_STEP show) {
        final Runnable update = new Runnable() {
            @Override
            public void run() {
                Timber.i("Showing step %s", show.toString());
                try {
                    switch (show) {
                        case ASK_REQUEST_UPDATE: {
                            bubbleView.setVisibility(View.VISIBLE);
                            updateProgressBarView(View.GONE);
                            checkNowBubble.setText(getString(R.string.bubble_label_check));
                            checkNowBubble.setImage(R.drawable.icon_refresh);
                            break;
                        }
                        case PROGRESS_REQUEST_UPDATE: {
                            bubbleView.setVisibility(View.GONE);
                            updateProgressBarView(View.VISIBLE);
                            break;
                        }
                        case SHOW_UPDATES: {
                            bubbleView.setVisibility(View.VISIBLE);
                            updateProgressBarView(View.GONE);
                            checkNowBubble.setText(getString(R.string.bubble_label_download));
                            checkNowBubble.setImage(R.drawable.icon_rocket);
                            break;
                        }
                        case PROGRESS_DOWNLOAD_UPDATE: {
                            // setText posts to the UI thread again, so the text change lands after
                            // this Runnable finishes.
                            setText(tvMessage, getString(R.string.downloading));
                            bubbleView.setVisibility(View.GONE);
                            updateProgressBarView(View.VISIBLE);
                            break;
                        }
                        case DOWNLOAD_DONE: {
                            bubbleView.setVisibility(View.VISIBLE);
                            updateProgressBarView(View.GONE);
                            // The download-done step reuses the refresh icon together with the
                            // install label.
                            checkNowBubble.setImage(R.drawable.icon_refresh);
                            checkNowBubble.setText(getString(R.string.bubble_label_install));
                            break;
                        }

                    }
                } catch (Exception e) {
                    // Any exception while switching views is logged and the step is left partly
                    // applied; resolvedCurrentDisplay is still updated.
                    Timber.i("failed to show next step %s", show.toString());
                }
            }
        };

        if (show != resolvedCurrentDisplay)
            getActivity().runOnUiThread(update);
        resolvedCurrentDisplay = show;
    }


    /**
     * Polling loop. It compares the handler's state with the last one seen. On a change it picks
     * the step and the message. With no change it updates the progress and picks the delay before
     * the next poll.
     */
    private final Runnable mStateHandler = new Runnable() {
        @Override
        public void run() {

            boolean stateChanged;

            if (mCurrentState != null) {

                final SoftwareState newstate = DependencyHandler.getInstance().getState();
                // Enum constants are compared by identity, so any difference from the stored state
                // counts as a change.
                stateChanged = ((mCurrentState == newstate) ? false : true);
                mCurrentState = newstate;

            } else {
                stateChanged = true;
                mCurrentState = DependencyHandler.getInstance().getState();
            }

            // Extra delay added to UI_UPDATE_INTERVAL; it stays 0 except in the default branch
            // below.
            long nextTry = 0;

            if (stateChanged) {
                Timber.i("Entering new state %s -> ui state switches from  %s", mCurrentState.name(), uiDisplayState.name());
                switch (mCurrentState) {

                    case CHECK_FOR_UPDATE_COMPLETE: {

                        if (DependencyHandler.getInstance().isUpdateAvailable()) {
                            long toVersion = DependencyHandler.getInstance().getServerVersion();
                            // Formats check_update_dialog_message2 with the local version, the
                            // server version as a string and the local version again.
                            // update_available is appended after a line separator.
                            final String msg = getActivity().getString(R.string.check_update_dialog_message2, myVersion, "" + toVersion, myVersion) + System.getProperty("line.separator")
                                    + getActivity().getText(R.string.update_available);
                            setText(tvMessage, msg);
                            showStep(UI_DISPLAY_STEP.SHOW_UPDATES);
                            uiDisplayState = UI_DISPLAY_STEP.SHOW_UPDATES;

                        } else {
                            // With no update, the bar is filled before going back to the ask step.
                            // The message tells a network error apart from being up to date.
                            setProgress(100);
                            if (DependencyHandler.getInstance().hasErrors())
                                setText(tvMessage, getActivity().getString(R.string.check_network));
                            else
                                setText(tvMessage, getActivity().getString(R.string.update_not_available));

                            showStep(UI_DISPLAY_STEP.ASK_REQUEST_UPDATE);
                            uiDisplayState = UI_DISPLAY_STEP.ASK_REQUEST_UPDATE;

                        }
                    }
                    break;
                    case NONE:

                        // In the idle state, a network error message is shown only when the
                        // handler reports errors; otherwise the current text stays.
                        if (DependencyHandler.getInstance().hasErrors())
                            setText(tvMessage, getActivity().getString(R.string.check_network));

                        showStep(UI_DISPLAY_STEP.ASK_REQUEST_UPDATE);
                        uiDisplayState = UI_DISPLAY_STEP.ASK_REQUEST_UPDATE;

                        break;
                    case START_CHECK_FOR_UPDATE:
                        showStep(UI_DISPLAY_STEP.PROGRESS_REQUEST_UPDATE);
                        uiDisplayState = UI_DISPLAY_STEP.PROGRESS_REQUEST_UPDATE;

                        break;
                    case CHECKING_FOR_UPDATE:
                        showStep(UI_DISPLAY_STEP.PROGRESS_REQUEST_UPDATE);
                        uiDisplayState = UI_DISPLAY_STEP.PROGRESS_REQUEST_UPDATE;

                        break;
                    case DOWNLOAD_RUNNING:

                        showStep(UI_DISPLAY_STEP.PROGRESS_DOWNLOAD_UPDATE);
                        uiDisplayState = UI_DISPLAY_STEP.PROGRESS_DOWNLOAD_UPDATE;

                        break;
                    case START_DOWNLOAD_UPDATE:

                        showStep(UI_DISPLAY_STEP.PROGRESS_DOWNLOAD_UPDATE);
                        uiDisplayState = UI_DISPLAY_STEP.PROGRESS_DOWNLOAD_UPDATE;

                        break;
                    // Both completion states share this logic, keyed on two flags. For example,
                    // update false and download true still leads to DOWNLOAD_DONE, so software
                    // already downloaded can be installed; both false returns to the ask step.
                    case DOWNLOAD_COMPLETED:
                    case DOWNLOAD_VERIFIED:

                        final boolean stateAvailable = DependencyHandler.getInstance().isUpdateAvailable();
                        final boolean downloadAvailable = DependencyHandler.getInstance().isSoftwareAvailable();
                        Timber.i("Found a possible update. State available = %b, Downloaded = %b", stateAvailable, downloadAvailable);
                        if (stateAvailable && !downloadAvailable) {
                            setText(tvMessage, getString(R.string.downloading));
                            showStep(UI_DISPLAY_STEP.PROGRESS_DOWNLOAD_UPDATE);
                            uiDisplayState = UI_DISPLAY_STEP.PROGRESS_DOWNLOAD_UPDATE;
                        } else if (stateAvailable && downloadAvailable) {
                            showStep(UI_DISPLAY_STEP.DOWNLOAD_DONE);
                            uiDisplayState = UI_DISPLAY_STEP.DOWNLOAD_DONE;
                            if (DependencyHandler.getInstance().hasErrors())
                                setText(tvMessage, getActivity().getString(R.string.check_network));
                            else
                                setText(tvMessage, getString(R.string.check_update_dialog_downloaded));

                        } else if (!stateAvailable && downloadAvailable) {
                            showStep(UI_DISPLAY_STEP.DOWNLOAD_DONE);
                            uiDisplayState = UI_DISPLAY_STEP.DOWNLOAD_DONE;
                            if (DependencyHandler.getInstance().hasErrors())
                                setText(tvMessage, getActivity().getString(R.string.check_network));
                            else
                                setText(tvMessage, getString(R.string.check_update_dialog_downloaded));

                        } else if (!stateAvailable) {
                            Timber.i("Software is not available");
                            showStep(UI_DISPLAY_STEP.ASK_REQUEST_UPDATE);
                            uiDisplayState = UI_DISPLAY_STEP.ASK_REQUEST_UPDATE;
                        }

                        break;
                }
                Timber.i("After state %s -> ui state to  %s", mCurrentState.name(), uiDisplayState.name());
            } else {
                // The state is unchanged. newProg stays 0 for CHECK_FOR_UPDATE_COMPLETE and the
                // default branch, so the bar falls back to 0 there.
                long newProg = 0;
                switch (mCurrentState) {
                    case CHECK_FOR_UPDATE_COMPLETE:
                        boolean downloadAvailable = DependencyHandler.getInstance().isSoftwareAvailable();
                        // Sets the stored state to NONE when nothing is downloaded and errors
                        // exist. The next poll then sees the handler's CHECK_FOR_UPDATE_COMPLETE
                        // as a change and runs that branch again.
                        if (!downloadAvailable && DependencyHandler.getInstance().hasErrors())
                            mCurrentState = SoftwareState.NONE;
                        break;
                    case DOWNLOAD_RUNNING:
                    case CHECKING_FOR_UPDATE:
                        // Both running states read the same download progress source as a whole
                        // percentage.
                        newProg = DependencyHandler.getInstance().getCurrentDownloadProgress().asPercentageInteger();
                        break;
                    case START_DOWNLOAD_UPDATE:
                    case START_CHECK_FOR_UPDATE:
                        // A fixed 10 percent is shown while a check or download is only starting.
                        newProg = 10;
                        break;
                    default:
                        // All other states poll more slowly: 1000 + 40 = 1040 ms.
                        nextTry = 1000;

                }
                setMaxProgress(100);
                setProgress((int) newProg);

            }
            // The Runnable reschedules itself, so the loop runs until onPause removes it. The
            // delay is 40 ms while the state is changing or active.
            mUiHandler.postDelayed(this, nextTry + UI_UPDATE_INTERVAL);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        EventLogger.setCurrentScreen(getActivity(), "Dependencies", null);
        EventLogger.logView(getActivity(), getClass().getSimpleName());
        // Each resume starts the loop once; onPause removes every pending callback, so resume and
        // pause cycles do not stack loops.
        mUiHandler.post(mStateHandler);
        // When no dependencies are left to install, the handler is told that an install has
        // finished.
        if (!DependencyHandler.hasDependenciesToBeInstalled(getActivity().getApplicationContext()))
            DependencyHandler.getInstance().onResumeAfterInstall();


    }

    @Override
    public void onPause() {
        super.onPause();
        // The handlers are null if the view was never created. Passing null removes every pending
        // callback and message.
        if (mUiHandler != null)
            mUiHandler.removeCallbacksAndMessages(null);
        if (mBackgroundHandler != null)
            mBackgroundHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public View getView() {
        // Returns the root stored in onCreateView; it is null before that has run.
        return view;
    }

    public void setSettings(OldSettingsFragmentCallback settings) {
    }

    /**
     * Stores the image that onCreateView applies, so it must be set before the view is created.
     */
    public void setBackground(BitmapDrawable background) {
        backgroundImage = background;
    }


}
