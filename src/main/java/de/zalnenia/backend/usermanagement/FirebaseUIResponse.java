/*
 * Callback that takes an email address and returns a string.
 */
package de.zalnenia.backend.usermanagement;

public interface FirebaseUIResponse {

    String onPasswordEntered(String email);
}
