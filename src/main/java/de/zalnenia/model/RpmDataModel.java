/*
 * Keeps the latest RpmData in a ViewModel's LiveData so observers survive configuration changes
 * and receive each new reading.
 */
package de.zalnenia.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class RpmDataModel extends ViewModel {

    private final MutableLiveData<RpmData> data = new MutableLiveData<>();

    public void setData(float mPos, float mNeg) {
        // setValue must be called on the main thread, so setData carries the same precondition.
        data.setValue(new RpmData(mPos, mNeg));

    }

    public LiveData<RpmData> getData() {
        return data;
    }
}
