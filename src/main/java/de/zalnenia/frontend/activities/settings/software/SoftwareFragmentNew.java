/*
 * A settings dialog fragment that lets the user check for, download and install software updates
 * through the SoftwareHandler singleton. A polling runnable on the UI handler reads the handler's
 * state, maps each change to a UI step through showStep, and stores that step in uiDisplayState.
 * onClick uses uiDisplayState to decide what a tap does: request a check, start a download, ask
 * for confirmation or install. When the state has not changed, the same loop updates the progress
 * banner. onResume starts the loop and schedules an automatic check, onPause removes every pending
 * callback, and restartUpdate returns everything to the starting step.
 */
package de.zalnenia.frontend.activities.settings.software;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.logging.Crashlytics;
import de.zalnenia.backend.logging.EventLogger;
import de.zalnenia.backend.network.DefaultExecutorSupplier;
import de.zalnenia.backend.persistence.DisplayStorage;
import de.zalnenia.backend.server.ServerConfigurationStorage;
import de.zalnenia.backend.server.SoftwareHandler;
import de.zalnenia.backend.server.SoftwareState;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.activities.ErgoDialogFragment;
import de.zalnenia.frontend.activities.UI_DISPLAY_STEP;
import de.zalnenia.frontend.custumviews.Banner;
import de.zalnenia.frontend.custumviews.MultiBannerTable;
import de.zalnenia.frontend.custumviews.MultiLineBubbleTable;
import de.zalnenia.frontend.custumviews.ProgressBanner;
import de.zalnenia.frontend.custumviews.SettingsNotification;
import de.zalnenia.frontend.custumviews.SingleChoiceBanner;
import de.zalnenia.utils.ScreenTimeoutPersistanceHelper;

import java.text.SimpleDateFormat;
import java.util.Locale;

import timber.log.Timber;

import static de.zalnenia.frontend.activities.UI_DISPLAY_STEP.ASK_REQUEST_UPDATE;
import static de.zalnenia.frontend.activities.UI_DISPLAY_STEP.DOWNLOAD_DONE;
import static de.zalnenia.frontend.activities.UI_DISPLAY_STEP.PROGRESS_DOWNLOAD_UPDATE;
import static de.zalnenia.frontend.activities.UI_DISPLAY_STEP.PROGRESS_REQUEST_UPDATE;
import static de.zalnenia.frontend.activities.UI_DISPLAY_STEP.SHOW_UPDATES;

/**
 * Two step fields run side by side: resolvedCurrentDisplay is the last step handed to showStep and
 * is only used to skip redundant redraws, while uiDisplayState is the step that onClick dispatches
 * on; most paths set both together.
 */
public class SoftwareFragmentNew extends ErgoDialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
  private View view;
  /**
   * Base delay in milliseconds between runs of mStateHandler; unchanged states may add a further
   * delay on top of it.
   */
  private static final long UI_UPDATE_INTERVAL = 500;
  private TextView tvLastUpdate;
  private SingleChoiceBanner<String> multipleChoiceBanner;
  private Handler mBackgroundHandler;
  private Context mContext;
  private MultiLineBubbleTable bubbleHolder;
  private Handler mUiHandler;
  /**
   * Created lazily on the first PROGRESS_REQUEST_UPDATE step and used only for the timeout that
   * calls restartUpdate; every other step that ends checking, and onPause, clears it.
   */
  private Handler removeUpdateBannerHandler;
  private View bubbleView;
  private Banner checkNowBanner;
  private Banner messageBanner;
  private RelativeLayout progressBarContainer;
  private Banner progressBarContainerButton;
  private Banner restartBanner;
  private ProgressBanner progressBar;
  /**
   * Null until the first poll, so that first run always counts as a change and draws the step
   * matching the handler's current state.
   */
  SoftwareState mCurrentState;
  private UI_DISPLAY_STEP resolvedCurrentDisplay;
  /**
   * Applied once in onCreateView, so setBackground must be called before the view is created.
   */
  private BitmapDrawable backgroundImage;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Kept for installUpdate, which does nothing while this is still null.
    mContext = context;
  }

  /**
   * Formats the handler's last check time as two-digit day, month and year plus hours and minutes,
   * or returns the "never requested" resource string as the fallback text.
   */
  public static String getLastUpdate(Context con) {
    SimpleDateFormat fd = new SimpleDateFormat("dd.MM.yy HH:mm", Locale.GERMANY);
    return SoftwareHandler.getInstance().getLastUpdateTimeFormatted(fd, con.getString(R.string.never_requested_update));
  }

  /**
   * Read once when the fragment instance is created and shown in the update-available message.
   */
  long myVersion = SoftwareHandler.getSoftwareVersionNumber();
  /**
   * Starts at ASK_REQUEST_UPDATE, so a tap before the first poll requests an update check.
   */
  private UI_DISPLAY_STEP uiDisplayState = UI_DISPLAY_STEP.ASK_REQUEST_UPDATE;

  @Override public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    view = inflater.inflate(R.layout.check_update_fragment, container, false);
    // The handler binds to the looper of the thread running onCreateView, the main thread, so all
    // runnables posted to it touch views safely.
    mUiHandler = new Handler();

    // The thread is registered with the executor supplier before it is started, and its looper
    // only exists once start has run.
    HandlerThread bgRunner = new HandlerThread("SoftwareFragment");
    DefaultExecutorSupplier.getInstance().registerHandlerThread(bgRunner);
    bgRunner.start();
    mBackgroundHandler = new Handler(bgRunner.getLooper());

    RelativeLayout dialogBackground  = view.findViewById(R.id.dialogBackground);
    // If setBackground was never called this passes null; any exception here is ignored and the
    // layout keeps its default background.
    try {
      dialogBackground.setBackground(backgroundImage);
    }catch (Exception e){

    }
    tvLastUpdate = view.findViewById(R.id.software_tvlast);
    // Placeholder filled with an empty argument until setLastUpdateText supplies the real time in
    // onResume.
    tvLastUpdate.setText(getString(R.string.text_last_update_desc, ""));
    bubbleView = view.findViewById(R.id.software_bubbles);

    // Banners are added in this order: message, progress, cancel, check-now, restart and channel
    // selector.
    MultiBannerTable holder = bubbleView.findViewById(R.id.multiBannerTable);
    checkNowBanner = new Banner(getActivity(), getString(R.string.bubble_label_check),R.drawable.icon_refresh_augletics);
    messageBanner = new Banner(getActivity(),"",R.drawable.icon_info_grey);
    holder.addBanner(messageBanner);

    // The check-now banner uses the fragment as its listener, so its taps reach the default branch
    // of onClick and act on uiDisplayState.
    checkNowBanner.setOnClickListener(this);
    ProgressBanner bn = new ProgressBanner(getActivity(),"",R.drawable.icon_download_smurf);
    holder.addBanner(bn);
    // The cancel button beside the progress bar runs the same restartUpdate as the reload banner.
    progressBarContainerButton = new Banner(getActivity(), getString(R.string.cancel), R.drawable.icon_cross_blue);
    holder.addBanner(progressBarContainerButton);
    holder.addBanner(checkNowBanner);
    restartBanner = new Banner(getActivity(), getString(R.string.reload), R.drawable.icon_restart_augletics);
    restartBanner.setOnClickListener(new ErgoOnClickListener("action-restart-software-update-click") {
      @Override
      public void onClickEvent(View v) {
        restartUpdate();
      }
    });
    holder.addBanner(restartBanner);
    // Hidden at first; only the SHOW_UPDATES and DOWNLOAD_DONE steps show it.
    restartBanner.setVisibility(View.GONE);

    setInitialMessage();

    // Must be assigned before updateProgressBarView below, which dereferences progressBar.
    this.progressBar = bn;

    progressBarContainerButton.setOnClickListener(new ErgoOnClickListener() {
      @Override
      public void onClickEvent(View v) {
        restartUpdate();
      }
    });
    // Hiding the progress row also makes the check-now banner visible.
    updateProgressBarView(View.GONE);
    // Taps on the root view also reach onClick; unless its id matches one of the explicit cases,
    // they run the current step's action.
    view.setOnClickListener(this);

      // A single default choice until attachChannelSelectorIfSuitable replaces the list with the
      // server's channels.
      String[] items = {"Standard"};
      multipleChoiceBanner = new SingleChoiceBanner<>(getActivity(), getString(R.string.software_select_channel), R.drawable.icon_update_channel_augletics, items);
      multipleChoiceBanner.setBaseColor(SingleChoiceBanner.BaseColor.AUGLETICS);
      holder.addBanner(multipleChoiceBanner);
    return view;
  }

  /**
   * Cancels any running download and resets the handler before redrawing, so the next poll sees
   * the reset state instead of the old one.
   */
  private void restartUpdate() {
    ErgoApplication.getSoftwareHandler().cancelDownloadTask();
    ErgoApplication.getSoftwareHandler().reset();
    setInitialMessage();
    // Read before showStep, because showStep overwrites resolvedCurrentDisplay immediately.
    boolean isInUpdatesScreen = resolvedCurrentDisplay == SHOW_UPDATES;
    showStep(ASK_REQUEST_UPDATE);
    uiDisplayState = ASK_REQUEST_UPDATE;
    if (isInUpdatesScreen) {
      // After 300 ms the click goes through onClick, which acts on whatever uiDisplayState holds
      // at that moment. restartUpdate sets uiDisplayState to ASK_REQUEST_UPDATE beforehand.
      mUiHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          checkNowBanner.callOnClick();
        }
      }, 300);
    }
  }

  /**
   * Restores the message banner to its starting title and a description that includes the
   * installed version name.
   */
  private void setInitialMessage() {
    StringBuilder currentVersion = new StringBuilder(SoftwareHandler.getSoftwareVersionName());
    setText(messageBanner,
      getString(R.string.check_update_dialog_message_title),
      getString(R.string.check_update_dialog_message_desc, currentVersion.toString()));
  }

  /**
   * Does nothing before onCreateView has created the banner.
   */
  private void showRestartOption(final boolean show) {

    if (restartBanner == null) return;
    if (show) {
      restartBanner.setTag(R.drawable.icon_restart_augletics, "restart-button");
      restartBanner.setVisibility(View.VISIBLE);
    } else if (!show) {
      restartBanner.setVisibility(View.GONE);
    }
  }

  /**
   * The progress bar and its cancel button share one visibility, and the check-now banner takes
   * the opposite: VISIBLE hides it, while GONE or INVISIBLE shows it. Must run on the UI thread.
   */
  public void updateProgressBarView(int visibility) {
    progressBar.setVisibility(visibility);
    progressBarContainerButton.setVisibility(visibility);

    if (visibility == View.GONE || visibility == View.INVISIBLE) {
      checkNowBanner.setVisibility(View.VISIBLE);
    } else {
      checkNowBanner.setVisibility(View.GONE);
    }
  }

  /**
   * If the handler reports that the install could not be launched, the view falls back to the ask
   * step so the user can start again.
   */
  private void installUpdate() {
    Timber.tag("Update").i("Installing");
    if (mContext != null) {
      if (!SoftwareHandler.getInstance().installUpdate(mContext)) {
        Timber.e("Failed to launch update ! ");
        showStep(ASK_REQUEST_UPDATE);
        uiDisplayState = ASK_REQUEST_UPDATE;
      }
    }
  }

  /**
   * shouldShowDialog is true only after a switch from the Beta to the Standard channel; in that
   * case the install waits for the confirmation dialog.
   */
  private void installOrRequest() {
    Timber.i("Installing or requesting now!");
    if (shouldShowDialog) {
      showConfirmDownGradeDialog();
    } else {
      installUpdate();
    }
  }



  /**
   * Taps on dialogBackground are ignored, and closeBtn only logs. Every other view runs the action
   * of uiDisplayState; PROGRESS_REQUEST_UPDATE has no case, so a tap while checking does nothing.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.closeBtn:
      Timber.d("Close button clicked");
      Crashlytics.logException(new IllegalStateException("No settings callback attached!"));

      break;
    case R.id.dialogBackground:
      return;
    default:
      switch (uiDisplayState) {
      case PROGRESS_DOWNLOAD_UPDATE:
        try {
          // A 2500 ms notice telling the user to wait; any exception, for example with no attached
          // activity, is swallowed and no notice appears.
          SettingsNotification
              .makeText(getActivity().getApplicationContext(), getString(R.string.info), getString(R.string.update_wait), 2500l);
        } catch (Exception e) {
        }

        break;
      case DOWNLOAD_DONE:
        installOrRequest();
        break;
      case SHOW_UPDATES: {
        boolean isAvailable = SoftwareHandler.getInstance().isUpdateAvailable();
        boolean isDownloaded = SoftwareHandler.getInstance().isSoftwareAvailable();
        Timber.i("Found a possible update. State available = %b, Downloaded = %b", isAvailable, isDownloaded);
        // When the update is already downloaded nothing starts here; the poll then moves the view
        // to DOWNLOAD_DONE.
        if (isAvailable && !isDownloaded) {
          SoftwareHandler.getInstance().startDownload();
        }
      }
        break;
      case ASK_REQUEST_UPDATE:
        requestUpdateNow();
        break;
      }

      break;
    }
  }

  /**
   * Starts the asynchronous check first, then enters PROGRESS_REQUEST_UPDATE, which arms the 10
   * second timeout. The message shows both the installed and the local version names.
   */
  private void requestUpdateNow() {
    SoftwareHandler.getInstance().async.checkForUpdates();
    showStep(PROGRESS_REQUEST_UPDATE);
    uiDisplayState = PROGRESS_REQUEST_UPDATE;
    setText(messageBanner,
      getString(R.string.checking_for_updates_title),
      getString(R.string.checking_for_updates_desc, SoftwareHandler.getSoftwareVersionName(),
        SoftwareHandler.getInstance().getLocalVersionName()));
  }

  /**
   * Caches the last max set, starting at 100, so repeated setMaxProgress(100) calls skip setMax.
   */
  private int maxProgress = 100;

  /**
   * Skips the update when the value is unchanged and clamps to the bar's maximum: with a max of
   * 100, a value of 150 is set as 100.
   */
  private void setProgress(final int progress) {
    if (progressBar == null) return;

    if (progressBar.getProgress() == progress) return;

    final int toSet = Math.min(progressBar.getMax(), progress);
    progressBar.setProgress(toSet);
  }

  private void setMaxProgress(int max) {
    if (max == maxProgress) return;
    progressBar.setMax(max);
    maxProgress = max;
  }

  /**
   * Posts the change to the UI thread so it can be called from any thread; it is silently dropped
   * once the fragment has no activity.
   */
  private void setText(final TextView target, final String text) {

    Runnable sample = new Runnable() {
      @Override
      public void run() {
        target.setText(text);
      }
    };

    if (getActivity() == null) return;
    getActivity().runOnUiThread(sample);
  }

  /**
   * Forces the banner visible, clears its title and shows only the description text.
   */
  private void setText(final Banner target, final String text) {

    Runnable sample = new Runnable() {
      @Override
      public void run() {
        if (target == null) {
          return;
        }
        if (target.getVisibility() != View.VISIBLE) {
          target.setVisibility(View.VISIBLE);
        }
        target.setText("");
        target.setDescText(text);
      }
    };

    if (getActivity() == null) return;
    getActivity().runOnUiThread(sample);
  }

  /**
   * Also resets the title and description colours to light grey, which undoes any other colour set
   * on the banner.
   */
  private void setText(final Banner target, final String title, final String text) {

    Runnable sample = new Runnable() {
      @Override
      public void run() {
        if (target == null) {
          return;
        }
        if (target.getVisibility() != View.VISIBLE) {
          target.setVisibility(View.VISIBLE);
        }
        target.setHeaderColor(ContextCompat.getColor(target.getContext(), R.color.light_grey));
        target.setText(title);
        target.setDescriptionColor(ContextCompat.getColor(target.getContext(), R.color.light_grey));
        target.setDescText(text);
      }
    };

    if (getActivity() == null) return;
    getActivity().runOnUiThread(sample);
  }

  /**
   * Redraws only when the step differs from resolvedCurrentDisplay, which is updated at once on
   * the calling thread. Repeated calls with the same step do nothing, so each entry into
   * PROGRESS_REQUEST_UPDATE arms one timeout.
   */
  private void showStep(final UI_DISPLAY_STEP show) {
    Runnable sample = new Runnable() {
      @Override
      public void run() {
        Timber.i("Showing step %s", show.toString());
        try {
          switch (show) {

          case ASK_REQUEST_UPDATE:
            showRestartOption(false);
            // Only the ask and show-updates steps offer the channel selector; the progress and
            // done steps hide it.
            attachChannelSelectorIfSuitable(true);
            bubbleView.setVisibility(View.VISIBLE);
            updateProgressBarView(View.GONE);
            checkNowBanner.setText(getString(R.string.bubble_label_check));
            checkNowBanner.setImage(R.drawable.icon_refresh_augletics);

            // Cancels a pending check timeout, so a restart is not triggered after the check has
            // already ended.
            if (removeUpdateBannerHandler!=null) {
              removeUpdateBannerHandler.removeCallbacksAndMessages(null);
            }
            break;
          case PROGRESS_REQUEST_UPDATE:
            updateProgressBarView(View.VISIBLE);
            showRestartOption(false);
            attachChannelSelectorIfSuitable(false);

            // reset the view if the check does not finish in time
            if(removeUpdateBannerHandler==null) {
              removeUpdateBannerHandler = new Handler();
            }
            // The timeout calls restartUpdate, which shows the ask step, and that step removes any
            // further pending timeouts.
            removeUpdateBannerHandler.postDelayed(()->restartUpdate(),10000);

            break;
          case PROGRESS_DOWNLOAD_UPDATE:

            setText(messageBanner,
              getString(R.string.downloading_title, SoftwareHandler.getInstance().getNewVersionString(), SoftwareHandler.getInstance().getServerVersionName()),
              getString(R.string.downloading_desc));

            updateProgressBarView(View.VISIBLE);
            showRestartOption(false);
            attachChannelSelectorIfSuitable(false);

            break;
          case DOWNLOAD_DONE:
            // Shows the reload banner with the "restart whole" label and turns the check-now
            // banner into the install action.
            showRestartOption(true);
            restartBanner.setText(getString(R.string.software_restart_whole));
            attachChannelSelectorIfSuitable(false);
            bubbleView.setVisibility(View.VISIBLE);
            updateProgressBarView(View.GONE);
            checkNowBanner.setImage(R.drawable.icon_rocket_augletics);
            checkNowBanner.setText(getString(R.string.bubble_label_install));

            if (removeUpdateBannerHandler!=null) {
              removeUpdateBannerHandler.removeCallbacksAndMessages(null);
            }
            break;
          case SHOW_UPDATES:

            // The reload banner offers to begin anew here; restartUpdate checks for this step to
            // trigger a fresh check automatically.
            restartBanner.setText(getString(R.string.software_begin_anew));
            showRestartOption(true);
            bubbleView.setVisibility(View.VISIBLE);
            updateProgressBarView(View.GONE);
            checkNowBanner.setText(getString(R.string.bubble_label_download));
            attachChannelSelectorIfSuitable(true);
            checkNowBanner.setImage(R.drawable.icon_download_smurf);

            if (removeUpdateBannerHandler!=null) {
              removeUpdateBannerHandler.removeCallbacksAndMessages(null);
            }
            break;
          }

        } catch (Exception e) {
          Timber.i("failed to show next step %s", show.toString());

        }
      }
    };

    if (show != resolvedCurrentDisplay) getActivity().runOnUiThread(sample);
    resolvedCurrentDisplay = show;
  }

  /**
   * Runs on mUiHandler and reposts itself each time, so it loops until onPause removes it. A
   * changed state picks a step with sleep 0, so the next run comes after 500 ms. An unchanged
   * state updates progress instead. For example, DOWNLOAD_RUNNING at 42 percent sets the bar to 42
   * and runs again after 500 ms, while CHECKING_FOR_UPDATE adds 1000 and runs again after 1500 ms.
   */
  private final Runnable mStateHandler = new Runnable() {
    @Override public void run() {
      boolean hasChanged = false;

      if (mCurrentState != null) {
        final SoftwareState newState = SoftwareHandler.getInstance().getState();
        if (mCurrentState != newState) {
          hasChanged = true;
        }
        // The compared value is kept, so each change is handled once.
        mCurrentState = newState;
      } else {
        mCurrentState = SoftwareHandler.getInstance().getState();
        hasChanged = true;
      }

      // extra delay on top of UI_UPDATE_INTERVAL
      int sleep = 0;
      long val = 0;

      if (hasChanged) {
        Timber.i("Entering new state %s -> ui state switches from  %s", mCurrentState.name(), uiDisplayState.name());
        switch (mCurrentState) {
        // If an update is found, the view shows it with the server version. Otherwise the bar is
        // filled and either a network-error message or a no-update message is shown. Both paths
        // refresh the last-update text.
        case CHECK_FOR_UPDATE_COMPLETE:
          if (SoftwareHandler.getInstance().isUpdateAvailable()) {
            long serverVersion = SoftwareHandler.getInstance().getServerVersion();
            String serverNameVersion = SoftwareHandler.getInstance().getServerVersionName();
            String appVersion = SoftwareHandler.getInstance().getLocalVersionName();

            String msg2 = getActivity().getString(R.string.check_update_dialog_message2, myVersion, appVersion, serverVersion);
            setText(messageBanner, getString(R.string.update_available_title, serverVersion, serverNameVersion), msg2);

            showStep(SHOW_UPDATES);
            uiDisplayState = SHOW_UPDATES;
          } else {

            setProgress(100);

            if (SoftwareHandler.getInstance().hasErrors()) {
              setText(messageBanner, getActivity().getString(R.string.check_network_title),
                getActivity().getString(R.string.check_network_desc));
            } else {

              setText(messageBanner, getActivity().getString(R.string.update_not_available_title),
                getActivity().getString(R.string.update_not_available_desc, SoftwareHandler.getInstance().getLocalVersionName(),
                  SoftwareHandler.getSoftwareVersionName()));
            }

            showStep(ASK_REQUEST_UPDATE);
            uiDisplayState = ASK_REQUEST_UPDATE;
          }
          setLastUpdateText();

          break;
        // Verified and completed downloads are handled alike. An available update that is not yet
        // downloaded shows the download step, a downloaded package shows the install step whatever
        // the availability, and with neither the view falls back to the ask step.
        case DOWNLOAD_VERIFIED:
        case DOWNLOAD_COMPLETED:
          boolean isAvailable = SoftwareHandler.getInstance().isUpdateAvailable();
          boolean isDownloaded = SoftwareHandler.getInstance().isSoftwareAvailable();
          Timber.i("Found a possible update. State available = %b, Downloaded = %b", isAvailable, isDownloaded);

          if (isAvailable && !isDownloaded) {
            setText(messageBanner,
              getString(R.string.downloading_title, SoftwareHandler.getInstance().getNewVersionString(), SoftwareHandler.getInstance().getServerVersionName()),
              getString(R.string.downloading_desc));
            showStep(PROGRESS_DOWNLOAD_UPDATE);
            uiDisplayState = PROGRESS_DOWNLOAD_UPDATE;
          } else if (isAvailable && isDownloaded) {

            showStep(DOWNLOAD_DONE);
            uiDisplayState = DOWNLOAD_DONE;
            setText(messageBanner, getString(R.string.check_update_dialog_downloaded_title),
              getString(R.string.check_update_dialog_downloaded_desc, SoftwareHandler.getInstance().getNewVersionString()));

          } else if (!isAvailable && isDownloaded) {
            showStep(DOWNLOAD_DONE);
            uiDisplayState = DOWNLOAD_DONE;
            setText(messageBanner, getString(R.string.check_update_dialog_downloaded_title),
              getString(R.string.check_update_dialog_downloaded_desc, SoftwareHandler.getInstance().getNewVersionString()));
          } else if (!isAvailable) {
            Timber.i("Software is not available");
            showStep(ASK_REQUEST_UPDATE);
            uiDisplayState = ASK_REQUEST_UPDATE;
          }

          break;
        case CHECKING_FOR_UPDATE:
          showStep(PROGRESS_REQUEST_UPDATE);
          uiDisplayState = PROGRESS_REQUEST_UPDATE;
          break;
        case DOWNLOAD_RUNNING:
          showStep(PROGRESS_DOWNLOAD_UPDATE);
          uiDisplayState = PROGRESS_DOWNLOAD_UPDATE;
          break;
        case START_CHECK_FOR_UPDATE:
          showStep(PROGRESS_REQUEST_UPDATE);
          uiDisplayState = PROGRESS_REQUEST_UPDATE;
          break;
        case START_DOWNLOAD_UPDATE:
          showStep(PROGRESS_DOWNLOAD_UPDATE);
          uiDisplayState = PROGRESS_DOWNLOAD_UPDATE;
          break;
        case NONE:
          showStep(ASK_REQUEST_UPDATE);
          uiDisplayState = ASK_REQUEST_UPDATE;
          break;
        // Handled like a check with no update found, but with a fixed English message instead of a
        // resource string.
        case UPDATE_BACKOFF:
          setProgress(100);
          setText(messageBanner, getString(R.string.update_not_available_title), "Update backoff (DNS unstable)");
          showStep(ASK_REQUEST_UPDATE);
          uiDisplayState = ASK_REQUEST_UPDATE;
          setLastUpdateText();

          break;
        // Any other state leaves the step unchanged.
        default:

          break;
        }

        Timber.i("After state %s -> ui state to  %s", mCurrentState.name(), uiDisplayState.name());

      } else {

        // No state change: only progress is refreshed. States without a listed case leave val at
        // 0, so the bar is reset to 0 while checking.
        switch (mCurrentState) {
        case CHECKING_FOR_UPDATE:
        default:
          sleep = 1000;
          break;
        case DOWNLOAD_COMPLETED:
        case DOWNLOAD_RUNNING:
          val = SoftwareHandler.getInstance().getCurrentDownloadProgress().asPercentageInteger();
          break;
        case START_DOWNLOAD_UPDATE:
        case START_CHECK_FOR_UPDATE:
          // A fixed 10 percent signals that a check or download has started before real progress
          // is known.
          val = 10;
          break;
        case NONE:

          if (!SoftwareHandler.getInstance().isSoftwareAvailable() && SoftwareHandler.getInstance().hasErrors()) {
            mCurrentState = SoftwareState.NONE;
          }
          break;

        }

        // Enforces a maximum of 100, matching the percentage values fed in below.
        setMaxProgress(100);
        setProgress((int) val);
      }

      // onPause removes this repost through removeCallbacksAndMessages, so successive resumes do
      // not stack loops.
      mUiHandler.postDelayed(this, sleep + UI_UPDATE_INTERVAL);
    }
  };

  /**
   * Requests the server configuration, so the channel list can be current when a later step shows
   * the selector. The selector stays hidden until a step shows it.
   */
  @Override public void onResume() {
    super.onResume();
    EventLogger.setCurrentScreen(getActivity(), "Software", null);
    EventLogger.logView(getActivity(), getClass().getSimpleName());
    ServerConfigurationStorage.getInstance().requestConfiguration();
    // Posted before autoStart's delayed runnable on the same handler, so the first poll always
    // runs first.
    mUiHandler.post(mStateHandler);
    attachChannelSelectorIfSuitable(false);
    setLastUpdateText();
    autoStart();
  }

  /**
   * Decides in installOrRequest whether installing needs the downgrade confirmation; set by the
   * channel listener.
   */
  private boolean shouldShowDialog = false;
  /**
   * false always hides the selector. true shows it only when the server lists more than one
   * channel, refreshes the choices when the count differs, checks the current channel and installs
   * a new listener on each call.
   */
  private void attachChannelSelectorIfSuitable(boolean show) {
    if (!show) {
      Timber.i("Hiding channel selector");
      multipleChoiceBanner.setVisibility(View.GONE);
      return;
    }

    final ServerConfigurationStorage config = ServerConfigurationStorage.getInstance();

    if (config.getChannels().size() > 1) {
      multipleChoiceBanner.setVisibility(View.VISIBLE);

      if (multipleChoiceBanner.getChoices().length != config.getChannels().size()) {
        multipleChoiceBanner.replaceChoices(config.getChannels());
      }
      final String currentChannel = SoftwareHandler.getInstance().getSelectedChannel();
      multipleChoiceBanner.setChoiceChecked(currentChannel);

      multipleChoiceBanner.setOnCheckChangeListener(new SingleChoiceBanner.TypedOnCheckedChangedListener<String>() {
        @Override public boolean onCheckedChanged(String checked, int position) {
          // Picking the already selected channel, ignoring case, reports failure so nothing
          // restarts; otherwise the handler's setSelectedChannel result decides success.
          boolean eq = checked.equalsIgnoreCase(SoftwareHandler.getInstance().getSelectedChannel());
          if (eq) {
            Timber.w("Selection did not change.... returning false");
            return false;
          } else {
            // currentChannel was captured when the listener was attached, and both comparisons
            // here are case-sensitive.
            shouldShowDialog = (currentChannel.equals("Beta") && checked.equals("Standard"));
            return SoftwareHandler.getInstance().setSelectedChannel(checked);
          }
        }

        @Override public void onSelectionDidChange(boolean success, int position, String selected) {
          Timber.d("Changed to %s with index %d succes = %b", selected, position, success);
          // A successful switch resets the flow; if the view was on the show-updates step,
          // restartUpdate also starts a new check.
          if (success) restartUpdate();
        }
      });
    } else {
      multipleChoiceBanner.setVisibility(View.GONE);
      Timber.i("No other channels than Standard available. Ommiting....");
    }
  }

  /**
   * Besides restoring the screen-off timeout, clears all three handlers, which stops the poll
   * loop, the check timeout, a pending autoStart and a pending auto-click.
   */
  @Override public void onPause() {
    super.onPause();
    if (ErgoApplication.getInstance() != null) {
      try {
        // The stored timeout is in minutes (-1 stands for four hours) and is written in milliseconds, so 5 becomes 300000.
        int brightness = DisplayStorage.getDisplayTimeout();
        ScreenTimeoutPersistanceHelper.setScreenOffTimeout(ErgoApplication.getInstance(),String.valueOf( (brightness == -1 ? 240 : brightness) * 60000));
      } catch (Exception e) {
        Timber.e(e, "failed to alter brighntess settings. Permission not granted ?");
      }
    }
    if (mUiHandler != null){
      mUiHandler.removeCallbacksAndMessages(null);
    }
    if (removeUpdateBannerHandler!=null) {
      removeUpdateBannerHandler.removeCallbacksAndMessages(null);
    }
    if (mBackgroundHandler != null) mBackgroundHandler.removeCallbacksAndMessages(null);
  }

  /**
   * Does nothing before onCreateView has set tvLastUpdate.
   */
  private void setLastUpdateText() {
    if (tvLastUpdate != null) {
      setText(tvLastUpdate, getString(R.string.text_last_update_desc, getLastUpdate(getActivity())));
    }
  }

  @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

  }


  /**
   * Delayed so the poll posted earlier in onResume has already set mCurrentState and the step. A
   * check starts only from the ask step or the NONE state; for example, reopening after a finished
   * download keeps the install step and does not start a check.
   */
  public void autoStart() {
    Timber.e("Auto start is called");
    Runnable sample = new Runnable() {
      @Override
      public void run() {
        Timber.e("Auto start eval...... display : %s, state : %s, uiDisplayState :%s", resolvedCurrentDisplay, mCurrentState, uiDisplayState);
        try {
          if (resolvedCurrentDisplay == ASK_REQUEST_UPDATE || mCurrentState==SoftwareState.NONE ) {
            requestUpdateNow();
          } else {
            Timber.i("Not auto starting. We are in a different step");
            return;
          }
        } catch (Exception e) {
          Timber.e(e, "Failed to auto click !");
        }
      }
    };

    if (mUiHandler != null) {
      // shorter delay when the fragment is already visible
      if (isVisible()) {
        mUiHandler.postDelayed(sample,300);
      } else {
        mUiHandler.postDelayed(sample,1000);
      }
    } else {
      Timber.w("Handler is not ready");
    }
  }

  /**
   * The dialog cannot be dismissed by back or an outside tap, so only OK or Cancel closes it. OK
   * installs; Cancel leaves uiDisplayState at DOWNLOAD_DONE, so the next tap asks again.
   */
  private void showConfirmDownGradeDialog() {
    Timber.i("Requesting downgrade!");
    final Dialog dialog = new Dialog(getActivity(), R.style.DialogTheme);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setCancelable(false);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    dialog.setContentView(R.layout.dialog_gen);
    TextView ok = dialog.findViewById(R.id.tv_okay);
    TextView cancel = dialog.findViewById(R.id.tv_cancel);
    TextView tvHeading = dialog.findViewById(R.id.dialog_heading);
    TextView tvDesc = dialog.findViewById(R.id.dialog_description);
    tvHeading.setText(getString(R.string.update_warning_title));
    tvDesc.setText(getString(R.string.update_warning));

    ok.setOnClickListener(v -> {
      dialog.dismiss();
      installUpdate();
    });

    cancel.setOnClickListener(v -> {
      dialog.dismiss();
    });

    if (!dialog.isShowing()) dialog.show();
  }
  /**
   * Returns the view inflated in onCreateView, which is null until that has run.
   */
  @Override public View getView() {
    return view;
  }

  /**
   * Only stored; it takes effect only if called before onCreateView, which applies it once.
   */
  public void setBackground(BitmapDrawable backgroundImage) {
    this.backgroundImage = backgroundImage;
  }
}
