/*
 * Sorts Bluetooth devices so connected ones come first; swapping the arguments to compareValues
 * reverses its false-before-true order.
 */
package de.zalnenia.services

import de.zalnenia.backend.hardware.heartrate.hr.ExtendedBluetoothDevice
import kotlin.comparisons.compareValues

class DescendingConnectedComparator : Comparator<ExtendedBluetoothDevice> {

    override fun compare(o1: ExtendedBluetoothDevice, o2: ExtendedBluetoothDevice): Int {
        return compareValues(o2.isConnected, o1.isConnected)
    }

}
