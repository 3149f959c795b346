/*
 * Builds the header overlay by inflating the header layout and looking up its child views lazily
 * on first access. It also keeps a copy of the inflater's context set to the given locale.
 * localizeTopContainerView fills the header texts from those locale-specific resources, whatever
 * the device language is. With a null inflater the view, every lookup and the resources are null,
 * and localizing only logs an error.
 */
package de.zalnenia.serviceViews

import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.ViewStub
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import de.zalnenia.R
import de.zalnenia.frontend.RowBottomElementRight
import de.zalnenia.frontend.custumviews.InfiniteProgressHeader
import de.zalnenia.frontend.custumviews.ProgressHeader

import java.util.Locale

import timber.log.Timber

class LayoutTopContainer(layoutInflater: LayoutInflater?, locale: Locale) {


    /**
     * Copies the configuration before setting the locale, so the inflater's own context keeps its
     * locale. createConfigurationContext returns a new context whose resources resolve strings in
     * the given locale.
     */
    private val context = layoutInflater?.context?.let { context ->
        val rConfiguration = Configuration(context.resources.configuration)
        rConfiguration.setLocale(locale)
        context.createConfigurationContext(rConfiguration)
    }

    private val localizedResources = context?.resources

    /**
     * Inflated with no parent, so the root view is not attached anywhere by this class.
     */
    var view = layoutInflater?.inflate(R.layout.popup_window_header, null)
        private set

    val headerTopView by lazy { view?.findViewById<ProgressHeader>(R.id.video_rowing_header_top) }
    val rowTopElementTime by lazy { view?.findViewById<RowBottomElementRight>(R.id.rowElementTimeElapsed) }
    val fullScreenBtn by lazy { view?.findViewById<RelativeLayout>(R.id.rlFullScreen) }
    val description by lazy { view?.findViewById<TextView>(R.id.tvDescription) }
    val customMainLayout by lazy { view?.findViewById<RelativeLayout>(R.id.customView) }



    val headerBackgroundCB by lazy { view?.findViewById<ConstraintLayout>(R.id.headerBackgroundCB) }
    val cbDontShowHeader by lazy { view?.findViewById<CheckBox>(R.id.cbDontShowHeader) }
    val dontShow by lazy { view?.findViewById<TextView>(R.id.tvDontShowHeader) }

    /**
     * Passes an empty label for indices 0, 1 and 2 of the time element and then resizes its text.
     * It then sets the back, don't-show and description strings from the localized resources.
     */
    fun localizeTopContainerView() {
        localizedResources?.let {
            rowTopElementTime?.setLabel("", 0)
            rowTopElementTime?.setLabel("", 1)
            rowTopElementTime?.setLabel("", 2)
            rowTopElementTime?.setTextSize()
            // The back text is set only when both the header and its left button were found.
            headerTopView?.btnLeft?.also {
                it.text = localizedResources.getString(R.string.back)
            }
            dontShow?.text = localizedResources.getString(R.string.dont_show_msg_again)
            description?.text = localizedResources.getString(R.string.expand_view_header_description_header)
        } ?: run {
            Timber.e("Localized resources are null")
        }
    }

    val infiniteProgressHeader by lazy { view?.findViewById<InfiniteProgressHeader>(R.id.infinite_rowing_header) }

    val stub by lazy { view?.findViewById<ViewStub>(R.id.stub_infinite_header) }
}
