/*
 * Four stats periods, ordered from shortest to longest.
 */
package de.zalnenia.frontend.trendGraphFragment

enum class StatsInterval {
    DAILY, WEEKLY, MONTHLY, YEARLY
}
