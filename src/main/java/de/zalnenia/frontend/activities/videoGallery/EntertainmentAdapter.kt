/*
 * Shows a RecyclerView list of app banners, one row per EntertainmentModel, and sends taps on them
 * into first-use dialogs, install, download or launch flows. onBindViewHolder sets each row's
 * background, store icon and description from three facts: whether the package is installed,
 * whether it is already downloaded, and whether a newer version exists. The description text it
 * writes is later compared by the short-key handleBannerClick to choose between installing and
 * opening. A click first passes an updater gate, then goes to the package-name handleBannerClick
 * for first-click dialogs and extra checks, which hands over to the short-key overload.
 * clickedPosition and isProcessRunning are shared by all rows: the first tells the refresh lambda
 * which row to update after an activity result, and the second blocks new actions while storage
 * reports a download.
 */
package de.zalnenia.frontend.activities.videoGallery

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import de.zalnenia.ErgoApplication
import de.zalnenia.R
import de.zalnenia.backend.persistence.EntertainmentStorage
import de.zalnenia.dialogutil.showGuidanceUpdateFirmware
import de.zalnenia.dialogutil.showKinoMapUsageVideo
import de.zalnenia.frontend.ErgoOnClickListener
import de.zalnenia.frontend.custumviews.SettingsNotification
import de.zalnenia.frontend.tools.MIN_KINOMAP_REQUIRED_FW_VERSION
import de.zalnenia.model.EntertainmentModel
import de.zalnenia.model.EntertainmentUpdates
import de.zalnenia.utils.getInstalledAppVersion
import java.lang.ref.WeakReference
import timber.log.Timber

/**
 * listdata is the caller's list object and is changed in place by updateList and during binding.
 * activity is held weakly, so every use reads activity?.get(), and most paths quietly do nothing
 * once it is cleared. normalWorkout picks the row layout and backgrounds and is passed on when an
 * app is opened. appsVersionModel supplies latest versions and download URLs by short keys such as
 * "ard" or "zdf".
 */
class EntertainmentAdapter(
    private val listdata: ArrayList<EntertainmentModel>,
    private val activity: WeakReference<Activity>?,
    private val normalWorkout:Boolean,
    private val appsVersionModel: EntertainmentUpdates?,
) :
    RecyclerView.Adapter<EntertainmentAdapter.ViewHolder>() {
    /**
     * Adapter position of the row last acted on, set by a long click or by the short-key
     * handleBannerClick; -1 means no row yet. It is never reset, so a later activity result still
     * targets the last recorded row.
     */
    private var clickedPosition = -1
    /**
     * Reloaded from EntertainmentStorage.isApkDownloaded() on each banner click; while it is true,
     * clicks only show the already-in-progress toast.
     */
    var isProcessRunning: Boolean = false

    /**
     * Both layouts inflated in onCreateViewHolder must contain all five ids, because each lookup
     * is assigned to a non-null property and a missing view would throw when the holder is
     * created.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var icon: ImageView = itemView.findViewById(R.id.bar_image)
        var playStoreIcon: ImageView = itemView.findViewById(R.id.iv_play_store)
        var headingText: TextView = itemView.findViewById(R.id.in_bar_text)
        var description: TextView = itemView.findViewById(R.id.in_bar_text_small)
        var background: ConstraintLayout = itemView.findViewById(R.id.rl_hint_layout)
    }

    /**
     * viewType is ignored, so every row in one adapter uses the same layout, chosen once by
     * normalWorkout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (normalWorkout) {
            Timber.i("inflating normal workout view")
            val view = inflater.inflate(R.layout.entertainment_list_item, parent, false)
            ViewHolder(view)
        } else {
            Timber.i("inflating apps frag workout view")
            val view = inflater.inflate(R.layout.app_frag_list_item, parent, false)
            ViewHolder(view)
        }
    }

    /**
     * Clears and refills the same list instance instead of replacing it, so the caller's list
     * changes too. notifyDataSetChanged then rebinds every row, and clickedPosition keeps its old
     * value.
     */
    fun updateList(newData: List<EntertainmentModel>) {
        listdata.clear()
        listdata.addAll(newData)
        notifyDataSetChanged()
    }

    /**
     * Besides drawing the row, each bind re-runs the installation checks and may set
     * model.checkAppInstall to true, so the flag is cached on the model and survives rebinding.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        Timber.v("Entertainment -- onBindViewHolder bind")
        val model = listdata[position]
        // The refresh callback is reassigned on every bind. It reads only adapter fields, never
        // this row's model, so whichever bind ran last installs an equivalent handler.
        updateAdapterView = { requestCode ->
            Timber.i("Received activity result, refresh the view using request code %s ", requestCode)
            try {
                // Each listed request code except 9214 marks the last clicked row as installed. An
                // unlisted code changes nothing, but the row is still redrawn below.
                when (requestCode) {
                    9211 -> {
                        if (clickedPosition != -1 && clickedPosition<listdata.size) {
                            listdata[clickedPosition].checkAppInstall = true
                        }
                    }
                    9212 -> {
                        if (clickedPosition != -1 && clickedPosition<listdata.size) {
                            listdata[clickedPosition].checkAppInstall = true
                        }
                    }
                    9213 -> {
                        if (clickedPosition != -1 && clickedPosition<listdata.size) {
                            listdata[clickedPosition].checkAppInstall = true
                        }
                    }
                    9214 -> {
                        // For 9214 the row is checked against the device again. If the package is
                        // gone, its stored first-click flag is removed so the first-use dialog
                        // shows again, and the row flips back to not installed.
                        if (clickedPosition != -1) {
                            val clickedModel = listdata[clickedPosition]
                            if (isPackageInstalled(activity?.get(), clickedModel.packageName)) {
                                // Package is still installed, nothing to reset
                            } else {
                                Timber.i("uninstalling the package %s",clickedModel.packageName)
                                EntertainmentStorage.removeKey(activity?.get()?.getString(
                                    getBannerKey(clickedModel.packageName)))
                                // For this package the watched-video flag is removed as well, so
                                // handleBannerClick shows the usage video again after a reinstall.
                                if (clickedModel.packageName == "com.kinomap.training.embedded") {
                                    EntertainmentStorage.removeKey(activity?.get()?.getString(R.string.pref_key_kinomap_video_watched))
                                }
                                listdata[clickedPosition].checkAppInstall = false
                            }
                        }
                    }
                    9215 -> {
                        if (clickedPosition != -1 && clickedPosition<listdata.size) {
                            listdata[clickedPosition].checkAppInstall = true
                        }
                    }
                    9216 -> {
                        if (clickedPosition != -1 && clickedPosition<listdata.size) {
                            listdata[clickedPosition].checkAppInstall = true
                        }
                    }
                    9218 -> {
                        if (clickedPosition != -1 && clickedPosition<listdata.size) {
                            listdata[clickedPosition].checkAppInstall = true
                        }
                    }
                    9219 -> {
                        if (clickedPosition != -1 && clickedPosition<listdata.size) {
                            listdata[clickedPosition].checkAppInstall = true
                        }
                    }
                }
                // Redraws only the recorded row; onBindViewHolder then recomputes its background
                // and description from the updated checkAppInstall.
                notifyItemChanged(clickedPosition)
                Timber.d("clicked position is %s", clickedPosition)


            } catch (ex: IndexOutOfBoundsException) {
                // An index error from a clickedPosition that no longer fits the list is logged,
                // and the refresh is dropped instead of crashing.
                Timber.e(ex)
            }
        }
        holder.icon.setImageResource(model.icon)
        holder.headingText.setText(model.heading)
        holder.description.setText(model.description)

        Timber.v("Entertainment -- setting background for banner %s", model.heading)
        // The updater row is excluded here, so this check never marks it installed and it stays on
        // the not-installed backgrounds.
        if (!model.checkAppInstall && model.packageName != "tools.augletics.ergoupdater" && isPackageInstalled(activity?.get(), model.packageName)) {
            model.checkAppInstall = true
        }
        // Installed rows hide the store icon and use a clickable background; normalWorkout chooses
        // between the white bar and the rounded apps background.
        if (model.checkAppInstall) {
            val isNetflix = model.packageName == "com.netflix.mediaclient"
            if (normalWorkout) {
                if (isNetflix) {
                    holder.playStoreIcon.visibility = View.GONE
                    holder.background.setBackgroundResource(R.drawable.white_bar_box_clickable)
                } else {
                    holder.background.setBackgroundResource(R.drawable.white_bar_box_clickable)
                    holder.playStoreIcon.visibility = View.GONE
                }
            } else {
                if (isNetflix) {
                    holder.background.setBackgroundResource(R.drawable.apps_round_background)
                    holder.playStoreIcon.visibility = View.GONE
                } else {
                    holder.background.setBackgroundResource(R.drawable.apps_round_background)
                    holder.playStoreIcon.visibility = View.GONE
                }
            }
        } else {
            // For a package that is not installed, one that is already downloaded gets the light
            // grey background with no store icon; otherwise the store icon is shown on grey. The
            // per-package branches below may override this.
            if (isAppDownloaded(model.packageName)) {
                holder.playStoreIcon.visibility = View.GONE
                holder.background.setBackgroundResource(R.drawable.light_grey_background)
            } else {
                holder.playStoreIcon.visibility = View.VISIBLE
                holder.background.setBackgroundResource(R.drawable.grey_background)
            }
        }
        Timber.v("Entertainment -- setting background completed")
        Timber.v("Entertainment -- adding descriptions and heading for banner %s", model.heading)
        // Seven package names get their own branch. Any other package, including the updater,
        // keeps only the background set above and the description from model.description.
        when (model.packageName){
            "com.google.android.youtube" -> {
                // All seven branches pick the description the same way. Installed gives the normal
                // banner text and marks the model installed; not installed but downloaded gives
                // the install prompt; neither gives the normal text. The install prompt must be
                // the same string resource the short-key handleBannerClick maps for this package,
                // because a click compares the two.
                var description: String?
                if (isPackageInstalled(activity?.get(),"com.google.android.youtube")){
                    description = activity?.get()?.getString(R.string.videofeature_banner_youtube_description)
                    model.checkAppInstall = true
                }else{
                    if (isAppDownloaded("com.google.android.youtube")){
                        description = activity?.get()?.getString(R.string.click_here_to_intsall_youtube_app)
                    }else{
                        description = activity?.get()?.getString(R.string.videofeature_banner_youtube_description)
                    }
                }
                // Passes the checkAppInstall value that may have just been set, so an app found
                // installed here skips the light grey override.
                handleEntertainmentModel(
                    "com.google.android.youtube",
                    description,
                    model.checkAppInstall,
                    holder
                )

                // Latest versions are looked up by short key ("youtube" here), not by package
                // name; a missing entry gives null.
                val youtubeVersion = appsVersionModel?.getAppData("youtube")?.version

                // Runs last, so for an installed app with a newer version the notification
                // background replaces any background set earlier in this bind.
                if (isUpdateAvailable("com.google.android.youtube",youtubeVersion)) {
                    if (isPackageInstalled(activity?.get(),"com.google.android.youtube")){
                    holder.background.setBackgroundResource(R.drawable.banner_button_notification_clickable)}
                }
            }
            "de.swr.avp.ard" -> {
                var description: String?
                if (isPackageInstalled(activity?.get(),"de.swr.avp.ard")){
                    description = activity?.get()?.getString(R.string.videofeature_banner_ard_description)
                    model.checkAppInstall = true
                }else{
                    if (isAppDownloaded("de.swr.avp.ard")){
                        description = activity?.get()?.getString(R.string.click_here_to_intsall_ard_app)
                    }else{
                        description = activity?.get()?.getString(R.string.videofeature_banner_ard_description)
                    }
                }
                handleEntertainmentModel(
                    "de.swr.avp.ard",
                    description,
                    model.checkAppInstall,
                    holder
                )

                val ardVersion = appsVersionModel?.getAppData("ard")?.version

                if (isUpdateAvailable("de.swr.avp.ard", ardVersion)) {
                    if (isPackageInstalled(activity?.get(),"de.swr.avp.ard")){
                        holder.background.setBackgroundResource(R.drawable.banner_button_notification_clickable)}
                }
            }
            "com.kinomap.training.embedded" -> {
                var description: String?
                if (isPackageInstalled(activity?.get(),"com.kinomap.training.embedded")){
                    description = activity?.get()?.getString(R.string.videofeature_banner_embedded_kinomap_description)
                    model.checkAppInstall = true
                }else{
                    if (isAppDownloaded("com.kinomap.training.embedded")){
                        description = activity?.get()?.getString(R.string.click_here_to_install_kinomap_app_embedded)
                    }else{
                        description = activity?.get()?.getString(R.string.videofeature_banner_embedded_kinomap_description)
                    }
                }

                handleEntertainmentModel(
                "com.kinomap.training.embedded",
                description,
                model.checkAppInstall,
                holder
                )

                // "kinomapEmbedded" is the same short key that clickedKinomapEmbeddedBanner passes
                // on, so the lookups of version, prompt and URL stay aligned.
                val kinoEmbeddedVersion = appsVersionModel?.getAppData("kinomapEmbedded")?.version

                if (isUpdateAvailable("com.kinomap.training.embedded", kinoEmbeddedVersion)) {
                    if (isPackageInstalled(activity?.get(),"com.kinomap.training.embedded")){
                        holder.background.setBackgroundResource(R.drawable.banner_button_notification_clickable)}
                }
            }
            "com.android.chrome" -> {
                var description: String?
                if (isPackageInstalled(activity?.get(),"com.android.chrome")){
                    description = activity?.get()?.getString(R.string.videofeature_banner_chrome_description)
                    model.checkAppInstall = true
                }else{
                    if (isAppDownloaded("com.android.chrome")){
                        description = activity?.get()?.getString(R.string.click_here_to_intsall_chrome_app)
                    }else{
                        description = activity?.get()?.getString(R.string.videofeature_banner_chrome_description)
                    }
                }
                handleEntertainmentModel(
                    "com.android.chrome",
                    description,
                    model.checkAppInstall,
                    holder
                )

                val chromeVersion = appsVersionModel?.getAppData("chrome")?.version

                if (isUpdateAvailable("com.android.chrome", chromeVersion)) {
                    if (isPackageInstalled(activity?.get(),"com.android.chrome")){
                        holder.background.setBackgroundResource(R.drawable.banner_button_notification_clickable)}
                }
            }
            "com.netflix.mediaclient" -> {
                var description :String?
                if (isPackageInstalled(activity?.get(),"com.netflix.mediaclient")){
                    description = activity?.get()?.getString(R.string.videofeature_banner_netflix_description)
                    model.checkAppInstall = true
                }else{
                    if (isAppDownloaded("com.netflix.mediaclient")){
                        // This branch uses the generic install prompt, which is also what the
                        // short-key handleBannerClick maps for "netflix".
                        description = activity?.get()?.getString(R.string.click_here_to_intsall_app)
                    }else{
                        description = activity?.get()?.getString(R.string.videofeature_banner_netflix_description)
                    }
                }
                handleEntertainmentModel(
                    "com.netflix.mediaclient",
                    description,
                    model.checkAppInstall,
                    holder
                )

                val netflixVersion = appsVersionModel?.getAppData("netflix")?.version

                if (isUpdateAvailable("com.netflix.mediaclient", netflixVersion)) {
                    if (isPackageInstalled(activity?.get(),"com.netflix.mediaclient")){
                        holder.background.setBackgroundResource(R.drawable.banner_button_notification_clickable)}
                }

            }
            "com.amazon.avod.thirdpartyclient" -> {
                var description: String?
                if (isPackageInstalled(activity?.get(),"com.amazon.avod.thirdpartyclient")){
                    description = activity?.get()?.getString(R.string.videofeature_banner_amazon_description)
                    model.checkAppInstall = true
                }else{
                    if (isAppDownloaded("com.amazon.avod.thirdpartyclient")){
                        description = activity?.get()?.getString(R.string.click_here_to_intsall_amazon_app)
                    }else{
                        description = activity?.get()?.getString(R.string.videofeature_banner_amazon_description)
                    }
                }
                handleEntertainmentModel(
                    "com.amazon.avod.thirdpartyclient",
                    description,
                    model.checkAppInstall,
                    holder
                )

                val amazonVersion = appsVersionModel?.getAppData("amazon")?.version

                if (isUpdateAvailable("com.amazon.avod.thirdpartyclient", amazonVersion)) {
                    if (isPackageInstalled(activity?.get(),"com.amazon.avod.thirdpartyclient")){
                        holder.background.setBackgroundResource(R.drawable.banner_button_notification_clickable)}
                }
            }
            "com.zdf.android.mediathek" -> {
                var description: String?
                if (isPackageInstalled(activity?.get(),"com.zdf.android.mediathek")){
                    description = activity?.get()?.getString(R.string.videofeature_banner_zdf_description)
                    model.checkAppInstall = true
                }else{
                    if (isAppDownloaded("com.zdf.android.mediathek")){
                        description = activity?.get()?.getString(R.string.click_here_to_intsall_zdf_app)
                    }else{
                        description = activity?.get()?.getString(R.string.videofeature_banner_zdf_description)
                    }
                }
                handleEntertainmentModel(
                    "com.zdf.android.mediathek",
                    description,
                    model.checkAppInstall,
                    holder
                )

                val zdfVersion = appsVersionModel?.getAppData("zdf")?.version

                if (isUpdateAvailable("com.zdf.android.mediathek", zdfVersion)) {
                    if (isPackageInstalled(activity?.get(),"com.zdf.android.mediathek")){
                        holder.background.setBackgroundResource(R.drawable.banner_button_notification_clickable)}
                }
            }
        }
        Timber.i("Entertainment -- Setup for banner %s completed", model.heading)

        // A long press records the row and opens the operation dialog for any package except the
        // updater. For the updater, or when the activity is cleared, it returns false and leaves
        // the press unconsumed.
        holder.background.setOnLongClickListener{
            if (activity?.get()!=null){
                if (model.packageName!= "tools.augletics.ergoupdater"){
                    // adapterPosition is read at press time rather than captured at bind, so it
                    // stays correct after rows move.
                    clickedPosition = holder.adapterPosition
                    activity?.get()?.let { it.entertainmentOperationSelectionDialog(model.packageName) }
                    return@setOnLongClickListener true
                }
            }
            return@setOnLongClickListener false
        }

        holder.background.setOnClickListener(object : ErgoOnClickListener("entertainment-item-clicked") {
            override fun onClickEvent(view: View) {
                val context = holder.itemView.context
                if (context !=null && activity?.get()!=null){
                    // The in-progress check comes first, so nothing else runs while storage
                    // reports a download.
                    isProcessRunning = EntertainmentStorage.isApkDownloaded()
                    if (isProcessRunning){
                        Toast.makeText(activity?.get(),R.string.already_in_progress,Toast.LENGTH_SHORT).show()
                        return
                    }
                    Timber.i("Entertainment -- user has clicked on %s", model.heading)
                    // Unless the device build matches the installed-firmware string or the fixed
                    // build string, the updater flow runs whenever the updater file is missing or
                    // incomplete, or when either of the two permission checks fails. On a matching
                    // build the whole gate is skipped.
                    if (Build.VERSION.INCREMENTAL!= activity?.get()?.getString(R.string.installed_firmware_key) && Build.VERSION.INCREMENTAL!= "eng.hwy.20230728.135707"
                        && (!getApkFile("/ergoUpdater","ErgoNewUpdaterKinomap.apk").exists() || !isAppPermittedByUpdater(activity?.get(),"com.netflix.mediaclient") || !isErgoUpdaterFileComplete() || !isAppPermittedByUpdater(activity?.get(),"com.kinomap.training.embedded"))){
                        // Check for Updater
                        if (!getApkFile("/ergoUpdater","ErgoNewUpdaterKinomap.apk").exists() || !isErgoUpdaterFileComplete()){

                            // A missing or incomplete updater file leads to the download dialog
                            // with the updater URL, which may be null when no version data was
                            // given.
                            context.installErgoUpdaterDialog(appsVersionModel?.getAppData("ergoupdater")?.downloadUrl)
                        }else{
                            Timber.i("Showing install information")
                            // With a complete file the user first sees an explanation; only a true
                            // result installs it, and a false result does nothing.
                            explainInstallationUpdater(activity?.get()){ result ->
                                when(result){
                                    true ->{
                                        Timber.i("Confirmed updater installation")
                                        installPackage(
                                            fileDownloaded = getApkFile("/ergoUpdater","ErgoNewUpdaterKinomap.apk"),
                                            context = context,
                                            packageName = "ergoupdater",
                                            downloadLink = appsVersionModel?.getAppData("ergoupdater")?.downloadUrl,
                                        )
                                    }
                                    false ->{
                                    }
                                }
                            }
                        }
                        // Every path through the gate ends the click, so the tapped banner itself
                        // is not handled on this tap.
                        return
                    }
                    // Both permission results are read once per click and shared by all branches
                    // below.
                    val netflixPermittedByUpdater = isAppPermittedByUpdater(activity?.get(),"com.netflix.mediaclient")
                    val kinomapEmbeddedPermittedByUpdater = isAppPermittedByUpdater(activity?.get(),"com.kinomap.training.embedded")
                    // Each app row proceeds only when both permission checks pass; otherwise the
                    // click silently does nothing. Packages with no branch here are ignored.
                    when(model.packageName){
                        "com.google.android.youtube" -> {
                            if (netflixPermittedByUpdater && kinomapEmbeddedPermittedByUpdater){
                                handleBannerClick(context, "com.google.android.youtube", holder, model.checkAppInstall)
                            }

                        }
                        "de.swr.avp.ard" -> {
                            if (netflixPermittedByUpdater && kinomapEmbeddedPermittedByUpdater){
                                handleBannerClick(context, "de.swr.avp.ard", holder, model.checkAppInstall)
                            }
                        }
                        "com.kinomap.training.embedded" -> {
                            if (netflixPermittedByUpdater && kinomapEmbeddedPermittedByUpdater){
                                handleBannerClick(context, "com.kinomap.training.embedded", holder, model.checkAppInstall)
                            }
                        }
                        "com.amazon.avod.thirdpartyclient" -> {
                            if (netflixPermittedByUpdater && kinomapEmbeddedPermittedByUpdater){
                                handleBannerClick(context, "com.amazon.avod.thirdpartyclient", holder, model.checkAppInstall)
                            }
                        }
                        "com.zdf.android.mediathek" -> {
                            if (netflixPermittedByUpdater && kinomapEmbeddedPermittedByUpdater){
                                handleBannerClick(context, "com.zdf.android.mediathek", holder, model.checkAppInstall)
                            }

                        }
                        "com.android.chrome" -> {
                            if (netflixPermittedByUpdater && kinomapEmbeddedPermittedByUpdater){
                                handleBannerClick(context, "com.android.chrome", holder, model.checkAppInstall)

                            }

                        }
                        "com.netflix.mediaclient" -> {
                            if (netflixPermittedByUpdater && kinomapEmbeddedPermittedByUpdater){
                                handleBannerClick(context, "com.netflix.mediaclient", holder, model.checkAppInstall)
                            }

                        }
                        "tools.augletics.ergoupdater" -> {
                            // The updater row installs only when its file exists and neither app
                            // is permitted yet. It installs directly when the file length equals
                            // the size recorded in storage, for example 5000000 against 5000000;
                            // otherwise it opens the download dialog.
                            if (getApkFile("/ergoUpdater","ErgoNewUpdaterKinomap.apk").exists() && !netflixPermittedByUpdater && !kinomapEmbeddedPermittedByUpdater){
                                if (EntertainmentStorage.getApkDownloadableSize() == getApkFile("/ergoUpdater","ErgoNewUpdaterKinomap.apk").length()){
                                    Timber.i("installing ergo updater package")
                                    installPackage(
                                        fileDownloaded = getApkFile("/ergoUpdater","ErgoNewUpdaterKinomap.apk"),
                                        context = context,
                                        packageName = "ergoupdater",
                                        downloadLink = appsVersionModel?.getAppData("ergoupdater")?.downloadUrl,
                                    )
                                }else{
                                    context.installErgoUpdaterDialog(appsVersionModel?.getAppData("ergoupdater")?.downloadUrl)
                                }
                            }else{
                                // When the file exists but one of the permission checks already
                                // passes, nothing happens; only a missing file leads to the
                                // download dialog.
                                if (!getApkFile("/ergoUpdater","ErgoNewUpdaterKinomap.apk").exists()){
                                    Timber.i("ergo file does not exists downloading now!!!")
                                    context.installErgoUpdaterDialog(appsVersionModel?.getAppData("ergoupdater")?.downloadUrl)
                                }
                            }

                        }
                    }
                }
            }
        })
    }

    /**
     * Returns false when there is no activity or no installed version is found. Otherwise it is a
     * substring test: installed "18.40.3-beta" with latest "18.40.3" counts as up to date, while
     * latest "18.41.1" reports an update.
     */
    fun isUpdateAvailable(packageName: String, latestVersion: String?): Boolean {
        val installedVersion = activity?.get()?.let { getInstalledAppVersion(packageName, it) }
        return installedVersion != null && !installedVersion.contains(latestVersion ?: "")
    }

    /**
     * Entry point for app rows, keyed by full package name. It throws IllegalArgumentException for
     * any package outside the seven mapped below, so callers must pass only those.
     */
    private fun handleBannerClick(context: Context, packageName: String, holder: ViewHolder, checkAppInstall: Boolean) {
        // The flag is stored per banner via getBannerKey. A missing key reads as false, so after a
        // fresh install or a removed key the first-click dialog shows.
        val bannerClickedBefore = EntertainmentStorage.getBoolean(activity?.get()?.getString(getBannerKey(packageName)), false)
        // Read once before any dialog opens, so the callbacks below see the value as it was at
        // click time.
        val kinomapClicked = EntertainmentStorage.getBoolean(activity?.get()?.getString(R.string.pref_key_kinomap_video_watched), false)
        Timber.i("handle banner click")
        if (!bannerClickedBefore) {
            Timber.i("Entertainment -- banner was not clicked before ")
            // The title and content tables must list the same packages; the embedded kinomap entry
            // uses differently named resources for its title and its content.
            val dialogTitle = when (packageName) {
                "com.google.android.youtube" -> R.string.videofeature_dialog_youtube_title
                "de.swr.avp.ard" -> R.string.videofeature_dialog_ard_title
                "com.kinomap.training.embedded" -> R.string.videofeature_dialog_embedded_kinomap_title
                "com.android.chrome" -> R.string.videofeature_dialog_chrome_title
                "com.netflix.mediaclient" -> R.string.videofeature_dialog_netflix_title
                "com.amazon.avod.thirdpartyclient" -> R.string.videofeature_dialog_amazon_title
                "com.zdf.android.mediathek" -> R.string.videofeature_dialog_zdf_title
                else -> throw IllegalArgumentException("Invalid package name")
            }
            val dialogContent = when (packageName) {
                "com.google.android.youtube" -> R.string.videofeature_dialog_youtube_description
                "de.swr.avp.ard" -> R.string.videofeature_dialog_ard_description
                "com.kinomap.training.embedded" -> R.string.videofeature_dialog_kinomap_description
                "com.android.chrome" -> R.string.videofeature_dialog_chrome_description
                "com.netflix.mediaclient" -> R.string.videofeature_dialog_netflix_description
                "com.amazon.avod.thirdpartyclient" -> R.string.videofeature_dialog_amazon_description
                "com.zdf.android.mediathek" -> R.string.videofeature_dialog_zdf_description
                else -> throw IllegalArgumentException("Invalid package name")
            }
            // On confirmation the method calls itself again with the same arguments; it reaches
            // the else branch only if the banner key reads true by then.
            activity?.get()?.let { form ->
                form.showBannerFirstClickDialog(
                    context.getString(dialogTitle),
                    context.getString(dialogContent),
                    isBannerClicked = {
                        Timber.i("banner that was clicked first time %s ",packageName)
                        if (packageName == "com.kinomap.training.embedded") {
                            Timber.i("kinomap banner was clicked before %s ",packageName)
                            // For this package the usage video plays first, and the method is
                            // re-entered from the video's callback. If the video was already
                            // watched, confirming does not re-enter.
                            if (!kinomapClicked) {
                                showKinoMapUsageVideo(packageName, activity?.get()) {
                                    handleBannerClick(context, packageName, holder, checkAppInstall)
                                }
                            }
                        } else {
                            handleBannerClick(context, packageName, holder, checkAppInstall)
                        }
                    },
                    normalWorkout = normalWorkout
                )
            }
        } else {
            // A banner clicked before is dispatched by package, except the embedded kinomap
            // package when its video has not been watched, which takes the video path below.
            if (kinomapClicked || packageName != "com.kinomap.training.embedded") {
                when (packageName) {
                    "com.google.android.youtube" -> clickedYoutubeBanner(holder, checkAppInstall)
                    "de.swr.avp.ard" -> handleBannerClick("ard", holder, checkAppInstall)
                    "com.kinomap.training.embedded" -> {
                        // The interval check runs before the firmware check, so with several
                        // intervals the notice appears and nothing opens.
                        if (handleKinomapOpeningUponInterval(mContext = holder.itemView.context)) return
                        // Firmware below MIN_KINOMAP_REQUIRED_FW_VERSION shows the update guidance
                        // instead of opening the banner.
                        if (ErgoApplication.getHardware().backgroundThread.getInstalledFirmwareVersion() >= MIN_KINOMAP_REQUIRED_FW_VERSION) {
                            clickedKinomapEmbeddedBanner(holder, checkAppInstall)
                        }else{
                            Timber.i("showing the guidance dialog for updating firmware")
                            showGuidanceUpdateFirmware(activity?.get())
                        }
                    }
                    "com.android.chrome" -> handleBannerClick("chrome", holder, checkAppInstall)
                    "com.netflix.mediaclient" -> clickedNetflixBanner(holder, checkAppInstall)
                    "com.amazon.avod.thirdpartyclient" -> clickedAmazonBanner(holder, checkAppInstall)
                    "com.zdf.android.mediathek" -> handleBannerClick("zdf", holder, checkAppInstall)

                }
            } else {
                // The interval check also guards the video path, so no video plays in a
                // multi-interval workout. After the video, the method re-enters with the same
                // arguments.
                if (handleKinomapOpeningUponInterval(mContext = holder.itemView.context)) return
                Timber.i("kinomap banner was not clicked inflating showKinoMapUsageVideo ")
                showKinoMapUsageVideo(packageName, activity?.get()) {
                    handleBannerClick(context, packageName, holder, checkAppInstall)
                }
            }
        }
    }

    /**
     * Returns true after showing an information notice when the current workout has more than one
     * interval; callers return early on true. A workout with one interval, or none, returns false.
     */
    fun handleKinomapOpeningUponInterval(mContext: Context): Boolean {
        return if (ErgoApplication.getWorkout().intervals.size > 1) {
            SettingsNotification.makeText(
                mContext,
                mContext.getString(R.string.information),
                mContext.getString(R.string.cannot_open_kinomap_using_interval),
                R.drawable.icon_coach_ci,
                6500L
            )
            true
        } else {
            false
        }
    }

   /**
    * Shared by all app rows once the checks above pass, keyed by short name. It decides between
    * installing, opening and downloading, and records clickedPosition so a later activity result
    * refreshes this row.
    */
   private fun handleBannerClick(
        packageName: String,
        holder: ViewHolder,
        checkAppInstall: Boolean,
    ) {

        // Each prompt must match what onBindViewHolder wrote into the description for the same
        // app. An unknown key maps to the something-went-wrong string, which no bind writes.
        val installPromptRes = when(packageName){
            "youtube" ->{R.string.click_here_to_intsall_youtube_app}
            "chrome" -> {R.string.click_here_to_intsall_chrome_app}
            "ard" -> {R.string.click_here_to_intsall_ard_app}
            "kinomapEmbedded" ->{R.string.click_here_to_install_kinomap_app_embedded}
            "amazon" ->{R.string.click_here_to_intsall_amazon_app}
            "netflix" ->{R.string.click_here_to_intsall_app}
            "zdf" ->{R.string.click_here_to_intsall_zdf_app}
            else -> {R.string.something_went_wrong}
        }
        val installPromptText = activity?.get()?.getString(installPromptRes)
        // Reads the flag as last set by a click, without asking storage again.
        if (isProcessRunning){
            Toast.makeText(activity?.get(),R.string.already_in_progress,Toast.LENGTH_SHORT).show()
            Timber.i("Entertainment -- user clicked but downloading in process")
            return
        }else{

            // Recorded before any action, so an activity result from the install, download or
            // launch updates this row.
            clickedPosition = holder.adapterPosition

            if (activity?.get() == null) {
                return
            } else {
                // Text equality triggers installation: a row showing its install prompt, meaning
                // the app was downloaded but not installed at bind time, goes straight to
                // installation.
                if (holder.description.text == installPromptText) {
                    activity?.get()?.let { form ->
                        form.installApplication(packageName,
                            appsVersionModel
                        )
                    }
                    Timber.i("install the application %s ",packageName)
                } else {
                    // checkAppInstall is the model value from the bind that created the listener,
                    // not the result of a new check.
                    if (checkAppInstall) {
                        Timber.i("entertainment banner clicked %s ",packageName)

                        when (packageName) {
                            "youtube" -> openEntertainment(normalWorkout,"youtube")
                            "chrome" -> openEntertainment(normalWorkout,"chrome")
                            "ard" -> openEntertainment(normalWorkout,"ard")
                            "kinomapEmbedded" -> {
                                Timber.d("checking workout type %s ",normalWorkout)
                                openEntertainment(normalWorkout,"kinomapEmbedded")
                            }
                            "amazon" -> openEntertainment(normalWorkout,"amazon")
                            "netflix" -> openEntertainment(normalWorkout,"netflix")
                            "zdf" -> openEntertainment(normalWorkout,"zdf")
                            else -> {
                                Timber.i("invalid package name")
                                return
                            }
                        }
                    } else {
                        // Each key has its own folder and file name under getApkFile; an unknown
                        // key gives null, which counts as not present.
                        val file = when (packageName) {
                            "youtube" -> getApkFile("/youtubeApk","youtube.apk")
                            "chrome" -> getApkFile("/chromeApk","chrome.apk")
                            "ard" -> getApkFile("/ardApk","ard.apk")
                            "kinomapEmbedded" -> getApkFile("/kinomapEmbeddedApk","kinomap_embedded.apk")
                            "amazon" -> getApkFile("/amazonApk","amazon.apk")
                            "netflix" -> getApkFile("/netflixApk","app.apk")
                            "zdf" -> getApkFile("/zdfApk","zdf.apk")
                            else -> null
                        }
                        // An existing file is installed instead of downloaded again, even when the
                        // row did not show the install prompt.
                        if (file?.exists()== true) {
                            Timber.i("installing application %s ",packageName)
                            activity?.get()?.let { form ->
                                form.installApplication(packageName,
                                    appsVersionModel
                                )
                            }
                        } else {
                            Timber.i("download button clicked to download the the %s ",packageName)
                            // Known keys take their URL from appsVersionModel, which is null when
                            // the model or the key is missing. Any other key downloads with an
                            // empty URL and returns.
                            val urlToDownloadFrom = when (packageName) {
                                "amazon", "chrome", "youtube", "ard", "zdf", "kinomapEmbedded", "ergoupdater", "netflix" ->
                                    appsVersionModel?.getAppData(packageName)?.downloadUrl
                                else -> {
                                    // Unknown apps are downloaded without a known URL
                                    activity?.get()?.let { form ->
                                        downloadClickedEntertainmentApplication(
                                            form, packageName, "")
                                    }
                                    return
                                }
                            }
                            // Null and empty URLs both end in the toast below instead of a
                            // download.
                            if (!urlToDownloadFrom.isNullOrEmpty()) {
                                activity?.get()?.let { form ->
                                    downloadClickedEntertainmentApplication(
                                        form, packageName, urlToDownloadFrom)
                                }
                            } else {
                                // The toast names the app by its key; only "ard" and "zdf" are
                                // replaced by their string resources. For example, "chrome" with
                                // no URL shows the message with "chrome".
                                var packName = packageName
                                if (packageName == "ard") {
                                    packName = activity?.get()?.getString(R.string.ard) ?: ""
                                }else{
                                    if (packageName == "zdf") {
                                        packName = activity?.get()?.getString(R.string.zdf) ?: ""
                                    }
                                }
                                Toast.makeText(activity?.get(), activity?.get()?.getString(R.string.download_url_not_available, packName), Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Passes the workout mode and short key to the activity's entertainmentBannerClicked; does
     * nothing once the activity is gone.
     */
    fun openEntertainment(normalWorkout: Boolean,packageName: String) {
        Timber.i("open entertainment called for package %s ",packageName)
        activity?.get()?.let { it.entertainmentBannerClicked(normalWorkout,packageName) }
    }

    /**
     * These wrappers only log and forward to the short-key handleBannerClick, using the key that
     * the matching version and URL lookups expect.
     */
    fun clickedNetflixBanner(holder: ViewHolder, isAppInstalled: Boolean) {
        Timber.i("handling the banner click for netflix")
        handleBannerClick("netflix", holder, isAppInstalled)
    }

    fun clickedYoutubeBanner(holder: ViewHolder, isAppInstalled: Boolean) {
        Timber.i("handling the banner click for youtube")
        handleBannerClick("youtube", holder, isAppInstalled)
    }
    fun clickedAmazonBanner(holder: ViewHolder, isAppInstalled: Boolean) {
        Timber.i("handling the banner click for amazon")
        handleBannerClick("amazon", holder, isAppInstalled)
    }
    fun clickedKinomapEmbeddedBanner(holder: ViewHolder, isAppInstalled: Boolean) {
        Timber.i("handling the banner click for kinomap")
        handleBannerClick("kinomapEmbedded", holder, isAppInstalled)
    }

    /**
     * Sets the row description. When storage reports a download, an app that is downloaded but not
     * installed also gets the light grey background without the store icon, as in the
     * not-installed branch of onBindViewHolder.
     */
    private fun handleEntertainmentModel(
        packageName: String,
        description: String?,
        checkAppInstall: Boolean,
        holder: ViewHolder
    ) {
        if (EntertainmentStorage.isApkDownloaded()) {
            if ((!checkAppInstall  && isAppDownloaded(packageName))) {
                // Downloaded but not yet installed: show the light background without the store icon
                holder.playStoreIcon.visibility = View.GONE
                holder.background.setBackgroundResource(R.drawable.light_grey_background)
            }
        }

        // Runs on every call, so a null description, as happens when the activity reference is
        // cleared, leaves the field empty, and it then matches no install prompt.
        holder.description.text = description
    }

    /**
     * Counts the shared list, so the count follows updateList and any outside change to the same
     * instance.
     */
    override fun getItemCount(): Int {
        return listdata.size
    }
}
