/*
 * Immutable pair of float readings, mPos and mNeg, fixed in the constructor; RpmDataModel wraps
 * every update in a new instance.
 */
package de.zalnenia.model;

public class RpmData {
    private final float mPos;
    private final float mNeg;

    public RpmData(float mPos, float mNeg) {
        this.mPos = mPos;
        this.mNeg = mNeg;
    }

    public float getmNeg() {
        return mNeg;
    }

    public float getmPos() {
        return mPos;
    }
}
