package de.zalnenia.backend.network.requests.ping;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.format.DateUtils;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.logging.Crashlytics;
import de.zalnenia.backend.network.ConnectionState;
import de.zalnenia.backend.network.NetworkConnection;
import de.zalnenia.backend.network.requests.ApiClient;
import de.zalnenia.utils.NetworkState;

import java.util.concurrent.atomic.AtomicLong;

import retrofit2.Response;

import timber.log.Timber;

public class PingNetworkHandler implements Runnable {

    private static final long CONNECTION_CHECK_INTERVAL = 15 * DateUtils.SECOND_IN_MILLIS;

    private Handler handler;
    private HandlerThread handlerThread;
    private volatile boolean started = false;
    private final AtomicLong lastSignOfLife = new AtomicLong(0);
    public PingNetworkHandler() {
        try {
            this.handlerThread = new HandlerThread("PingHT");
            handlerThread.start();
            this.handler = new Handler(handlerThread.getLooper());
            start();
        } catch (Exception e) {
            Timber.e(e, "Failed to start PingLoopHandlerThread");
        }
    }

    private void start() {
        if (started) return;
        started = true;
        handler.postDelayed(this, CONNECTION_CHECK_INTERVAL);
    }

    public void stop() {
        started = false;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (handlerThread != null) {
            handlerThread.quit();
        }
    }

    public synchronized void onRequestServed() {
        this.lastSignOfLife.set(System.currentTimeMillis());
    }

    @Override
    public void run() {
        // 1. Connectivity Gate: Don't attempt ping if the network is not validated
        if (ErgoApplication.getInstance() != null && !NetworkState.isValidated(ErgoApplication.getInstance())) {
            Timber.d("Skipping ping: Network is not validated.");
            Crashlytics.log("PingNetworkHandler: Skipping ping - network not validated");
            // Reschedule the next check without executing a network call
            if (started && handler != null) {
                handler.postDelayed(this, CONNECTION_CHECK_INTERVAL);
            }
            return;
        }

        String ergoID = ErgoApplication.getErgoID();

        // 2. Freshness Gate: Only ping if the 15-second interval has actually passed
        if (this.lastSignOfLife.get() + CONNECTION_CHECK_INTERVAL < System.currentTimeMillis() &&
                ergoID != null && !ergoID.isEmpty()) {

            Timber.d("Executing periodic ping...");
            Crashlytics.log("PingNetworkHandler: Executing periodic ping for " + ergoID);

            try {
                PingRequestDTO pingRequest = new PingRequestDTO(ergoID);
                Response<PingResponseDTO> response = ApiClient.getService().sendPing(pingRequest).execute();

                if (response.isSuccessful() && response.body() != null) {
                    handleSuccess(response.body());
                } else {
                    // Handle HTTP error codes (e.g., 503 Service Unavailable)
                    handleFailure(String.format("API Error: %d %s", response.code(), response.message()));
                }
            } catch (Exception e) {
                // Catch: UnknownHostException, SocketTimeoutException, etc., to prevent handler crash
                handleFailure("Network Failure: " + e.getMessage());
            }
        } else {
            Timber.d("Skipping ping request, not due yet.");
        }

        // Reschedule the next check for 15 seconds from now
        if (started && handler != null) {
            handler.postDelayed(this, CONNECTION_CHECK_INTERVAL);
        }
    }

    /**
     * Processes the successful ping body.
     */
    private void handleSuccess(PingResponseDTO body) {
        Timber.i("Ping successful. Server response: %s", body.toString());
        Crashlytics.log("PingNetworkHandler: Ping successful");
        this.lastSignOfLife.set(System.currentTimeMillis());
    }

    /**
     * Processes network failures and marks the connection as lost.
     */
    private void handleFailure(String errorMessage) {
        Timber.w("Ping failed: %s", errorMessage);
        Crashlytics.log("PingNetworkHandler: Ping failed - " + errorMessage);

        // Mark the connection as lost
        NetworkConnection.connectionState = ConnectionState.NONE;

        // Note: We do not update lastSignOfLife here, ensuring the next loop
        // immediately triggers a retry if the interval has passed.
    }
}
