package de.zalnenia.backend.server;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import de.zalnenia.backend.persistence.cache.EntertainmentCacheManager;
import de.zalnenia.frontend.activities.videoGallery.EntertainmentExtensionsKt;
import de.zalnenia.interfaces.FirebaseUpdateCallback;
import de.zalnenia.model.EntertainmentUpdates;

/**
 * Entertainment app versions: the file cache, and a fetch from the database node
 * entertainmentUpdates (served from the cache while it is fresh).
 */
public class AppsVersionDataRepository {

    private final Application application;

    public AppsVersionDataRepository(Application application) {
        this.application = application;
    }

    /**
     * The cached data, or null in the LiveData when there is no fresh cache.
     */
    public LiveData<EntertainmentUpdates> getCachedData() {
        return new MutableLiveData<>(EntertainmentCacheManager.INSTANCE.getCache(application));
    }

    public void refreshDataFromFirebase(FirebaseUpdateCallback callback) {
        EntertainmentExtensionsKt.fetchEntertainmentUpdates(callback);
    }
}
