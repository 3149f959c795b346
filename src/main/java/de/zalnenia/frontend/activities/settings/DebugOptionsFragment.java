/*
 * Builds the debug settings screen as a stack of Banner rows, each wired to a click handler that
 * calls into ErgoApplication, the Bluetooth helpers, the dialog helpers or RemoteLoggingStorage.
 * The context saved in onAttach is shared by the handlers, and most of them return early while it
 * is null. The three logging checkboxes share one pattern: unchecking turns the stored flag off at
 * once, while checking only turns it on after a confirmation dialog reports true. Some rows are
 * added only on 12V tablets or when the display handle asks for the fix button. A private helper
 * reads a log file line by line and passes each line to LogCatcher at the level found in the text.
 */
package de.zalnenia.frontend.activities.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.logging.EventLogger;
import de.zalnenia.backend.logging.diag.DiagRingUploader;
import de.zalnenia.backend.logging.smartlogging.LoggingConfiguration;
import de.zalnenia.backend.persistence.RemoteLoggingStorage;
import de.zalnenia.backend.tools.LogCatcher;
import de.zalnenia.dialogutil.DialogExtensionsKt;
import de.zalnenia.frontend.ConfirmationRequiredClickListener;
import de.zalnenia.frontend.ConfirmationRequiredLongClickListener;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.custumviews.Banner;
import de.zalnenia.utils.BluetoothCacheUtilsKt;
import de.zalnenia.utils.ErrorLogStorage;
import de.zalnenia.utils.ExtensionsKt;
import de.zalnenia.utils.ResetMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

public class DebugOptionsFragment extends SettingsBannerHolderFragment {
    /**
     * Set in onAttach, which the fragment lifecycle runs before onViewCreated, so the direct
     * getString calls further down can use it; click handlers test it for null before use.
     */
    Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept so later handlers can build dialogs and toasts without calling getActivity again.
        mContext = context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Opens the support-arrow overlay through the hosting settings activity.
        final Banner supportArrowBanner = new Banner(getActivity(), getString(R.string.support_arrows_title), R.drawable.ic_sensor);
        supportArrowBanner.setDescText(getString(R.string.support_arrows_desc));
        supportArrowBanner.setOnClickListener(new ErgoOnClickListener("support-option-overlay") {
            @Override
            public void onClickEvent(final View v) {
                // The cast assumes the host is a MainSettingsActivity; a ClassCastException, or a
                // NullPointerException when detached, is caught and only logged at debug level.
                try {
                    ((MainSettingsActivity) getActivity()).showSupportArrowFragment();
                } catch (Exception e) {
                    Timber.d(Log.getStackTraceString(e));
                }
            }
        });
        addSettingBanner(supportArrowBanner);

        Banner btResetBanner = new Banner(getActivity(), getString(R.string.bluetooth_reset), R.drawable.pairing);
        btResetBanner.setDescText(getString(R.string.bluetooth_reset_desc));
        btResetBanner.setOnClickListener(new ErgoOnClickListener("bluetooth-connections-reset") {
            @Override
            public void onClickEvent(final View v) {
                // Does nothing while the fragment has no saved context.
                if (null == mContext) {
                    return;
                }
                // Works on the application's current foreground activity rather than this
                // fragment's host, and skips the reset when there is none.
                if (null != ErgoApplication.getCurrentActivity()) {
                    BluetoothCacheUtilsKt.resetBluetoothConnections(ErgoApplication.getCurrentActivity());
                }
                // The breadcrumb is recorded even when the reset was skipped for lack of a current
                // activity.
                LogCatcher.dropBreadCrump(LogCatcher.BreadCrump.CLICK, "bluetooth-connections-reset", "main-settings-activity", 0);
            }
        });
        // The listener is built on every device, but the row is only shown on 12V tablets.
        if (ErgoApplication.is12VTablet()) {
            addSettingBanner(btResetBanner);
        }

        Banner restartBtServiceBanner = new Banner(getActivity(), getString(R.string.reset_bluettoth_service), R.drawable.reset);
        restartBtServiceBanner.setDescText(getString(R.string.reset_bluetooth_service_description));
        restartBtServiceBanner.setOnClickListener(new ErgoOnClickListener("bluetooth-service-restart") {
            @Override
            public void onClickEvent(final View v) {
                if (null == mContext) {
                    return;
                }
                // Same guard as the reset row: the service restart needs a current activity.
                if (null != ErgoApplication.getCurrentActivity()) {
                    BluetoothCacheUtilsKt.restartBluetoothService(ErgoApplication.getCurrentActivity());
                }
                LogCatcher.dropBreadCrump(LogCatcher.BreadCrump.CLICK, "bluetooth-service-restart", "main-settings-activity", 0);
            }
        });

        // Shown under the same 12V tablet condition as the connection reset row.
        if (ErgoApplication.is12VTablet()) {
            addSettingBanner(restartBtServiceBanner);
        }

        Banner externalSettingsBt = new Banner(getActivity(), getString(R.string.external_settings_bluetooth), R.drawable.ic_bluetooth_banner);
        externalSettingsBt.setDescText(getString(R.string.bluetooth_description));
        externalSettingsBt.setOnClickListener(new ErgoOnClickListener("bluetooth") {
            @Override
            public void onClickEvent(final View v) {

                // Only ActivityNotFoundException is caught and logged here; any other exception
                // from clearing the cache is not handled by this block.
                try {
                    if (null != ErgoApplication.getCurrentActivity()) {
                        BluetoothCacheUtilsKt.clearBluetoothCache(ErgoApplication.getCurrentActivity());
                    }
                } catch (final ActivityNotFoundException e) {
                    Timber.e(e);
                }
                LogCatcher.dropBreadCrump(LogCatcher.BreadCrump.CLICK, "open-bluetooth-settings", "main-settings-activity", 0);
            }
        });
        addSettingBanner(externalSettingsBt);

        final Banner openSettings = new Banner(getActivity(), getString(R.string.device_setting), R.drawable.ic_offnen);
        openSettings.setDescText(getString(R.string.device_setting_description));
        openSettings.setOnClickListener(new ErgoOnClickListener("external settings") {
            @Override
            public void onClickEvent(final View v) {
                if (null != ErgoApplication.getCurrentActivity()) {
                    // Request code 0 is passed to the current activity, so any result is delivered
                    // there and not to this fragment.
                    ErgoApplication.getCurrentActivity().startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                }
            }
        });
        addSettingBanner(openSettings);

        final Banner showOverlay = new Banner(getActivity(), getString(R.string.show_debug_overlay), R.drawable.ic_suche);
        showOverlay.setDescText(getString(R.string.show_overlay_debug_description));
        showOverlay.setOnClickListener(new ErgoOnClickListener("overlay") {
            @Override
            public void onClickEvent(final View v) {
                // The persistent flag in ErgoApplication is the state being toggled; the banner's
                // notification badge is updated to match it each time.
                if (ErgoApplication.hasPersistentDebugOverlayEnabled()) {
                    ErgoApplication.disablePersistentDebugOverlay();
                    showOverlay.hideNotification();
                    Timber.d("debug overlay hidden");
                } else {
                    ErgoApplication.enablePersistentDebugOverlay();
                    showOverlay.showNotificationActive();
                    // openStartMenu is a nullable function held in ExtensionsKt, so it is invoked
                    // with true only when something has registered it.
                    if (null != ExtensionsKt.openStartMenu) {
                        ExtensionsKt.openStartMenu.invoke(true);
                    }
                    Timber.d("debug overlay activated");
                }
            }
        });
        addSettingBanner(showOverlay);

        final Banner crashReport = new Banner(getActivity(), getString(R.string.crash_reporting), true);
        crashReport.setCheckBoxColor(Banner.CheckBoxColor.RED);
        crashReport.setDescText(getString(R.string.crash_reporting_desc));
        // The checkbox is synced from storage each time the view is created, so it reflects
        // changes made elsewhere.
        if (RemoteLoggingStorage.isGeneralCrashReportingEnabled()) {
            crashReport.setChecked();
        } else {
            crashReport.setUnchecked();
        }
        crashReport.setOnClickListener(new ErgoOnClickListener("crash report") {
            @Override
            public void onClickEvent(final View v) {
                if (null == mContext) {
                    return;
                }
                // Turning off takes effect at once; turning on waits for the user to confirm in
                // the dialog.
                if (RemoteLoggingStorage.isGeneralCrashReportingEnabled()) {
                    RemoteLoggingStorage.setGeneralCrashReportingEnabled(false);
                    crashReport.setUnchecked();
                } else {
                    DialogExtensionsKt.enableLoggingOptionDialog(mContext, mContext.getString(R.string.general_crash_report_dialog_title), mContext.getString(R.string.general_crash_report_dialog_description), b -> {
                        // Only a true answer stores the flag and checks the box; a false answer
                        // leaves both unchanged.
                        if (b) {
                            RemoteLoggingStorage.setGeneralCrashReportingEnabled(true);
                            crashReport.setChecked();
                        }
                        // The dialog callback has to return a value, so null is returned once the
                        // answer has been handled.
                        return null;
                    });
                }
            }
        });
        addSettingBanner(crashReport);
        final Banner advanceLogging = new Banner(getActivity(), getString(R.string.product_improvement), true);
        advanceLogging.setCheckBoxColor(Banner.CheckBoxColor.RED);
        advanceLogging.setDescText(getString(R.string.product_improvement_desc));
        if (RemoteLoggingStorage.isAdvancedCrashlyticsLoggingEnabled()) {
            advanceLogging.setChecked();
        } else {
            advanceLogging.setUnchecked();
        }
        advanceLogging.setOnClickListener(new ErgoOnClickListener("advance logging") {
            @Override
            public void onClickEvent(final View v) {
                if (null == mContext) {
                    return;
                }
                // Unlike the other toggles, this one also pushes the analytics consent through
                // LoggingConfiguration, so the stored flag and the applied consent move together
                // in both directions.
                if (RemoteLoggingStorage.isAdvancedCrashlyticsLoggingEnabled()) {
                    RemoteLoggingStorage.setAdvancedCrashlyticsLoggingEnabled(false);
                    LoggingConfiguration.applyAnalyticsConsent(mContext, false);
                    advanceLogging.setUnchecked();
                } else {
                    DialogExtensionsKt.enableLoggingOptionDialog(mContext, mContext.getString(R.string.advance_logging_dialog_title), mContext.getString(R.string.advance_logging_dialog_description), b -> {
                        // On enable, consent is applied only after the user confirms, keeping the
                        // flag and the analytics consent in step.
                        if (b) {
                            RemoteLoggingStorage.setAdvancedCrashlyticsLoggingEnabled(true);
                            LoggingConfiguration.applyAnalyticsConsent(mContext, true);
                            advanceLogging.setChecked();
                        }
                        return null;
                    });
                }
            }
        });
        addSettingBanner(advanceLogging);

        final Banner realTimeLogging = new Banner(getActivity(), getString(R.string.real_time_logging), true);
        realTimeLogging.setCheckBoxColor(Banner.CheckBoxColor.RED);
        realTimeLogging.setDescText(getString(R.string.real_time_logging_desc));
        if (RemoteLoggingStorage.isRemoteLoggingEnabled()) {
            realTimeLogging.setChecked();
        } else {
            realTimeLogging.setUnchecked();
        }
        realTimeLogging.setOnClickListener(new ErgoOnClickListener("real time logging") {
            @Override
            public void onClickEvent(final View v) {
                if (null == mContext) {
                    return;
                }
                // Real-time logging uses the same off-at-once, on-after-confirm pattern with its
                // own dialog texts.
                if (RemoteLoggingStorage.isRemoteLoggingEnabled()) {
                    RemoteLoggingStorage.setRemoteLoggingEnabled(false);
                    realTimeLogging.setUnchecked();
                } else {
                    DialogExtensionsKt.enableLoggingOptionDialog(mContext, mContext.getString(R.string.real_time_logging_dialog_title), mContext.getString(R.string.real_time_logging_dialog_description), b -> {
                        if (b) {
                            RemoteLoggingStorage.setRemoteLoggingEnabled(true);
                            realTimeLogging.setChecked();
                        }
                        return null;
                    });
                }

            }
        });
        addSettingBanner(realTimeLogging);

        final Banner uploadErrorLog = new Banner(getActivity(), getString(R.string.send_ringbuffer_log), R.drawable.ic_offnen);
        uploadErrorLog.setDescText(getString(R.string.send_ringbuffer_log_desc));
        uploadErrorLog.setOnClickListener(new ErgoOnClickListener("send-ringbuffer-log") {
            @Override
            public void onClickEvent(final View view) {
                // The uploader takes three callbacks, run when the upload starts, when it succeeds
                // and when it fails; the success message is not shown, while the failure message
                // is logged and appended to the toast text.
                DiagRingUploader.upload(
                        () -> Toast.makeText(mContext,
                                getString(R.string.send_ringbuffer_uploading),
                                Toast.LENGTH_SHORT).show(),
                        msg -> Toast.makeText(mContext,
                                getString(R.string.send_ringbuffer_success),
                                Toast.LENGTH_LONG).show(),
                        msg -> {
                            Timber.e("DiagRing upload failed: %s", msg);
                            Toast.makeText(mContext,
                                    getString(R.string.send_ringbuffer_failed) + msg,
                                    Toast.LENGTH_LONG).show();
                        });
            }
        });
        addSettingBanner(uploadErrorLog);

        // This row reads its strings through the saved context instead of the fragment's
        // getString.
        final Banner openErrorLogFrag = new Banner(getActivity(), mContext.getString(R.string.fault_memory), R.drawable.see_error_logs);
        openErrorLogFrag.setDescText(mContext.getString(R.string.fault_memory_description));
        openErrorLogFrag.setOnClickListener(new ErgoOnClickListener("error-storage-fragment") {
            @Override
            public void onClickEvent(final View view) {
                // showLogsErrorFrag is another nullable function from ExtensionsKt, invoked only
                // when set.
                if (null != ExtensionsKt.showLogsErrorFrag) {
                    ExtensionsKt.showLogsErrorFrag.invoke(true);
                }
            }
        });
        // A long press offers the operation dialog only when ErrorLogStorage holds at least one
        // entry.
        openErrorLogFrag.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (!ErrorLogStorage.getLogs().isEmpty())
                    ExtensionsKt.entertainmentOperationSelectionDialog(mContext);
                // Returning false leaves the long press unconsumed, so other long-click handling
                // on the view can still run.
                return false;
            }
        });
        addSettingBanner(openErrorLogFrag);

        final Banner fixTabletRestart = new Banner(getActivity(), mContext.getString(R.string.fix_tablet_restart), R.drawable.tablet_fix);
        fixTabletRestart.setDescText(mContext.getString(R.string.fix_tablet_restart_description));

        fixTabletRestart.setOnClickListener(new ErgoOnClickListener("fix-tablet-restart") {
            @Override
            public void onClickEvent(final View view) {
                DialogExtensionsKt.dialogTabletRestart(mContext, mContext.getString(R.string.dialog_fix_tablet_description));
            }
        });

        // Every link in the chain is null-checked before shouldShowFixButton is asked, so the row
        // is skipped if the application instance or its display handle is not available.
        if (ErgoApplication.getInstance() != null && ErgoApplication.getInstance().getDisplayHandle() != null && ErgoApplication.getInstance().getDisplayHandle().shouldShowFixButton()) {
            addSettingBanner(fixTabletRestart);
        }

        final Banner resetInternal = new Banner(getActivity(), getString(R.string.reset_to_default), R.drawable.ic_bin);
        resetInternal.setDescText(getString(R.string.reset_to_default_description));
        // A short tap asks for confirmation and then runs the soft reset.
        resetInternal.setOnClickListener(new ConfirmationRequiredClickListener(mContext, R.string.soft_reset_dialog_title, R.string.soft_reset_dialog_message) {
            @Override
            public void onClickConfirmed(View v) {
                ErgoApplication.runReset(ResetMode.SOFT_RESET);
            }
        });
        // A long press uses a separate confirmation listener with hard-reset texts and then runs
        // the hard reset.
        resetInternal.setOnLongClickListener(new ConfirmationRequiredLongClickListener(mContext, R.string.hard_reset_dialog_title, R.string.hard_reset_dialog_message) {
            @Override
            public void onClickEvent(View view) {
                ErgoApplication.runReset(ResetMode.HARD_RESET);
            }
        });
        addSettingBanner(resetInternal);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the current screen to EventLogger on every resume, under the name given here.
        EventLogger.setCurrentScreen(getActivity(), "About", null);
    }

    /**
     * Reads the file line by line, prints each line to standard output with a 1-based counter, and
     * passes the text after its last tab to LogCatcher under the tag "report::" at the level named
     * in the line.
     */
    private void sendFileToCloud(File file) {
        System.out.println(">> showFileContent, file " + file);
        System.out.println("showFileContent, file.length() " + file.length());
        BufferedReader br = null;
        String line;
        try {
            br = new BufferedReader(new FileReader(file));
            int counter = 1;
            while ((line = br.readLine()) != null) {
                System.out.println("> " + counter
                    + " mLine[" + line + "]");
                counter++;
                //to know the last index of tab
                int tabIndex = line.lastIndexOf("\t");
                // The pattern is compiled again for every line read.
                Pattern p = Pattern.compile("(debug|info|warn|verbose|error)"); //$NON-NLS-1$
                Matcher m = p.matcher(line);
                // find returns the leftmost match anywhere in the line, not the first alternative
                // listed. For "info: error seen" the level is "info", because that word starts
                // earlier in the line.
                if (m.find()) {
                    String logLevel = m.group(); //$NON-NLS-1$//$NON-NLS-2$
                    String logMessage = ""; //$NON-NLS-1$
                    int index = tabIndex + 1;
                    // When there is no tab, the message text is not extracted, but the level call
                    // below still runs with the initial value.
                    if (tabIndex != -1) {
                        logMessage = line.substring(index);
                        System.out.println(logMessage);
                    }
                    // "verbose" can match the pattern but has no case, so such lines fall into
                    // default and are not forwarded.
                    switch (logLevel) {
                        case "debug" :
                            LogCatcher.d("report::", logMessage);
                            break;
                        case "info":
                            LogCatcher.i("report::", logMessage);
                            break;
                        case "warn":
                            LogCatcher.w("report::", logMessage);
                            break;
                        case "error":
                            LogCatcher.e("report::", logMessage);
                            break;
                        default:
                    }
                }
            }
        } catch (FileNotFoundException e) {
            Timber.e(e);
        } catch (IOException e) {
            Timber.e(e);
        } finally {
            // The reader is closed only if it was opened; a failure while closing is logged
            // instead of being thrown.
            try {
                if (null != br) {
                    br.close();
                }
            } catch (IOException e) {
                Timber.e(e);
            }
        }
        System.out.println("<< showFileContent, file " + file);
    }
}
