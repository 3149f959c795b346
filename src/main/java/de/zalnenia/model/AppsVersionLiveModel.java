/*
 * Gives the UI two LiveData streams of EntertainmentUpdates: one taken once from the repository's
 * cache when the model is built, and one filled each time refreshDataFromFirebase finishes. The
 * repository is created per view model from the Application. The refresh callback posts either the
 * fetched data or null to liveUpdate, so observers of getLiveUpdate must treat null as a failed
 * fetch.
 */
package de.zalnenia.model;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import de.zalnenia.backend.server.AppsVersionDataRepository;
import de.zalnenia.interfaces.FirebaseUpdateCallback;

import timber.log.Timber;

public class AppsVersionLiveModel extends AndroidViewModel {


    private final AppsVersionDataRepository repository;
    private final LiveData<EntertainmentUpdates> cachedData;

    /**
     * Package-private, so classes in de.zalnenia.model can post to it directly. Others only get the
     * read-only view from getLiveUpdate.
     */
    MutableLiveData<EntertainmentUpdates> liveUpdate = new MutableLiveData<>();

    public AppsVersionLiveModel(Application application) {
        super(application);
        this.repository = new AppsVersionDataRepository(application);
        // Fetched once here, so getCachedData returns this same LiveData instance for the whole
        // life of the view model.
        this.cachedData = repository.getCachedData();
    }

    // refresh with callback
    public void refreshDataFromFirebase() {


        Timber.d("calling refresh data");
        // Each call starts a new fetch; nothing stops overlapping refreshes, and whichever
        // callback posts last wins.
        repository.refreshDataFromFirebase(new FirebaseUpdateCallback() {
            @Override
            public void onSuccess(EntertainmentUpdates data) {
                Timber.i("Successfully fetched fresh data from Firebase");
                // postValue may be called from any thread, so this works whichever thread the
                // repository calls back on; quick successive posts can merge so observers see only
                // the last value.
                liveUpdate.postValue(data);
            }

            @Override
            public void onFailure(String errorMessage) {
                Timber.e("Failed to refresh data from Firebase: %s", errorMessage);
                liveUpdate.postValue(null); // post null on failure
            }
        });
    }


    /**
     * gets the cached entertainment updates
     *
     * @return cached entertainment updates
     */
    public LiveData<EntertainmentUpdates> getCachedData() {
        return cachedData;
    }

    public LiveData<EntertainmentUpdates> getLiveUpdate() {
        return liveUpdate;
    }


}
