/*
 * Builds a vertical list of recovery actions. Each is a Banner whose click handler restarts the
 * app, reboots the device, opens a USB debugging dialog, wipes local data, runs a shell command
 * and then restarts, unpairs devices through BluetoothPairService, runs a confirmed hard reset
 * with a notice, or shows a seat sensor hint. All of it is wired in onViewCreated with the Context
 * captured in onAttach, and banners appear in the order addSettingBanner is called. The reboot and
 * USB banners depend on platform checks. A background handler created with the view delays the
 * confirmed hard reset; onDestroyView drains it and drops it.
 */
package de.zalnenia.frontend.activities.calibration.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.DataClearException;
import de.zalnenia.backend.hardware.bluetooth.BluetoothPairService;
import de.zalnenia.backend.logging.Crashlytics;
import de.zalnenia.backend.network.DefaultExecutorSupplier;
import de.zalnenia.backend.tools.LogCatcher;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.activities.settings.SettingsBannerHolderFragmentNotConnecting;
import de.zalnenia.frontend.custumviews.Banner;
import de.zalnenia.frontend.custumviews.NewHeader;
import de.zalnenia.frontend.custumviews.Notification;
import de.zalnenia.utils.AndroidFirmwareExtensionsKt;
import de.zalnenia.utils.ExtensionsKt;
import de.zalnenia.utils.ResetMode;

import timber.log.Timber;

public class NotConnectingOptionsFragment extends SettingsBannerHolderFragmentNotConnecting {

    private NewHeader header;
    /**
     * Set in onAttach and used as the Context for every banner, dialog and back-stack lookup. The
     * back button casts it to FragmentActivity, so the host must be one.
     */
    private Context mContext;
    /**
     * Background handler created in onViewCreated and set to null in onDestroyView. A null value
     * sends the delayed hard-reset path to its immediate branch instead.
     */
    private Handler mTaskHandler;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        header = view.findViewById(R.id.header1);
        header.setBtnLeft(getString(R.string.back));
        header.setBtnLeftImage(R.drawable.btn_left_image);
        header.getBtnLeft().setOnClickListener(new ErgoOnClickListener("close-header") {
            @Override
            public void onClickEvent(View v) {
                // Pops one entry synchronously when the back stack has any; with an empty stack
                // the click does nothing.
                FragmentManager fm = ((FragmentActivity) mContext).getSupportFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    fm.popBackStackImmediate();
                }
            }
        });


        Banner resetBanner = new Banner(mContext, getString(R.string.settings_restart), R.drawable.icon_restart);
        resetBanner.setDescText(getString(R.string.restart_software_description));
        resetBanner.setOnClickListener(new ErgoOnClickListener("display_reset") {

            @Override
            public void onClickEvent(View v) {
                Timber.i("Restarting the app using banner in not connecting option frag");
                ErgoApplication.restartApp("Not connecting option fragment");
            }
        });

        addSettingBanner(resetBanner);
        // A fresh handler is made on each view creation. Work still pending on it is removed in
        // onDestroyView, so a reset waiting here is cancelled when the view goes away.
        mTaskHandler = DefaultExecutorSupplier.getInstance().newBackgroundHandler("reset-handler");


        Banner rebootBanner = new Banner(mContext, getString(R.string.reboot), R.drawable.icon_restart);
        rebootBanner.setDescText(getString(R.string.reboot));
        rebootBanner.setOnClickListener(new ErgoOnClickListener("reboot_bubble") {
            @Override
            public void onClickEvent(View v) {
                if (ErgoApplication.getInstance() != null) {
                    ErgoApplication.getInstance().reboot();
                }
            }
        });

        // isGreaterThanAndroid5 is true from API 23 on, so the reboot action is offered only on
        // API 22 and below.
        if (!PermissionFragment.isGreaterThanAndroid5()) {
            addSettingBanner(rebootBanner);
        }



        Banner usbBanner = new Banner(mContext, mContext.getString(R.string.usb_debugging), R.drawable.ic_usb);
        usbBanner.setDescText(mContext.getString(R.string.usb_debugging_desc));
        usbBanner.setOnClickListener(new ErgoOnClickListener("usb-debugging") {
            @Override
            public void onClickEvent(View v) {
                ExtensionsKt.showUSBConnectionDialogFIx(mContext, true);
            }
        });

        // The USB debugging banner is added only when ErgoApplication.isCustomTablet() is true; no
        // other banner depends on this check.
        if (ErgoApplication.isCustomTablet()) {
            addSettingBanner(usbBanner);
        }


        Banner hardResetBanner = new Banner(mContext, getString(R.string.reset_display), R.drawable.icon_delete);
        hardResetBanner.setDescText(getString(R.string.reset_display_desc));
        hardResetBanner.setOnClickListener(new ErgoOnClickListener("display_reset") {

            @Override
            public void onClickEvent(View v) {
                Timber.w("Deleting local data........SOFT RESET!!!!");
                // Nothing is deleted until the positive button is pressed. That button logs a
                // DataClearException as a non-fatal report and runs ResetMode.HARD_RESET at once,
                // while the negative button only closes the dialog.
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.sure_question))
                        .setMessage(getString(R.string.soft_reset))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, (dialog, whichButton) -> {
                            Crashlytics.logException(new DataClearException());
                            ErgoApplication.runReset(ResetMode.HARD_RESET);
                        })
                        .setNegativeButton(android.R.string.no, (dialog, whichButton) -> {
                            //NO BUTTON
                        }).show();
            }
        });
        addSettingBanner(hardResetBanner);



        Banner extendedRestart= new Banner(mContext,getString(R.string.extended_restart_title),R.drawable.extended_restart);
        extendedRestart.setDescText(getString(R.string.extended_restart_desc));
        extendedRestart.setOnClickListener(new ErgoOnClickListener("extended-restart") {
            @Override
            public void onClickEvent(View v) {
                // The shell command runs first. The restart is posted 2000 ms later through a
                // Handler bound to the looper of the thread handling the click.
                AndroidFirmwareExtensionsKt.executeShellCommand();

                if(getActivity() != null){
                    Handler h = new Handler();
                    h.postDelayed(() -> {
                        // Checked again because the fragment may have been detached during the
                        // two-second wait; in that case the restart is skipped.
                        if(getActivity() != null) {
                            AndroidFirmwareExtensionsKt.restartApp(getActivity());
                        }
                    },2000L);
                }
            }
        });
        addSettingBanner(extendedRestart);

        Banner removeHrBanner = new Banner(mContext, getString(R.string.remove_hr), R.drawable.icon_atom);
        removeHrBanner.setDescText(getString(R.string.remove_hr_desc));
        removeHrBanner.setOnClickListener(new ErgoOnClickListener("delete_hr_devices") {

            @Override
            public void onClickEvent(View v) {
                BluetoothPairService.unpairAllHr(mContext);
            }
        });
        addSettingBanner(removeHrBanner);

        Banner hardResetBanner2 = new Banner(mContext, getString(R.string.change_brake), R.drawable.brake_change);
        hardResetBanner2.setDescText(getString(R.string.replace_brake_unit_desc));
        hardResetBanner2.setOnClickListener(new ErgoOnClickListener("reset_button") {
            @Override
            public void onClickEvent(View v) {
                // Uses the same confirm dialog as the data wipe. The positive path first shows a
                // reset notification for 6500 ms, then waits 2000 ms on the background handler
                // before running ResetMode.HARD_RESET, so the notice is already on screen when the
                // reset begins.
                String msg = getString(R.string.factory_settings);
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.sure_question))
                        .setMessage(msg)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, (dialog, whichButton) -> {
                            Crashlytics.logException(new DataClearException("Hard Reset"));
                            Context con = getActivity();
                            if (con != null) {
                                Notification.makeText(con, con.getString(R.string.notifcation_reset_title),
                                        con.getString(R.string.notification_reset_msg), 6500L);
                            }

                            // If onDestroyView has already nulled the handler, the reset cannot be
                            // scheduled and runs immediately. If the view is destroyed while the
                            // reset is still pending, removeCallbacksAndMessages drops it and no
                            // reset happens.
                            if (mTaskHandler != null) {
                                mTaskHandler.postDelayed(() -> ErgoApplication.runReset(ResetMode.HARD_RESET), 2000L);
                            } else {
                                Timber.w("mTaskHandler null when scheduling hard reset; running immediately");
                                ErgoApplication.runReset(ResetMode.HARD_RESET);

                            }
                        }).setNegativeButton(android.R.string.no, (dialog, whichButton) -> {
                    //NO BUTTON
                }).show();
            }
        });
        addSettingBanner(hardResetBanner2);

        Banner seatSensorHintBanner = new Banner(mContext, getString(R.string.seat_sensor_hint), R.drawable.ic_seat_sensor);
        seatSensorHintBanner.setDescText(getString(R.string.seat_sensor_not_connect_description));
        seatSensorHintBanner.setOnClickListener(new ErgoOnClickListener("seat_sensor_hint") {
            @Override
            public void onClickEvent(View v) {
                showSeatSensorHintDialog();
            }
        });
        addSettingBanner(seatSensorHintBanner);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogCatcher.dropBreadCrump(getClass().getSimpleName()+" onResume()");
    }

    @Override
    public void onDestroyView() {
        // A null token removes every pending callback and message, which cancels a delayed hard
        // reset before the handler reference is dropped.
        if(mTaskHandler != null){
            mTaskHandler.removeCallbacksAndMessages(null);
        }
        mTaskHandler = null;
        super.onDestroyView();
    }

    private void showSeatSensorHintDialog() {
        Timber.i("Showing seat sensor hint dialog!");
        // With no attached Context, no dialog is built; the call only logs and returns.
        if(mContext == null){
            return;
        }
        Dialog seatSensorHintDialog = new Dialog(mContext, R.style.DialogTheme);
        seatSensorHintDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back presses and outside touches leave it open. Only the okay and
        // cancel labels close it, and both simply dismiss.
        seatSensorHintDialog.setCancelable(false);
        // The transparent window background lets only the custom layout's own background show.
        seatSensorHintDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        seatSensorHintDialog.setContentView(R.layout.dialog_boot_machine_seat_sensor);

        TextView tvOkay = seatSensorHintDialog.findViewById(R.id.tv_okay);
        TextView tvHeading = seatSensorHintDialog.findViewById(R.id.dialog_heading);
        TextView tvDescription = seatSensorHintDialog.findViewById(R.id.dialog_description);
        TextView tvCancel = seatSensorHintDialog.findViewById(R.id.tv_cancel);

        tvHeading.setText(mContext.getString(R.string.seat_sensor_boot_title));
        tvDescription.setText(mContext.getString(R.string.seat_sensor_hint_description));

        tvOkay.setOnClickListener(v -> {
            seatSensorHintDialog.dismiss();
        });

        tvCancel.setOnClickListener(v -> {
            seatSensorHintDialog.dismiss();
        });

        if (!seatSensorHintDialog.isShowing()) {
            seatSensorHintDialog.show();
        }
    }
}
