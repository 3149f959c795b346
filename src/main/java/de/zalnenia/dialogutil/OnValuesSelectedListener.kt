/*
 * Callback that receives a selected start and stop value.
 */
package de.zalnenia.dialogutil

interface OnValuesSelectedListener {
    fun onValuesSelected(start: Int, stop: Int)
}
