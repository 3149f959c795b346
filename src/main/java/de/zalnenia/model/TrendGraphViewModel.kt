package de.zalnenia.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import de.zalnenia.frontend.trendGraphFragment.StatsInterval

import kotlin.Pair

import timber.log.Timber

class TrendGraphViewModel : ViewModel() {

    /**
     * Selected statsInterval and selected item index of the trend graph fragment.
     */
    val trendGraphFragSelectedValues = MutableLiveData<Pair<StatsInterval?, Int>>()
    /**
     * Exposes the getter to Java as hasRunOnce() instead of getHasRunOnce().
     */
    @get:JvmName("hasRunOnce")
    var hasRunOnce: Boolean = false

    /**
     * Resets the selected values when the view model is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        // Clears the interval and resets the index to 0. Setting value needs the main thread,
        // where onCleared is called.
        trendGraphFragSelectedValues.value = Pair(null, 0)
        hasRunOnce = false
        Timber.d("TrendGraphViewModel has been cleared")
    }
}
