/*
 * Sends three asynchronous API calls through the shared Retrofit service. Each outcome goes first
 * to the caller's listener and then to this object's own success or fail handler, which updates
 * the static connection state and notifies the ping handler. The software-update call also has a
 * backoff stored in preferences. A DNS failure on that call raises a stored level and a deadline,
 * and later update checks are refused until the deadline passes. Any HTTP response, even an error
 * status, and any success report reset the backoff, so only back-to-back DNS failures make it
 * grow.
 */
package de.zalnenia.backend.network;

import de.zalnenia.backend.network.requests.ApiClient;
import de.zalnenia.backend.network.requests.init.InitRequestDTO;
import de.zalnenia.backend.network.requests.init.InitResponseDTO;
import de.zalnenia.backend.network.requests.ping.PingNetworkHandler;
import de.zalnenia.backend.network.requests.selfpromotion.PromotionRequestDTO;
import de.zalnenia.backend.network.requests.selfpromotion.PromotionResponseDTO;
import de.zalnenia.backend.network.requests.softwareupdate.SoftwareUpdateRequestDTO;
import de.zalnenia.backend.network.requests.softwareupdate.SoftwareUpdateResponseDTO;
import de.zalnenia.backend.persistence.PrefStorage;

import java.net.UnknownHostException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class NetworkConnection implements SuccessListener {
    /**
     * These preference keys hold the backoff level (0 to 6) and the deadline in epoch
     * milliseconds; 0 for both means there is no backoff.
     */
    private static final String PREF_UPDATE_BACKOFF_LEVEL = "de.zalnenia.net.backoff.update.level";
    private static final String PREF_UPDATE_BACKOFF_UNTIL = "de.zalnenia.net.backoff.update.until";
    public static final String TAG = "Network";
    /**
     * The field is static, so all instances share it; any success report sets it to INTERNET and
     * any failure report, including an HTTP error, sets it to NONE.
     */
    public static ConnectionState connectionState = ConnectionState.NONE;

    private final PingNetworkHandler pingNetworkHandler;

    public NetworkConnection() {
        Timber.i("Creating NetworkConnection");
        this.pingNetworkHandler = new PingNetworkHandler();
    }

    public void requestInitialConfiguration(InitRequestDTO pojo, final ObjectSuccessListener<InitResponseDTO> listener) {
        Call<InitResponseDTO> call = ApiClient.getService().requestConfiguration(pojo);
        call.enqueue(new Callback<InitResponseDTO>() {
            @Override
            public void onResponse(Call<InitResponseDTO> call, Response<InitResponseDTO> response) {
                // Reaching onResponse means the host was resolved and answered, so the update
                // backoff is cleared even when the status code is an error.
                clearUpdateBackoff();
                if(response.isSuccessful() && response.body()!=null){
                    listener.onSuccess(response.body());
                    NetworkConnection.this.onSuccess();
                }else {
                    Timber.w("API Error on requestInitialConfiguration: %d %s", response.code(), response.message());
                    listener.onFail();
                    NetworkConnection.this.onFail();
                }
            }

            @Override
            public void onFailure(Call<InitResponseDTO> call, Throwable t) {
                logNetworkFailure("requestInitialConfiguration", t);
                listener.onFail();
                NetworkConnection.this.onFail();
            }
        });
    }

    /**
     * Returns true when no deadline was stored (the default is 0) or when the stored deadline has
     * passed.
     */
    private boolean isUpdateCheckAllowedNow() {
        long until = PrefStorage.getLong(PREF_UPDATE_BACKOFF_UNTIL, 0);
        return System.currentTimeMillis() >= until;
    }

    private void onUpdateDnsFailure(Throwable t) {
        // Only DNS-resolution failures make the backoff grow; timeouts and other I/O errors leave
        // the level and deadline as they are.
        if (!isDnsFailure(t)) {
            return;
        }
        int current = PrefStorage.getInt(PREF_UPDATE_BACKOFF_LEVEL, 0);
        // The level goes up by one for each DNS failure in a row and stops at 6; for example,
        // stored level 2 becomes 3, which gives a 900000 ms wait measured from now.
        int next = Math.min(current + 1, 6);
        long delay = backoffForLevel(next);
        long until = System.currentTimeMillis() + delay;
        PrefStorage.putInt(PREF_UPDATE_BACKOFF_LEVEL, next);
        PrefStorage.putLong(PREF_UPDATE_BACKOFF_UNTIL, until);
        Timber.w("Update-check DNS failure -> backoff level=%d for %dms", next, delay);
    }

    private void logNetworkFailure(String operation, Throwable t) {
        // DNS failures are logged as warnings with only the message, and all other failures as
        // errors with the full stack trace.
        if (isDnsFailure(t)) {
            Timber.w("Network DNS failure on %s: %s", operation, t.getMessage());
        } else {
            Timber.e(t, "Network Failure on %s", operation);
        }
    }

    private boolean isDnsFailure(Throwable t) {
        // Walks the whole cause chain, so a wrapped UnknownHostException or resolver message is
        // still found; a null Throwable gives false.
        while (t != null) {
            if (t instanceof UnknownHostException) {
                return true;
            }
            String message = t.getMessage();
            // This catches resolver error text that can appear in a message even when the
            // exception is not an UnknownHostException.
            if (message != null && (message.contains("EAI_NODATA") || message.contains("android_getaddrinfo failed"))) {
                return true;
            }
            t = t.getCause();
        }
        return false;
    }

    public void clearUpdateBackoff() {
        PrefStorage.putInt(PREF_UPDATE_BACKOFF_LEVEL, 0);
        PrefStorage.putLong(PREF_UPDATE_BACKOFF_UNTIL, 0);
    }

    public void checkForSoftwareUpdate(SoftwareUpdateRequestDTO dto, final ObjectSuccessListener2<SoftwareUpdateResponseDTO> listener) {
        // A refused check fails at once through the listener with an UpdateBackoffException; it
        // never reaches the network or this object's onFail, so the connection state stays
        // unchanged.
        if (!isUpdateCheckAllowedNow()) {
            // The value is clamped at zero because the deadline can pass between the check above
            // and this read.
            long remainingMs = Math.max(0, PrefStorage.getLong(PREF_UPDATE_BACKOFF_UNTIL, 0) - System.currentTimeMillis());
            Timber.w("Skipping update-check due to backoff (%dms left)", remainingMs);
            listener.onFail(new UpdateBackoffException(remainingMs));
            return;
        }
        Timber.i("Starting the request to check for updates");
        Call<SoftwareUpdateResponseDTO> call = ApiClient.getService().checkForSoftwareUpdate(dto);
        call.enqueue(new Callback<SoftwareUpdateResponseDTO>() {
            @Override
            public void onResponse(Call<SoftwareUpdateResponseDTO> call, Response<SoftwareUpdateResponseDTO> response) {
                clearUpdateBackoff();
                if(response.isSuccessful() && response.body()!=null){
                    listener.onSuccess(response.body());
                    NetworkConnection.this.onSuccess();
                }else {
                    Timber.w("API Error on checkForSoftwareUpdate: %d %s", response.code(), response.message());
                    // An HTTP error passes null because there is no exception; the network-failure
                    // path below passes the Throwable instead.
                    listener.onFail(null);
                    NetworkConnection.this.onFail();
                }
            }

            @Override
            public void onFailure(Call<SoftwareUpdateResponseDTO> call, Throwable t) {
                logNetworkFailure("checkForSoftwareUpdate", t);
                // The backoff is recorded before the listener runs, so a listener that retries at
                // once is already blocked.
                onUpdateDnsFailure(t);
                listener.onFail(t);
                NetworkConnection.this.onFail();
            }
        });
    }

    public void selfPromoteToBeta(final ObjectSuccessListener<PromotionResponseDTO> listener) {
        // The request object is built empty here, so this call takes no input from the caller.
        PromotionRequestDTO dto = new PromotionRequestDTO();
        Call<PromotionResponseDTO> call = ApiClient.getService().selfPromoteToBeta(dto);
        call.enqueue(new Callback<PromotionResponseDTO>() {
            @Override
            public void onResponse(Call<PromotionResponseDTO> call, Response<PromotionResponseDTO> response) {
                clearUpdateBackoff();
                if(response.isSuccessful() && response.body()!=null){
                    listener.onSuccess(response.body());
                    NetworkConnection.this.onSuccess();
                }else {
                    Timber.w("API Error on selfPromoteToBeta: %d %s", response.code(), response.message());
                    listener.onFail();
                    NetworkConnection.this.onFail();
                }
            }

            @Override
            public void onFailure(Call<PromotionResponseDTO> call, Throwable t) {
                logNetworkFailure("selfPromoteToBeta", t);
                listener.onFail();
                NetworkConnection.this.onFail();
            }
        });

    }

    /**
     * This is the shared success handler for every call: it tells the ping handler a request was
     * served, marks the connection as INTERNET and clears the backoff.
     */
    @Override
    public void onSuccess() {
        Timber.d("Success report");
        pingNetworkHandler.onRequestServed();
        connectionState = ConnectionState.INTERNET;
        clearUpdateBackoff();
    }

    /**
     * Marks the connection as NONE; the backoff is left alone, because only the update check's
     * onFailure changes it.
     */
    @Override
    public void onFail() {
        Timber.d("Fail report");
        connectionState = ConnectionState.NONE;
    }

    public void onDestroy() {
        pingNetworkHandler.stop();
    }

    /**
     * Maps a level to a wait in milliseconds: level 1 is 1 minute, 2 is 5 minutes, 3 is 15
     * minutes, 4 is 30 minutes, 5 is 1 hour, and 6 or any other value falls to the default of 2
     * hours.
     */
    private long backoffForLevel(int level) {
        switch (level) {
            case 1:
                return 60_000L;
            case 2:
                return 300_000L;
            case 3:
                return 900_000L;
            case 4:
                return 1_800_000L;
            case 5:
                return 3_600_000L;
            default:
                return 7_200_000L;
        }
    }
}
