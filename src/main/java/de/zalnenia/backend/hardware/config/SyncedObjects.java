/*
 * Holds one DynamicIcvtOffsetParams and one HandleCounterMinimum, created with this object and
 * never replaced. Every caller of the getters therefore gets the same shared instances.
 */
package de.zalnenia.backend.hardware.config;

public class SyncedObjects {


    private final DynamicIcvtOffsetParams mDynamicIcvtOffsetParams = new DynamicIcvtOffsetParams();
    private final HandleCounterMinimum mHandleCounterMinimum = new HandleCounterMinimum();

    public DynamicIcvtOffsetParams getDynamicIcvtOffsetParams() {
        return mDynamicIcvtOffsetParams;
    }

    public HandleCounterMinimum getHandleCounterMinimum() {
        return mHandleCounterMinimum;
    }
}
