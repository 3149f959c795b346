/*
 * Interface with a password request that receives a FirebaseUIResponse, and a dismiss signal.
 */
package de.zalnenia.backend.usermanagement;

public interface FirebaseUserUICallback {

    void onPasswordCreateRequest(FirebaseUIResponse uiResponse);

    void canDismissDialog();

}
