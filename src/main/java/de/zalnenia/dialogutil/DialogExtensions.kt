/*
 * Builds and shows modal dialogs for login, permission, production mode, entertainment choice,
 * beta signup and test settings, each created on demand from a caller-supplied Context. Most
 * functions follow the same steps: inflate a view binding, create a themed Dialog without a title,
 * make it non-cancelable, clear the window background, set the content and wire the buttons. The
 * user's answer goes back through a Kotlin callback, or is applied directly to application
 * singletons such as AutoLoginManager and the storage objects. The production-mode flow chains
 * three dialogs: productionModeDialog opens confirmationProductionMode, which ends in
 * notificationDialog. Most builders wrap their setup in try/catch and only log failures with
 * Timber, so a caller never learns whether a dialog appeared.
 */
package de.zalnenia.dialogutil

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.toDrawable
import androidx.fragment.app.FragmentActivity

import de.zalnenia.ErgoApplication
import de.zalnenia.R
import de.zalnenia.backend.logging.database.WorkoutSummaryHelper
import de.zalnenia.backend.network.ObjectSuccessListener
import de.zalnenia.backend.network.requests.selfpromotion.PromotionResponseDTO
import de.zalnenia.backend.persistence.ApplicationLevelStorage
import de.zalnenia.backend.persistence.EntertainmentStorage
import de.zalnenia.backend.persistence.LanguageStorage
import de.zalnenia.backend.usermanagement.AutoLoginManager
import de.zalnenia.databinding.DialogGenBinding
import de.zalnenia.databinding.DialogGenExplainingVideoBinding
import de.zalnenia.databinding.DialogInstallUpdaterBinding
import de.zalnenia.databinding.DialogProductionModeBinding
import de.zalnenia.databinding.DialogRestartTabletChangeSytemLanguageBinding
import de.zalnenia.databinding.DialogSelectStartRowingEntertainmentAppBinding
import de.zalnenia.databinding.DialogSelectTrainingOptionBinding
import de.zalnenia.databinding.DialogVideoUsageAppsBinding
import de.zalnenia.databinding.TestKinomapFeatureLayoutBinding
import de.zalnenia.frontend.activities.videoGallery.isArdMediathekAvailable
import de.zalnenia.frontend.activities.videoGallery.isPackageInstalled
import de.zalnenia.frontend.activities.videoGallery.isZdfMediathekAvailable
import de.zalnenia.frontend.activities.videoGallery.launchApp
import de.zalnenia.interfaces.GenericCallBack
import de.zalnenia.kinomap.AugleticsRequests
import de.zalnenia.utils.clearEntertainmentAppCacheData

import timber.log.Timber

/**
 * Asks whether to add the given user to quick login. OK registers userId together with the
 * device's ergo ID in AutoLoginManager, and Cancel only closes. Only the Cancel label is replaced,
 * so the OK label keeps whatever text the layout defines.
 */
internal fun autoLoginDialog(context: Context, userId: String) {
    try {
        val binding = DialogGenBinding.inflate(LayoutInflater.from(context))
        val dialog = Dialog(context, R.style.DialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A non-cancelable dialog ignores the back key and touches outside it, so the two buttons
        // are the only way to close it.
        dialog.setCancelable(false)
        // A transparent window background leaves the inflated layout to supply everything that is
        // visible, with no default window frame around it.
        dialog.window?.setBackgroundDrawable(Color.TRANSPARENT.toDrawable())
        dialog.setContentView(binding.root)

        binding.apply {
            dialogHeading.text = context.getString(R.string.info)
            dialogDescription.text = context.getString(R.string.quick_login_add_desc)
            tvCancel.text = context.getString(R.string.no)

            // Click listeners run later, outside the surrounding try, so an exception thrown
            // inside one is not caught by the catch below.
            tvOkay.setOnClickListener {
                AutoLoginManager.addAutoLogin(userId, ErgoApplication.getErgoID())
                dialog.dismiss()
            }

            tvCancel.setOnClickListener { dialog.dismiss() }
        }

        if (!dialog.isShowing) dialog.show()
    } catch (e: Exception) {
        // An inflate or show failure, such as a context without a window token, is only logged. No
        // dialog appears and the caller is not told.
        Timber.e(e)
    }
}

/**
 * The callback receives isCancelled: OK reports false and Cancel reports true. On OK the dialog is
 * dismissed and the callback runs before the external package is launched, so the caller reacts
 * before that app opens.
 */
internal fun showErgoUpdaterPermissionDialog(context: Context, callback: (isCancelled: Boolean) -> Unit) {
    try {
        val binding = DialogGenBinding.inflate(LayoutInflater.from(context))
        val dialog = Dialog(context, R.style.DialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.window?.setBackgroundDrawable(Color.TRANSPARENT.toDrawable())
        dialog.setContentView(binding.root)

        binding.apply {
            dialogHeading.text = context.getString(R.string.ergo_updater_permission_title)
            dialogDescription.text = context.getString(R.string.ergo_updater_permission_description)
            tvCancel.text = context.getString(R.string.no)

            tvOkay.setOnClickListener {
                dialog.dismiss()
                callback.invoke(false)
                // launchApp is a Context extension that takes the package name as written here.
                context.launchApp("tools.augletics.ergoupdater")
            }

            tvCancel.setOnClickListener {
                callback.invoke(true)
                dialog.dismiss()
            }
        }

        if (!dialog.isShowing) dialog.show()
    } catch (e: Exception) {
        Timber.e(e)
    }
}

/**
 * Activity extension that uses the larger DialogThemeBig. OK opens the system Bluetooth settings
 * screen and then closes the dialog.
 */
internal fun Activity.bondingRequiredDialog() {
    try {
        val binding = DialogGenBinding.inflate(LayoutInflater.from(this))
        val dialog = Dialog(this, R.style.DialogThemeBig)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(binding.root)

        binding.apply {
            dialogHeading.text = getString(R.string.info)
            dialogDescription.text = getString(R.string.bonding_required_desc)
            tvCancel.text = getString(R.string.no)
            tvOkay.text = getString(R.string.open_system_settings)

            tvOkay.setOnClickListener {
                val intent = Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
                // startActivity is called on the Activity receiver, so the settings screen opens
                // on top of that activity's task.
                startActivity(intent)
                dialog.dismiss()
            }

            tvCancel.setOnClickListener { dialog.dismiss() }
        }

        if (!dialog.isShowing) dialog.show()
    } catch (e: Exception) {
        Timber.e(e)
    }
}

/**
 * The description comes from the caller; only the heading is taken from resources. OK calls
 * applyFix on the application's displayHandle before dismissing.
 */
internal fun dialogTabletRestart(context: Context, description: String) {
    try {
        val binding = DialogGenBinding.inflate(LayoutInflater.from(context))
        val dialog = Dialog(context, R.style.DialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(binding.root)

        binding.apply {
            dialogHeading.text = context.getString(R.string.information)
            dialogDescription.text = description

            tvOkay.setOnClickListener {
                // The safe calls skip the call without error when the application instance or its
                // displayHandle is null.
                ErgoApplication.getInstance()?.displayHandle?.applyFix()
                dialog.dismiss()
            }

            tvCancel.setOnClickListener { dialog.dismiss() }
        }

        if (!dialog.isShowing) dialog.show()
    } catch (e: Exception) {
        Timber.e(e)
    }
}

/**
 * Test panel in which each button sends exactly one request through the given AugleticsRequests
 * object. Nothing is reported back here; only Cancel closes the panel.
 */
internal fun broadCastKinoMapData(context: Context, augleticsRequests: AugleticsRequests) {
    try {
        val binding = TestKinomapFeatureLayoutBinding.inflate(LayoutInflater.from(context))
        val dialog = Dialog(context, R.style.DialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.window?.setBackgroundDrawable(Color.TRANSPARENT.toDrawable())
        dialog.setContentView(binding.root)

        binding.apply {
            serialVersion.setOnClickListener { augleticsRequests.getSerialVersion() }
            interfaceVersion.setOnClickListener { augleticsRequests.getInterfaceVersion() }
            // The literal arguments here and for enableStreamingRowerData are passed unchanged on
            // every tap.
            setResistance.setOnClickListener { augleticsRequests.setResistance(5) }
            trainingStatus.setOnClickListener { augleticsRequests.getTrainingStatus() }
            currentResistance.setOnClickListener { augleticsRequests.getCurrentResistance() }
            highResistance.setOnClickListener { augleticsRequests.hasHigherResistance() }
            lowResistance.setOnClickListener { augleticsRequests.hasLowerResistance() }
            streamTrainingStatus.setOnClickListener { augleticsRequests.enableStreamingTrainingStatus() }
            disableStreamTrainingStatus.setOnClickListener { augleticsRequests.disableStreamingTrainingStatus() }
            enableStreamRower.setOnClickListener { augleticsRequests.enableStreamingRowerData(21) }
            disableStreamRower.setOnClickListener { augleticsRequests.disableStreamingRowerData() }
            increaseResistance.setOnClickListener { augleticsRequests.increaseResistance() }
            reduceResistance.setOnClickListener { augleticsRequests.decreaseResistance() }
            // Both start buttons hand the dialog's context to the request object, which uses it to
            // start its training screen.
            startEmbeddedKinomap.setOnClickListener { augleticsRequests.startEmbeddedTrainingKinomap(context) }
            startEmbeddedDebugKinomap.setOnClickListener { augleticsRequests.startEmbeddedDebugKinomap(context) }

            tvCancel.setOnClickListener { dialog.dismiss() }
        }

        if (!dialog.isShowing) dialog.show()
    } catch (e: Exception) {
        Timber.e(e)
    }
}

// Lets the user choose between shipping mode and factory mode; each choice is confirmed in a second dialog
internal fun productionModeDialog(context: Context, isClickOk: (isClicked: Boolean) -> Unit) {
    try {
        val binding = DialogProductionModeBinding.inflate(LayoutInflater.from(context))
        val dialog = Dialog(context, R.style.DialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.window?.setBackgroundDrawable(Color.TRANSPARENT.toDrawable())
        dialog.setContentView(binding.root)

        binding.apply {
            // Cancel reports false to the caller, and it is the only path in this dialog that
            // answers directly.
            clCancel.setOnClickListener {
                dialog.dismiss()
                isClickOk.invoke(false)
            }
            // factory = false selects shipping mode. The confirmation dialog is shown first and
            // this one is dismissed right after, so the final answer arrives later from the
            // confirmation's own buttons.
            clShippingMode.setOnClickListener {
                confirmationProductionMode(context, false) {
                    isClickOk.invoke(it)
                }
                dialog.dismiss()
            }
            // Same as the shipping branch with factory = true, which makes the confirmation wipe
            // user data on OK.
            clFactoryMode.setOnClickListener {
                confirmationProductionMode(context, true) {
                    isClickOk.invoke(it)
                }
                dialog.dismiss()
            }
        }

        if (!dialog.isShowing) dialog.show()
    } catch (e: Exception) {
        Timber.e(e)
    }
}

/**
 * Second-step confirmation. clicked(true) is sent only when ErgoApplication.isEightEleven() is
 * true, and Cancel always sends false. Example: factory mode on a device where isEightEleven() is
 * false wipes the data and shows the unplug notice, but never invokes clicked.
 */
internal fun confirmationProductionMode(context: Context, factory: Boolean, clicked: (isOkay: Boolean) -> Unit) {
    try {
        val binding = DialogGenBinding.inflate(LayoutInflater.from(context))
        val dialog = Dialog(context, R.style.DialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.window?.setBackgroundDrawable(Color.TRANSPARENT.toDrawable())
        dialog.setContentView(binding.root)

        binding.apply {
            dialogHeading.text = context.getString(R.string.info)
            dialogDescription.text = context.getString(R.string.sure_continue)

            tvOkay.setOnClickListener {
                if (factory) {
                    // The callback fires before the wipe below runs, so the caller sees true while
                    // the user data is still present.
                    if (ErgoApplication.isEightEleven()) {
                        clicked.invoke(true)
                    }

                    // A failure in any step skips the steps after it. The exception is logged, and
                    // control still reaches the unplug notice and the dismiss.
                    try {
                        // The uid is null when there is no user manager or no auth, and it is
                        // passed on unchanged.
                        val uid = ErgoApplication.getUserManager()?.getAuth()?.uid

                        // The removal result is only logged. The following steps do not wait for
                        // either callback method.
                        AutoLoginManager.removeAutoLogin(uid, ErgoApplication.getErgoID(), object : GenericCallBack {
                            override fun onSuccess() {
                                Timber.i("Callback: Auto-login removed successfully!")
                            }

                            override fun onFailure(e: Exception) {
                                Timber.e(e, "Callback: Failed to remove auto-login")
                            }
                        })

                        // Resets the stored privacy-policy acceptance to false as part of the
                        // factory wipe.
                        ApplicationLevelStorage.setPrivacyPolicyAccepted(false)

                        // Clear all stored logins and the current user login
                        AutoLoginManager.deleteAllAutoLogins()
                        ErgoApplication.resetCurrentUserLogin()

                        ErgoApplication.getUserManager()?.signOut()

                        clearEntertainmentAppCacheData()

                        // Delete/Clear the workout Summary History
                        val summaryDatabaseHelper = WorkoutSummaryHelper(context)
                        // A new helper is built on the same context just to empty the workout
                        // summary database.
                        summaryDatabaseHelper.clearDB()
                    } catch (e: Exception) {
                        Timber.e(e)
                    }
                } else {
                    if (ErgoApplication.isEightEleven()) {
                        clicked.invoke(true)
                    }
                }
                // Runs for both modes after OK, even when the wipe above failed part way.
                notificationDialog(context)
                dialog.dismiss()
            }

            tvCancel.setOnClickListener {
                dialog.dismiss()
                clicked.invoke(false)
            }
        }

        if (!dialog.isShowing) dialog.show()
    } catch (e: Exception) {
        Timber.e(e)
    }
}

/**
 * Shows only the unplug message: the heading and both buttons are GONE and the dialog is
 * non-cancelable, so nothing in this function closes it.
 */
internal fun notificationDialog(context: Context) {
    try {
        val binding = DialogGenBinding.inflate(LayoutInflater.from(context))
        val dialog = Dialog(context, R.style.DialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.window?.setBackgroundDrawable(Color.TRANSPARENT.toDrawable())
        dialog.setContentView(binding.root)

        binding.apply {
            dialogHeading.visibility = View.GONE
            dialogDescription.text = context.getString(R.string.unplug_device_now)
            tvOkay.visibility = View.GONE
            tvCancel.visibility = View.GONE
        }

        if (!dialog.isShowing) dialog.show()
    } catch (e: Exception) {
        Timber.e(e)
    }
}

/**
 * To ask the user for permission to display overlays on top of other apps
 */
fun screenOverlayPermissionDialog(context: Context, okClicked: (isClicked: Boolean) -> Unit) {
    // OK reports true and then closes. Cancel only closes, so the callback is never invoked with
    // false.
    try {
        val binding = DialogGenBinding.inflate(LayoutInflater.from(context))
        val dialog = Dialog(context, R.style.DialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.window?.setBackgroundDrawable(Color.TRANSPARENT.toDrawable())
        dialog.setContentView(binding.root)

        binding.apply {
            dialogHeading.text = context.getString(R.string.info)
            dialogDescription.text = context.getString(R.string.overlay_permission_description)
            tvOkay.setOnClickListener {
                okClicked.invoke(true)
                dialog.dismiss()
            }
            tvCancel.setOnClickListener { dialog.dismiss() }
        }

        if (!dialog.isShowing) dialog.show()
    } catch (e: Exception) {
        Timber.e(e)
    }
}

/**
 * Plain completion notice. Cancel is hidden and OK only closes the dialog.
 */
fun showComputationCompletedSucessfullyDialog(mContext: Context) {
    try {
        val binding = DialogGenBinding.inflate(LayoutInflater.from(mContext))
        val dialog = Dialog(mContext, R.style.DialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.window?.setBackgroundDrawable(Color.TRANSPARENT.toDrawable())
        dialog.setContentView(binding.root)
        val tvOkay = binding.tvOkay
        val dialogHeading = binding.dialogHeading
        val dialogDescription = binding.dialogDescription
        val tvCancel = binding.tvCancel

        // Three statements share this line through semicolons: hide Cancel, set the heading, set
        // the description.
        tvCancel.visibility = View.GONE; dialogHeading.text =
            mContext.getString(R.string.info); dialogDescription.text =
            mContext.getString(R.string.stats_complete)

        tvOkay.setOnClickListener { dialog.dismiss() }
        if (!dialog.isShowing) {
            dialog.show()
        }
    } catch (e: Exception) {
        Timber.e(e)
    }
}

/**
 * shouldDelNode picks both the text pair shown and what OK does. When false, OK reveals the
 * caller's progress layout; when true, the user manager's getIfisUser result is checked against
 * null.
 */
internal fun askUserIfHeWantsToUpdateHisRecords(mContext: Context, progressLayoutWorkoutUpdate: ConstraintLayout, shouldDelNode: Boolean) {
    try {
        val binding = DialogGenBinding.inflate(LayoutInflater.from(mContext))
        val dialog = Dialog(mContext, R.style.DialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.window?.setBackgroundDrawable(Color.TRANSPARENT.toDrawable())
        dialog.setContentView(binding.root)
        val tvOkay = binding.tvOkay
        val dialogHeading = binding.dialogHeading
        val dialogDescription = binding.dialogDescription
        val tvCancel = binding.tvCancel

        if (shouldDelNode) {
            dialogHeading.text = mContext.getString(R.string.dialog_regen_stats_title)
            dialogDescription.text = mContext.getString(R.string.dialog_regen_stats_descr)
        } else {
            dialogHeading.text = mContext.getString(R.string.update_user_stats)
            dialogDescription.text = mContext.getString(R.string.description_stats_update)
        }
        // The dialog is dismissed first, so the follow-up work happens after it has closed.
        tvOkay.setOnClickListener {
            dialog.dismiss()
            val userManager = ErgoApplication.getUserManager()

            val isFIsUser = userManager!!.getIfisUser()
            if (shouldDelNode) {
                if (isFIsUser != null) {
                    Toast.makeText(mContext, "Function not found", Toast.LENGTH_SHORT).show()
                }
            } else {
                // This function only makes the caller's layout visible and never hides it again.
                progressLayoutWorkoutUpdate.visibility = View.VISIBLE
            }
        }
        tvCancel.setOnClickListener { dialog.dismiss() }
        if (!dialog.isShowing) {
            dialog.show()
        }
    } catch (e: Exception) {
        Timber.e(e)
    }
}

/**
 * A null context shows nothing. Only BadTokenException is caught here, so other exceptions reach
 * the caller.
 */
internal fun showGuidanceUpdateFirmware(context: Context?) {
    if (context != null) {
        try {
            val binding = DialogInstallUpdaterBinding.inflate(LayoutInflater.from(context))
            val dialog = Dialog(context, R.style.DialogTheme)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(false)
            dialog.window?.setBackgroundDrawable(Color.TRANSPARENT.toDrawable())
            dialog.setContentView(binding.root)

            binding.apply {
                // Loads the animation from a raw resource and starts it at once. Playback runs for
                // as long as the dialog is open.
                animationView.setAnimation(R.raw.update_firmware_gif)
                animationView.playAnimation()
                dialogDescription.text = context.getString(R.string.update_firmware_for_kinomap_description)
                dialogHeading.text = context.getString(R.string.update_firmware_for_kinomap_heading)

                tvOkay.setOnClickListener {
                    dialog.dismiss()
                }
                tvCancel.setOnClickListener { dialog.dismiss() }

                // show is called inside the apply block, after both listeners are attached.
                if (!dialog.isShowing) dialog.show()
            }
        } catch (e: WindowManager.BadTokenException) {
            Timber.e(e, " bad window token exception when showing the dialog for ergo updater installer")
        }
    }
}

/**
 * Only the package name compared below produces content. Any other name leaves the title and
 * description empty and the video URI null. OK stores the watched flag and reports true; Cancel
 * only closes.
 */
fun showKinoMapUsageVideo(packageName: String, context: Context?, callback: (isOkay: Boolean) -> Unit) {
    if (context != null) {
        try {
            Timber.i("showing kinomap usage video dialog")
            val binding = DialogVideoUsageAppsBinding.inflate(LayoutInflater.from(context))
            val dialog = Dialog(context, R.style.DialogTheme)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(false)
            dialog.window?.setBackgroundDrawable(Color.TRANSPARENT.toDrawable())
            dialog.setContentView(binding.root)

            val videoUri: Uri?
            val title: String
            val description: String
            if (packageName == "com.kinomap.training.embedded") {
                title = context.getString(R.string.kinomap_embedded_watch_video_dialog_title)
                description = context.getString(R.string.kinomap_embedded_watch_video_dialog_description)
                videoUri =
                    Uri.parse("android.resource://${context.packageName}/2131689479")
            } else {
                videoUri = null
                title = ""
                description = ""
            }

            binding.apply {
                dialogDescription.text = description
                dialogHeading.text = title

                animationView.setVideoURI(videoUri)
                animationView.start()

                tvOkay.setOnClickListener {
                    Timber.i("showing kinomap usage video dialog okay button clicked")
                    // The watched flag is stored before the callback runs, so the caller can
                    // already read it as true.
                    EntertainmentStorage.setKinomapVideoWatched(true)
                    callback.invoke(true)
                    dialog.dismiss()
                }

                tvCancel.setOnClickListener { dialog.dismiss() }
            }

            if (!dialog.isShowing) dialog.show()
        } catch (e: WindowManager.BadTokenException) {
            Timber.e(e, " bad window token exception when showing the dialog for kinomap usage video")
        }
    }
}

/**
 * Information only: both buttons just close the dialog.
 */
internal fun designMigrationDialog(mContext: Context) {
    try {
        val binding = DialogGenBinding.inflate(LayoutInflater.from(mContext))
        val dialog = Dialog(mContext, R.style.DialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.window?.setBackgroundDrawable(Color.TRANSPARENT.toDrawable())
        dialog.setContentView(binding.root)

        binding.apply {
            dialogHeading.text = mContext.getString(R.string.migration_title_dialog)
            dialogDescription.text = mContext.getString(R.string.migration_description_dialog)

            tvOkay.setOnClickListener { dialog.dismiss() }
            tvCancel.setOnClickListener { dialog.dismiss() }
        }

        if (!dialog.isShowing) dialog.show()
    } catch (e: Exception) {
        Timber.e(e)
    }
}

/**
 * OK reports true and Cancel reports false. The "don't show" checkbox is saved separately,
 * independent of which button is pressed.
 */
internal fun askSystemLanguageChange(mContext: Context, callback: (isClicked: Boolean) -> Unit) {
    try {
        val binding = DialogRestartTabletChangeSytemLanguageBinding.inflate(LayoutInflater.from(mContext))
        val dialog = Dialog(mContext, R.style.DialogThemeBig)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.window?.setBackgroundDrawable(Color.TRANSPARENT.toDrawable())
        dialog.setContentView(binding.root)

        binding.apply {
            dialogHeading.text = mContext.getString(R.string.hint)
            dialogDescription.text = mContext.getString(R.string.reboot_tab_upon_system_language_description)

            tvOkay.text = mContext.getString(R.string.restart_now)
            tvOkay.setOnClickListener {
                callback.invoke(true)
                dialog.dismiss()
            }

            cbDontShowDialog.setOnClickListener {
            }
            // Every toggle writes LanguageStorage at once. For example, ticking the box and then
            // pressing Cancel still stores true.
            cbDontShowDialog.setOnCheckedChangeListener { _, isChecked ->
                LanguageStorage.setSystemLanguageRebootDialogDisable(isChecked)
                Timber.d("CHECKBOX Checked %s ", isChecked)
            }
            tvCancel.setOnClickListener {
                callback.invoke(false)
                dialog.dismiss()
            }
        }

        if (!dialog.isShowing) dialog.show()
    } catch (e: Exception) {
        Timber.e(e)
    }
}

/**
 * Cancelable, so back or an outside touch closes the dialog without invoking the callback. The
 * callback receives a fixed English label per row, and callers comparing the result must use these
 * exact strings.
 */
fun openRowingSelectedEntertainment(mContext: Context, callback: (entertainmentApp: String) -> Unit) {
    try {
        val binding = DialogSelectStartRowingEntertainmentAppBinding.inflate(LayoutInflater.from(mContext))
        val dialog = Dialog(mContext, R.style.DialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.window?.setBackgroundDrawable(Color.TRANSPARENT.toDrawable())
        dialog.setContentView(binding.root)

        val isYoutubeInstalled = isPackageInstalled(mContext, "com.google.android.youtube")
        val isNetflixInstalled = isPackageInstalled(mContext, "com.netflix.mediaclient")
        val isPrimeVideoInstalled = isPackageInstalled(mContext, "com.amazon.avod.thirdpartyclient")
        val isDaznInstalled = isPackageInstalled(mContext, "com.dazn")
        // The availability check runs first, and && skips the package lookup when it returns
        // false. The same applies to the next line.
        val isArdInstalled = isArdMediathekAvailable() && isPackageInstalled(mContext, "de.swr.avp.ard")
        val isZdfInstalled = isZdfMediathekAvailable() && isPackageInstalled(mContext, "com.zdf.android.mediathek")
        EntertainmentStorage.isKinomapEmbeddedAppEnabled()

        binding.apply {
            // Rows are only ever switched to VISIBLE. Rows for apps that are not installed keep
            // the visibility the layout gives them, and the first row is never toggled.
            if (isYoutubeInstalled) {
                clYoutube.visibility = View.VISIBLE
            }
            if (isNetflixInstalled) {
                clNetflix.visibility = View.VISIBLE
            }
            if (isPrimeVideoInstalled) {
                clAmazon.visibility = View.VISIBLE
            }
            if (isDaznInstalled) {
                clDazn.visibility = View.VISIBLE
            }
            if (isArdInstalled) {
                clArd.visibility = View.VISIBLE
            }
            if (isZdfInstalled) {
                clZdf.visibility = View.VISIBLE
            }

            clChrome.setOnClickListener {
                callback.invoke("Chrome")
                dialog.dismiss()
            }
            clYoutube.setOnClickListener {
                callback.invoke("Youtube")
                dialog.dismiss()
            }
            clNetflix.setOnClickListener {
                callback.invoke("Netflix")
                dialog.dismiss()
            }
            clAmazon.setOnClickListener {
                callback.invoke("Prime Video")
                dialog.dismiss()
            }
            clDazn.setOnClickListener {
                callback.invoke("Dazn")
                dialog.dismiss()
            }
            clArd.setOnClickListener {
                callback.invoke("ARD Mediathek")
                dialog.dismiss()
            }
            clZdf.setOnClickListener {
                callback.invoke("ZDF Mediathek")
                dialog.dismiss()
            }
        }

        if (!dialog.isShowing) dialog.show()
    } catch (e: Exception) {
        Timber.e(e)
    }
}

/**
 * The value passed to the callback is a localized resource string, so it changes with the app
 * language. Callers should compare it against getString of the same resource.
 */
fun dialogSelectTrainingOption(mContext: Context, callback: (entertainmentApp: String) -> Unit) {
    try {
        val binding = DialogSelectTrainingOptionBinding.inflate(LayoutInflater.from(mContext))
        val dialog = Dialog(mContext, R.style.DialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.window?.setBackgroundDrawable(Color.TRANSPARENT.toDrawable())
        dialog.setContentView(binding.root)

        binding.apply {
            clRudern.setOnClickListener {
                val trainingOption = mContext.getString(R.string.rudern)
                callback.invoke(trainingOption)
                dialog.dismiss()
            }
            clEntertainment.setOnClickListener {
                val trainingOption = mContext.getString(R.string.entertainment)
                callback.invoke(trainingOption)
                dialog.dismiss()
            }
        }

        if (!dialog.isShowing) dialog.show()
    } catch (e: Exception) {
        Timber.e(e)
    }
}

/**
 * Beta self-signup. The callback gets (true, "") on success, or false with the server's error
 * text, "Empty response", "Network error" or "Aborted by user".
 */
internal fun showSelfBetaDialog(mContext: FragmentActivity, callback: (selectedOption: Boolean, error: String) -> Unit) {
    try {
        val binding = DialogGenExplainingVideoBinding.inflate(LayoutInflater.from(mContext))
        val dialog = Dialog(mContext, R.style.DialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.window?.setBackgroundDrawable(Color.TRANSPARENT.toDrawable())
        dialog.setContentView(binding.root)

        binding.apply {
            dialogDescription.text = mContext.getString(R.string.beta_self_service_dialog_description)
            dialogHeading.text = mContext.getString(R.string.beta_self_service_dialog_title)

            animationView.setAnimation(R.raw.enable_self_beta)
            animationView.playAnimation()

            tvOkay.setOnClickListener {
                // The dismiss below runs right after the request is started, without waiting for
                // either listener method, so the result can arrive after the dialog has closed.
                ErgoApplication.getNetworkConnection()
                    .selfPromoteToBeta(object : ObjectSuccessListener<PromotionResponseDTO?> {
                        override fun onSuccess(responseDTO: PromotionResponseDTO?) {
                            if (responseDTO != null) {
                                if (responseDTO.isPromotionSuccess) {
                                    callback.invoke(true, "")
                                    Timber.i("Unlocked beta channel for this device!")
                                } else {
                                    Timber.e(responseDTO.toString())
                                    callback.invoke(false, responseDTO.error)
                                }

                            } else {
                                Timber.e("Self Service Beta Sign UP - Response is null")
                                callback.invoke(false, "Empty response")
                            }
                        }

                        override fun onFail() {
                            Timber.e("Self Service Beta Sign UP - Request failed")
                            callback.invoke(false, "Network error")
                        }
                    })
                dialog.dismiss()
            }

            tvCancel.setOnClickListener {
                dialog.dismiss()
                callback.invoke(false, "Aborted by user")
            }
        }

        // The dialog is shown only when the activity is not finishing. A finishing activity gets
        // no dialog and no callback.
        if (!mContext.isFinishing) dialog.show()
    } catch (e: WindowManager.BadTokenException) {
        Timber.e(e, " bad window token exception when showing the dialog for kinomap usage video")
    }
}

/**
 * The callback is nullable and only OK invokes it, with true. Cancel just closes and logs.
 */
internal fun askUserDownloadFile(context: Context?, isOkayClicked: ((isOkayClicked: Boolean) -> Unit)?) {
    Timber.w("inflate explain install updater dialog")
    if (context != null) {
        try {
            val binding = DialogGenBinding.inflate(LayoutInflater.from(context))
            val dialog = Dialog(context, R.style.DialogTheme)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(false)
            dialog.window?.setBackgroundDrawable(Color.TRANSPARENT.toDrawable())
            dialog.setContentView(binding.root)

            binding.apply {
                dialogHeading.text = context.getString(R.string.info)
                dialogDescription.text = context.getString(R.string.app_not_installed_download_now)

                tvOkay.setOnClickListener {
                    isOkayClicked?.invoke(true)
                    dialog.dismiss()
                    Timber.w("download the file again, okay clicked")
                }
                tvCancel.setOnClickListener {
                    dialog.dismiss()
                    Timber.w("download the file again, cancel clicked")
                }

                if (!dialog.isShowing) dialog.show()
            }
        } catch (e: WindowManager.BadTokenException) {
            Timber.e(e, " bad window token exception when showing the dialog for download the file again")
        }
    }
}

/**
 * Same flow as the download prompt, but with caller-supplied title and description. Only OK
 * reaches the optional callback.
 */
internal fun enableLoggingOptionDialog(
    context: Context?,
    title: String,
    description: String,
    isOkayClicked: ((isOkayClicked: Boolean) -> Unit)?
) {
    Timber.w("inflate logging option dialog")
    if (context != null) {
        try {
            val binding = DialogGenBinding.inflate(LayoutInflater.from(context))
            val dialog = Dialog(context, R.style.DialogTheme)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(false)
            dialog.window?.setBackgroundDrawable(Color.TRANSPARENT.toDrawable())
            dialog.setContentView(binding.root)

            binding.apply {
                dialogHeading.text = title
                dialogDescription.text = description

                tvOkay.setOnClickListener {
                    isOkayClicked?.invoke(true)
                    dialog.dismiss()
                    Timber.w("enable the option, okay clicked")
                }
                tvCancel.setOnClickListener {
                    dialog.dismiss()
                    Timber.w("don't enable the option, cancel clicked")
                }

                if (!dialog.isShowing) dialog.show()
            }
        } catch (e: WindowManager.BadTokenException) {
            Timber.e(e, " bad window token exception when showing the dialog for download the file again")
        }
    }
}

/**
 * Uses the default dialog theme and the log_dialog layout, inflated without a parent. There is no
 * try/catch, so failures reach the caller.
 */
internal fun showLogDialog(context: Context, logs: String) {
    val dialog = Dialog(context)
    val view = LayoutInflater.from(context).inflate(R.layout.log_dialog, null)
    dialog.setContentView(view)

    val tvLogs = view.findViewById<TextView>(R.id.tvLogs)
    val btnClose = view.findViewById<Button>(R.id.btnClose)

    tvLogs.text = logs
    btnClose.setOnClickListener { dialog.dismiss() }

    dialog.show()
}

/**
 * Two side-by-side radio columns built from the same fixed option list, preselected with start and
 * stop. OK passes the current pair to the listener. Example: start = 5 and stop = 95 check "5" and
 * "95"; tapping "20" in the left column and pressing OK yields (20, 95).
 */
fun Context.showStartTestDialog(listener: OnValuesSelectedListener, start: Int, stop: Int) {
    val options = listOf(1, 5, 10, 20, 30, 40, 50, 60, 70, 80, 90, 95, 99)

    // When start or stop is not in the list, no button is checked, but the value is still reported
    // unchanged on OK unless the user picks another.
    var selectedColumn1 = start
    var selectedColumn2 = stop

    val layout = LinearLayout(this).apply {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER
        // Padding values are raw pixels, not dp.
        setPadding(20, 20, 20, 20)
    }

    // Zero width with weight 1 in each column splits the row's width evenly between the two
    // columns.
    val col1Scroll = ScrollView(this).apply {
        layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
    }
    val col1Group = RadioGroup(this).apply {
        orientation = RadioGroup.VERTICAL
    }

    val col2Scroll = ScrollView(this).apply {
        layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
    }
    val col2Group = RadioGroup(this).apply {
        orientation = RadioGroup.VERTICAL
    }

    for (option in options) {
        col1Group.addView(RadioButton(this).apply {
            text = option.toString()
            // A generated id gives each button a unique id, which the RadioGroup needs to track
            // the checked button and pass it to its listener.
            id = View.generateViewId()
            isChecked = option == selectedColumn1
        })

        col2Group.addView(RadioButton(this).apply {
            text = option.toString()
            id = View.generateViewId()
            isChecked = option == selectedColumn2
        })
    }

    // The value is read back from the button text, which works because each label is exactly
    // option.toString().
    col1Group.setOnCheckedChangeListener { group, checkedId ->
        val radioButton = group.findViewById<RadioButton>(checkedId)
        // The lookup finds no view for an id of -1, which RadioGroup passes when its check is
        // cleared, so the stored value is then kept.
        if (radioButton != null) {
            selectedColumn1 = radioButton.text.toString().toInt()
        }
    }

    col2Group.setOnCheckedChangeListener { group, checkedId ->
        val radioButton = group.findViewById<RadioButton>(checkedId)
        if (radioButton != null) {
            selectedColumn2 = radioButton.text.toString().toInt()
        }
    }

    col1Scroll.addView(col1Group)
    col2Scroll.addView(col2Group)
    layout.addView(col1Scroll)
    layout.addView(col2Scroll)

    // Cancel has a null listener and just closes. Back also closes without calling the listener,
    // so only OK reports values.
    AlertDialog.Builder(this)
        .setTitle("Select Values")
        .setView(layout)
        .setPositiveButton("OK") { _, _ ->
            listener.onValuesSelected(selectedColumn1, selectedColumn2)
        }
        .setNegativeButton("Cancel", null)
        .show()
}
