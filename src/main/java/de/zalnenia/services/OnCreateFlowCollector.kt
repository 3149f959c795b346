/*
 * Collects emitted interval lists and rebuilds the service's header layout when a list is
 * non-empty and differs in size from the current workout's intervals; an empty list is ignored.
 */
package de.zalnenia.services

import de.zalnenia.ErgoApplication
import de.zalnenia.backend.workout.WorkoutInterval
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

class OnCreateFlowCollector(private val service: EntertainmentForegroundService) : FlowCollector<List<WorkoutInterval>> {
    override suspend fun emit(intervalList: List<WorkoutInterval>) {
        if (intervalList.isNotEmpty()) {
            // Only sizes are compared: 4 emitted against 3 current updates the header, while 3
            // against 3 does nothing even if the contents differ.
            if (ErgoApplication.getWorkout().intervals.size != intervalList.size) {
                service.setHeaderLayout(intervalList)

                Timber.d(
                    "Service received %d intervals; current workout has %d intervals. Intervals: %s",
                    intervalList.size,
                    ErgoApplication.getWorkout().intervals.size,
                    intervalList
                )
            }
        }
    }
}
