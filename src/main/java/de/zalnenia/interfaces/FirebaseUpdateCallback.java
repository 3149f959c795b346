/*
 * Callback that delivers an EntertainmentUpdates object on success or an error message on failure.
 */
package de.zalnenia.interfaces;

import de.zalnenia.model.EntertainmentUpdates;

public interface FirebaseUpdateCallback {
  void onSuccess(EntertainmentUpdates update);

  void onFailure(String error);
}
