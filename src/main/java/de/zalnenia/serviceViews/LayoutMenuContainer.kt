/*
 * Inflates the popup menu layout once at construction and exposes its child widgets as nullable
 * properties that are looked up lazily, then fills their text from string resources in a chosen
 * locale. The constructor builds a locale-specific context by copying the inflater's configuration
 * and swapping the locale, and keeps only that context's resources; the inflated view still uses
 * the inflater's own context. Each widget property looks itself up in the view on first read and
 * caches the result. Callers read the properties after construction and call localizeMenuView to
 * overwrite the default texts. Without an inflater, the view, the context and every widget stay
 * null, and localization only logs an error.
 */
package de.zalnenia.serviceViews

import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import de.zalnenia.R
import java.util.Locale
import timber.log.Timber

/**
 * layoutInflater may be null; then nothing is inflated and every lookup returns null. locale
 * affects only the strings that localizeMenuView writes, not the layout's initial inflation.
 */
class LayoutMenuContainer(layoutInflater: LayoutInflater?, locale: Locale) {

    // Context whose resources are resolved in the requested locale
    private val context = layoutInflater?.context?.let { ctx ->
        val config = Configuration(layoutInflater.context.resources.configuration)
        config.setLocale(locale)
        ctx.createConfigurationContext(config)
    }
    /**
     * Null exactly when layoutInflater or its context is null; localizeMenuView checks this before
     * touching any widget.
     */
    private val localizedResources = context?.resources

    /**
     * Written only by init, and the setter is private, so the reference does not change after
     * construction.
     */
    var view: View? = null
        private set

    /**
     * Every lazy property below calls findViewById on its first read and caches the answer. A
     * missing id yields null, and with a null view each property stays null for the object's
     * lifetime.
     */
    val clMainLayoutMenu by lazy {
        view?.findViewById<ConstraintLayout?>(R.id.backgroundMenu)
    }
    val bannerChrome by lazy {
        view?.findViewById<ConstraintLayout?>(R.id.bannerChrome)
    }

    val bluetoothIcon by lazy {
        view?.findViewById<ImageView?>(R.id.ivBluetoothIconConnection)
    }

    val bannerNetflix by lazy {
        view?.findViewById<ConstraintLayout?>(R.id.bannerNetflix)
    }

    val bannerYoutube by lazy {
        view?.findViewById<ConstraintLayout?>(R.id.bannerYoutube)
    }

    // to initiate the banner amazon UI in XML
    val bannerAmazon by lazy {
        view?.findViewById<ConstraintLayout?>(R.id.bannerAmazon)
    }

    // to initiate the bannerkinoMap in XML
    val bannerKinomap by lazy {
        view?.findViewById<ConstraintLayout?>(R.id.bannerkinoMap)
    }

    val progresslayout by lazy {
        view?.findViewById<ConstraintLayout?>(R.id.progressLayout)
    }

    val progressDownloading by lazy {
        view?.findViewById<ConstraintLayout?>(R.id.progress_downloading)
    }
    val description by lazy {
        view?.findViewById<TextView?>(R.id.in_bar_text_small_netflix)
    }

    val descriptionYoutube by lazy {
        view?.findViewById<TextView?>(R.id.in_bar_text_small_youtube)
    }
    val descriptionAmazon by lazy {
        view?.findViewById<TextView?>(R.id.in_bar_text_small_amazon)
    }

    val descriptionKinomap by lazy {
        view?.findViewById<TextView?>(R.id.in_bar_text_small_kinoMap)
    }

    val tvScanning by lazy {
        view?.findViewById<TextView?>(R.id.tvScanning)
    }
    // initiate the banner maps UI in XML
    val bannerMap by lazy {
        view?.findViewById<ConstraintLayout?>(R.id.bannerMap)
    }

    val closeBtn by lazy {
        view?.findViewById<ImageButton?>(R.id.closeBtn)
    }

    val playStrnetflix by lazy {
        view?.findViewById<ImageView?>(R.id.iv_play_store_netflix)
    }
    val playStrYoutube by lazy {
        view?.findViewById<ImageView?>(R.id.iv_play_store_youtube)
    }
    val playStrAmazon by lazy {
        view?.findViewById<ImageView?>(R.id.iv_play_store_amazon)
    }
    val playStrKinomap by lazy {
        view?.findViewById<ImageView?>(R.id.iv_play_store_kinoMap)
    }

    val scanAgain by lazy {
        view?.findViewById<ImageView?>(R.id.scanAgain)
    }

    val displaySeekbar by lazy {
        view?.findViewById<SeekBar?>(R.id.manual_progress_display)
    }

    val debugOverlay by lazy {
        view?.findViewById<Button?>(R.id.showDebugOverlay)
    }

    val layOutDebugOverlay by lazy {
        view?.findViewById<RelativeLayout?>(R.id.layOutDebugOverlay)
    }

    val simpleDebugOverlayView by lazy {
        view?.findViewById<RecyclerView?>(R.id.debug_overlay_simple_view)
    }

    val audioSeekbar by lazy {
        view?.findViewById<SeekBar?>(R.id.audio_seekbar)
    }

    val brightnessPercentage by lazy {
        view?.findViewById<TextView?>(R.id.display_progress_percentage)
    }

    val audioPercentage by lazy {
        view?.findViewById<TextView?>(R.id.audio_progress_percentage)
    }

    val tvDebugOverlay by lazy {
        view?.findViewById<TextView?>(R.id.tvDebugOverlay)
    }

    val scanList by lazy {
        view?.findViewById<RecyclerView?>(R.id.scan_list)
    }

    val dialog by lazy {
        view?.findViewById<ConstraintLayout?>(R.id.dialog_layout)
    }

    val heading by lazy {
        view?.findViewById<TextView?>(R.id.dialog_heading)
    }

    val descriptionDialog by lazy {
        view?.findViewById<TextView?>(R.id.dialog_description)
    }

    val title by lazy {
        view?.findViewById<TextView?>(R.id.title)
    }
    val display by lazy {
        view?.findViewById<TextView?>(R.id.in_bar_text_display)
    }
    val brightness by lazy {
        view?.findViewById<TextView?>(R.id.in_bar_text_brightness)
    }
    val bluetoothDevices by lazy {
        view?.findViewById<TextView?>(R.id.bluetooth_devices)
    }
    val switchUser by lazy {
        view?.findViewById<TextView?>(R.id.switch_user)
    }
    val mapRowing by lazy {
        view?.findViewById<TextView?>(R.id.in_bar_text_maps)
    }
    val rowOthers by lazy {
        view?.findViewById<TextView?>(R.id.in_bar_text_small_maps)
    }
    val chrome by lazy {
        view?.findViewById<TextView?>(R.id.in_bar_text_chrome)
    }
    /**
     * Private and read only by localizeMenuView, so the Chrome banner's small text has no public
     * handle.
     */
    private val accessBrowser by lazy {
        view?.findViewById<TextView?>(R.id.in_bar_text_small_chrome)
    }
    /**
     * Uses the same id as description, so both properties cache a reference to the same TextView.
     */
    val watchNetflix by lazy {
        view?.findViewById<TextView?>(R.id.in_bar_text_small_netflix)
    }
    /**
     * Same view as descriptionAmazon, looked up through the same id.
     */
    val watchAmazonPrime by lazy {
        view?.findViewById<TextView?>(R.id.in_bar_text_small_amazon)
    }

    /**
     * Same view as descriptionKinomap, looked up through the same id.
     */
    val watchKinomap by lazy {
        view?.findViewById<TextView?>(R.id.in_bar_text_small_kinoMap)
    }

    val okay by lazy {
        view?.findViewById<TextView?>(R.id.tv_okay)
    }

    val cancel by lazy {
        view?.findViewById<TextView?>(R.id.tv_cancel)
    }

    // toast menu
    val toastMenu by lazy {
        view?.findViewById<TextView?>(R.id.toastView)
    }

    // Heart rate section
    val hrSectionRoot: View? by lazy {
        view?.findViewById<View>(R.id.hr_section)
    }
    val hrSectionScanAgain by lazy {
        view?.findViewById<ImageView?>(R.id.hr_section_scan_again)
    }
    val hrSectionList by lazy {
        view?.findViewById<RecyclerView?>(R.id.hr_section_list)
    }
    val hrSectionEmpty by lazy {
        view?.findViewById<TextView?>(R.id.hr_section_empty)
    }
    val hrSectionProgress by lazy {
        view?.findViewById<ConstraintLayout?>(R.id.hr_section_progress)
    }
    val hrSectionProgressText by lazy {
        view?.findViewById<TextView?>(R.id.hr_section_progress_text)
    }

    /**
     * Runs after the property initializers above, so view is set before any lazy property can be
     * read from outside. Inflating with a null parent means no parent layout parameters are
     * applied to the root.
     */
    init {
        view = layoutInflater?.inflate(R.layout.popup_window_menu, null)
    }

    /**
     * Overwrites the texts of the listed widgets with strings from localizedResources, so the menu
     * shows the constructor's locale whatever the inflater's locale is. Calling it again repeats
     * the same writes, and widgets whose id is absent from the layout are skipped by the safe
     * calls.
     */
    fun localizeMenuView() {
        if (localizedResources != null) {
            description?.text = localizedResources.getString(R.string.videofeature_banner_netflix_description)
            descriptionYoutube?.text = localizedResources.getString(R.string.watch_online_videos)
            descriptionAmazon?.text = localizedResources.getString(
                R.string.videofeature_banner_amazon_description
            )
            descriptionKinomap?.text = localizedResources.getString(
                R.string.videofeature_banner_kinomap_description
            )
            tvScanning?.text = localizedResources.getString(R.string.scanning)
            heading?.text = localizedResources.getString(R.string.delete_hr_device_title)
            descriptionDialog?.text = localizedResources.getString(R.string.delete_hr_device_msg)
            okay?.text = localizedResources.getString(R.string.ok)
            cancel?.text = localizedResources.getString(R.string.cancel)
            title?.text = localizedResources.getString(R.string.menu_netflix)
            display?.text = localizedResources.getString(R.string.settings_display)
            brightness?.text = localizedResources.getString(R.string.settings_audio_bar)
            bluetoothDevices?.text = localizedResources.getString(R.string.bluetooth_devices)
            switchUser?.text = localizedResources.getString(R.string.switch_training_mode_to)
            mapRowing?.text = localizedResources.getString(R.string.normal_training_with_map)
            rowOthers?.text = localizedResources.getString(R.string.row_with_other)
            chrome?.text = localizedResources.getString(R.string.chrome)
            accessBrowser?.text = localizedResources.getString(R.string.access_browser)
            // watchNetflix, watchAmazonPrime and watchKinomap point at the same views as
            // description, descriptionAmazon and descriptionKinomap and receive the same strings,
            // so these three writes leave the text unchanged.
            watchNetflix?.text = localizedResources.getString(R.string.videofeature_banner_netflix_description)
            watchAmazonPrime?.text = localizedResources.getString(R.string.videofeature_banner_amazon_description)
            watchKinomap?.text = localizedResources.getString(R.string.videofeature_banner_kinomap_description)
        } else {
            // Reached when the container was built without an inflater; no widget text is changed.
            Timber.e("Localized resources are null")
        }
    }
}
