package de.zalnenia;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import de.zalnenia.backend.server.RemoteConfigManager;
import de.zalnenia.frontend.custumviews.SettingsNotification;

import timber.log.Timber;

/**
 * Handles incoming push messages and forwards any new tokens to the server.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

  /**
   * A topic used to receive remote config updates.
   */
  public static final String TOPIC_REMOTE_CONFIG = "PUSH_RC";

  /**
   * A key for data dictionary which indicates remote configuration fetch request.
   */
  public static final String KEY_REMOTE_CONFIG_STATE = "CONFIG_STATE";

  /**
   * Sends the new registration token to the remote database.
   * Ensures the client is also subscribed to remote config updates.
   *
   * @param token the newly generated token
   */
  @Override
  public void onNewToken(String token) {
    Timber.d("Refreshed token: %s", token);

    // Resubscribed on every token refresh, so a client with a new token still receives remote
    // config pushes on this topic.
    FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_REMOTE_CONFIG);
    ((ErgoApplication)getApplication()).getRemoteDatabase().sendRegistrationToServer(token);
  }

  /**
   * Triggers a remote config fetch if the message data contains the config key,
   * otherwise displays the received message as a notification.
   *
   * @param remoteMessage the received message
   */
  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    super.onMessageReceived(remoteMessage);

    Timber.w("Received msg  %s", remoteMessage.toString());

    // Only the key's presence matters here; its value is never read.
    if (remoteMessage.getData().containsKey(KEY_REMOTE_CONFIG_STATE)) {
      RemoteConfigManager.getInstance().fetchNow();
    } else {
      try {
        // getNotification() is null for data-only messages. The resulting exception is swallowed
        // by the catch below.
        SettingsNotification.makeText(getApplicationContext(), remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), 2500L);
      } catch (Exception e) {
        // messages without a notification payload are ignored
      }
    }
  }

}
