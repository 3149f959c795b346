/*
 * Lazily builds one shared Retrofit service for the backend API, with Gson turning request and
 * response objects into JSON. On first use the base URL is read from stored preferences, falling
 * back to the built-in default. Later changes to that preference are not seen, because the built
 * service is cached in a static field.
 */
package de.zalnenia.backend.network.requests;

import de.zalnenia.backend.persistence.PrefConstants;
import de.zalnenia.backend.persistence.PrefStorage;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    private static final String BASE_URL = "https://update-server.example/";
    private static ErgoAPIService apiService;

    /**
     * Synchronized, so two threads calling for the first time cannot each build a client. Retrofit
     * rejects a base URL whose path does not end in a slash, so a stored value needs one.
     */
    public static synchronized ErgoAPIService getService() {
        if (apiService == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .build();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(PrefStorage.getString(PrefConstants.PREF_KEY_UPDATE_SERVER, BASE_URL))
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            apiService = retrofit.create(ErgoAPIService.class);
        }
        return apiService;
    }
}
