/*
 * Holds the current workout interval list as a state flow for observers to collect; setIntervals
 * stores a copy of the given list, and null becomes an empty list.
 */
package de.zalnenia.utils

import de.zalnenia.backend.workout.WorkoutInterval

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

object WorkoutIntervalsRepository {
    private val _intervals = MutableStateFlow<List<WorkoutInterval>>(emptyList())
    val intervals: StateFlow<List<WorkoutInterval>> = _intervals

    fun setIntervals(list: List<WorkoutInterval>?) {
        _intervals.value = list?.toList() ?: emptyList()
    }
}
