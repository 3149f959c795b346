/*
 * A closed set of four period kinds, so a when over it needs no else branch.
 */
package de.zalnenia.utils

sealed class StatType {
    object Daily   : StatType()
    object Weekly  : StatType()
    object Monthly : StatType()
    object Yearly  : StatType()
}
