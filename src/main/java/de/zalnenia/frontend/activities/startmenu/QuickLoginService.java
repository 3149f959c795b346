/*
 * Wraps the quick-login cloud functions and the locally stored auto-login entries.
 * getQuickLoginUsers builds a sorted list from storage without network access. The login, delete
 * and create methods first validate their key or id and report a bad one at once through the
 * failure callback. Otherwise they call FirebaseFunctionCalls and forward the outcome
 * asynchronously when the task completes. One FirebaseFunctionCalls instance bound to a fixed
 * region serves all calls.
 */
package de.zalnenia.frontend.activities.startmenu;

import de.zalnenia.backend.network.FirebaseFunctionCalls;
import de.zalnenia.backend.usermanagement.AutoLoginManager;
import de.zalnenia.interfaces.QuickLoginGenericCallBack;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import timber.log.Timber;

public class QuickLoginService {

    /**
     * Region handed to FirebaseFunctionCalls for every call this service makes.
     */
    public static final String QUICK_LOGIN_SERVICE_REGION = "europe-west1";
    private final FirebaseFunctionCalls firebaseFunctionCalls;

    public QuickLoginService() {
        this.firebaseFunctionCalls = new FirebaseFunctionCalls(QUICK_LOGIN_SERVICE_REGION);
        Timber.i("QuickLoginService initialized with region: %s", QUICK_LOGIN_SERVICE_REGION);
    }

    /**
     * Builds one entry per stored id; a null or blank stored name becomes "user", and no stored
     * ids gives an empty list. Sorting ignores case, so the names "bob" and "Alice" come out as
     * Alice, bob.
     */
    public List<QuickLoginUser> getQuickLoginUsers() {
        Set<String> uuids = AutoLoginManager.getAutoLoginUIds();
        List<QuickLoginUser> users = new ArrayList<>();
        for (String uuid : uuids) {
            String userName = AutoLoginManager.getAutoLoginUserName(uuid);
            if (userName == null || userName.trim().isEmpty()) {
                userName = "user";
            }
            users.add(new QuickLoginUser(uuid, userName));
        }
        // Sort users alphabetically by userName
        users.sort(Comparator.comparing(user -> user.userName, String.CASE_INSENSITIVE_ORDER));
        Timber.i("Retrieved %d quick login users", users.size());
        return users;
    }

    /**
     * Resolves the uuid to its stored login key; with no key, onFailure receives an
     * IllegalArgumentException synchronously and nothing is sent. Otherwise exactly one of the two
     * consumers runs once the remote task completes.
     */
    public void loginWithQuickLogin(String uuid, String ergoId, Consumer<String> onSuccess, Consumer<Exception> onFailure) {
        String loginKey = AutoLoginManager.getAutoLoginFirebaseKey(uuid);
        if (loginKey == null || loginKey.isEmpty()) {
            Timber.e("loginWithQuickLogin failed: Invalid login key for UUID: %s", uuid);
            onFailure.accept(new IllegalArgumentException("Invalid login key"));
            return;
        }
        Timber.i("Attempting quick login for UUID: %s, ergoId: %s", uuid, ergoId);
        firebaseFunctionCalls.quickLogin(loginKey, ergoId)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        // The result string is passed to onSuccess unparsed.
                        String resultJson = task.getResult();
                        Timber.i("Quick login successful for UUID: %s", uuid);
                        onSuccess.accept(resultJson);
                    } else {
                        Timber.e(task.getException(), "Quick login failed for UUID: %s", uuid);
                        onFailure.accept(task.getException());
                    }
                });
    }

    /**
     * Unlike loginWithQuickLogin, takes the login key directly instead of looking it up by uuid.
     * Only the key is checked, and the callback gets the completed task on success.
     */
    public void deleteQuickLogin(String ergoId, String loginKey, QuickLoginGenericCallBack callback) {
        if (loginKey == null || loginKey.isEmpty()) {
            Timber.e("deleteQuickLogin failed: Invalid login key for UUID: %s", loginKey);
            callback.onFailure(new IllegalArgumentException("Invalid login key"));
            return;
        }
        Timber.i("Attempting to delete quick login for ergoId: %s", ergoId);
        firebaseFunctionCalls.deleteQuickLogin(ergoId, loginKey)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        Timber.i("Quick login deleted successfully for ergoId: %s", ergoId);
                        callback.onSuccess(task);
                    } else {
                        Timber.e(task.getException(), "Failed to delete quick login for UUID: %s", ergoId);
                        callback.onFailure(task.getException());
                    }
                });
    }

    /**
     * Only ergoId is validated; userId goes to the remote call unchecked, including null.
     */
    public void createQuickLogin(String ergoId, String userId, QuickLoginGenericCallBack createLoginCallback) {
        if (ergoId == null || ergoId.isEmpty()) {
            Timber.e("createQuickLogin failed: ergoId is null or empty");
            createLoginCallback.onFailure(new IllegalArgumentException("ergoId is null or empty"));
            return;
        }
        Timber.i("Creating quick login for userID: %s, ergoId: %s", userId, ergoId);
        firebaseFunctionCalls.createQuickLogin(ergoId, userId)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        Timber.i("Quick login created successfully for userID: %s", userId);
                        createLoginCallback.onSuccess(task);
                    } else {
                        Timber.e(task.getException(), "Failed to create quick login for userID: %s", userId);
                        createLoginCallback.onFailure(task.getException());
                    }
                });
    }
}
