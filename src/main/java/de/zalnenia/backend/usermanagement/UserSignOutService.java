/*
 * Builds one FirebaseFunctionCalls client for the region europe-west3 when constructed.
 * clearTokenOnUserSignOut forwards the given user id to that client unchanged.
 */
package de.zalnenia.backend.usermanagement;

import de.zalnenia.backend.network.FirebaseFunctionCalls;

import timber.log.Timber;

public class UserSignOutService {
    public static final String USER_SIGN_OUT_SERVICE_REGION = "europe-west3";
    private final FirebaseFunctionCalls firebaseFunctionCalls;

    public UserSignOutService() {
        this.firebaseFunctionCalls = new FirebaseFunctionCalls(USER_SIGN_OUT_SERVICE_REGION);
        Timber.i("UserSignOutService initialized with region: %s", USER_SIGN_OUT_SERVICE_REGION);
    }

    public void clearTokenOnUserSignOut(String userId)
    {
        this.firebaseFunctionCalls.clearTokenOnUserSignOut(userId);
    }

}
