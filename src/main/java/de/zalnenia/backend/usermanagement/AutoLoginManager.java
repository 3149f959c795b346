/*
 * Keeps a per-device list of user ids that have a quick login, and stores an auth token, display
 * name and photo URL for each id under keys built from that id. QuickLoginService keeps the list
 * in step with the server. addAutoLogin saves the id before its request and rolls it back on any
 * failure. updateExistingUsersAutoLogin refreshes the stored values but keeps the old ones on
 * failure. removeAutoLogin deletes on the server first and clears local data only when the server
 * reports localDeletion. Server results arrive later in callbacks, so each callback either rereads
 * the stored id set or reuses the one read before the request.
 */
package de.zalnenia.backend.usermanagement;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.functions.HttpsCallableResult;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.persistence.PersonalAccountStorage;
import de.zalnenia.backend.server.RealtimeDatabase;
import de.zalnenia.frontend.activities.startmenu.QuickLoginService;
import de.zalnenia.frontend.custumviews.SettingsNotification;
import de.zalnenia.interfaces.GenericCallBack;
import de.zalnenia.interfaces.QuickLoginGenericCallBack;
import de.zalnenia.utils.LocaleHelper;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

public class AutoLoginManager {

    // migration
    public static final String SHAREDPREFS_QUICKLOGIN_VERSION = "auto_quick_login_version";

    public static final String SHAREDPREFS_QUICKLOGIN_PROFILE_MIGRATION = "auto_quick_login_profile_migration";

    /**
     * The relative path in the firebase database.
     */
    public static final String REL_AUTO_LOGIN_PATH = "quickLogin/";

    /**
     * The names for shared preferences access.
     */
    public static final String SHAREDPREFS_UID_LIST = getUuIdPrefs();

    /**
     * Each pattern is filled with a user id, so id u7 gives auto_auth_key:u7. The three patterns
     * together hold one user's token, name and photo URL, and every local removal path here clears
     * all three.
     */
    public static final String SHAREDPREFS_AUTH_KEY = "auto_auth_key:%s";
    public static final String SHAREDPREFS_NAME_KEY = "auto_name_key:%s";
    public static final String SHAREDPREFS_PIC_KEY = "auto_photo_url_key:%s";

    /**
     * addAutoLogin returns without notice once the stored id set holds 25 ids.
     * updateExistingUsersAutoLogin counts the stored id itself and does nothing only above that size.
     */
    public static final int MAX_NR_AUTO_LOGINS = 25;

    /**
     * Set once by the constructor. onDestroy calls closeLoginManager only when this is non-null.
     */
    private final String listenerErgoId;

    /**
     * Instance flag that starts true and changes only through setQuickLoginEnabled. The static
     * quick login methods in this class cannot read it.
     */
    private boolean quickLoginEnabled = true;

    public AutoLoginManager(String ergoId) {
        listenerErgoId = ergoId;
    }

    /**
     * Does nothing when there is no current account id. Otherwise it clears the three stored
     * values of each listed id that still reports an enabled quick login, then passes null to
     * setUuIdSet, then deletes the account's whole quickLogin node remotely.
     */
    public static void deleteAllAutoLogins() {
        String ergoId = ErgoApplication.getErgoID();
        if (ergoId == null) {
            return;
        }
        Set<String> uuids = PersonalAccountStorage.getUuIdSet();
        FirebaseDatabase database = RealtimeDatabase.getQuickLoginDatabase();
        // iterate over a copy, the set itself is modified in the loop
        for (String uuid : new HashSet<>(uuids)) {
            // Ids that report no enabled quick login are skipped here, so their per-id keys are
            // left alone.
            if (hasAutoLoginEnabled(uuid)) {
                uuids.remove(uuid);
                PersonalAccountStorage.removeUuId(String.format(SHAREDPREFS_AUTH_KEY, uuid));
                PersonalAccountStorage.removeUuId(String.format(SHAREDPREFS_NAME_KEY, uuid));
                PersonalAccountStorage.removeUuId(String.format(SHAREDPREFS_PIC_KEY, uuid));
            }
        }
        PersonalAccountStorage.setUuIdSet(null);

        // For account acc1 this removes quickLogin/acc1 in the quick login database. The returned
        // Task is not observed, so the method returns before the removal completes.
        database.getReference(REL_AUTO_LOGIN_PATH + ergoId).removeValue();
    }

    private static String getUuIdPrefs() {
        return "auto_login_uuids";
    }

    /**
     * Reads the token stored under auto_auth_key:<userId>. removeAutoLogin sends this value to the
     * server as the key of the quick login to delete.
     */
    public static String getAutoLoginFirebaseKey(String userId) {
        String key = PersonalAccountStorage.autoLoginRefKey(String.format(SHAREDPREFS_AUTH_KEY, userId), userId);
        Timber.d("Prefs read for %s", userId);
        return key;
    }

    /**
     * @param userId ID von User, um für das Gerät einen Autologin zu erstellen
     * @param ergoId ID des Kontos, für das der QuickLogin erstellt werden soll
     */
    public static void addAutoLogin(String userId, String ergoId) {
        if (hasAutoLoginEnabled(userId)) return;  // Exit if user already exists

        // With 24 ids stored the call continues and the set grows to 25. With 25 stored it returns
        // before any server request.
        if (getNumberAutoLogins() >= MAX_NR_AUTO_LOGINS) {
            return;
        }
        // The id is saved before the server call; a failed creation removes it again, so it does
        // not count toward the limit.
        Set<String> uuids = PersonalAccountStorage.getUuIdSet();
        uuids.add(userId);
        PersonalAccountStorage.setUuIdSet(uuids);

        QuickLoginService quickLoginService = new QuickLoginService();
        // The callback runs later. Each failure branch rereads the stored set instead of using the
        // local variable above, so ids added by other calls in the meantime survive the rollback.
        quickLoginService.createQuickLogin(ergoId, userId, new QuickLoginGenericCallBack() {
            @Override
            public void onSuccess(Task<HttpsCallableResult> task) {
                // Success requires a completed task, a Map result and requestSuccessful equal to
                // Boolean.TRUE. A missing, false or non-Boolean flag takes the failure branch.
                if (task.isSuccessful() && task.getResult() != null) {
                    Object data = task.getResult().getData();
                    if (data instanceof Map) {
                        Map<String, Object> resultMap = (Map<String, Object>) data;
                        if (Boolean.TRUE.equals(resultMap.get("requestSuccessful"))) {
                            // The token must be a String or null, because any other type makes
                            // this cast throw ClassCastException inside the callback. A null token
                            // is written as it is.
                            String token = (String) resultMap.get("token");
                            Timber.d("QuickLogin successful.");
                            PersonalAccountStorage.setAutoLoginRefKey(String.format(SHAREDPREFS_AUTH_KEY, userId), token);
                            if (ErgoApplication.getUserManager() != null) {
                                PersonalAccountStorage.setAutoLoginRefKey(String.format(SHAREDPREFS_NAME_KEY, userId), ErgoApplication.getUserManager().getDisplayName());
                            }
                            FirebaseUserManagement userManager = ErgoApplication.getUserManager();
                            // photoUrlString is null when there is no user manager or the user has
                            // no photo, and that null is then written to the photo key.
                            Uri photoUrl = userManager != null ? ErgoApplication.getUserManager().getPhotoUrl() : null;
                            String photoUrlString = photoUrl != null ? photoUrl.toString() : null;
                            PersonalAccountStorage.setAutoLoginRefKey(String.format(SHAREDPREFS_PIC_KEY, userId), photoUrlString);
                            Timber.d("QuickLogin, Successfully updated the quick login");
                            PersonalAccountStorage.setAutoLoginRefKey(String.format(SHAREDPREFS_AUTH_KEY, userId), token);
                            if (userManager != null) {
                                PersonalAccountStorage.setAutoLoginRefKey(String.format(SHAREDPREFS_NAME_KEY, userId), userManager.getDisplayName());
                            }
                        } else {
                            SettingsNotification.makeText(ErgoApplication.getInstance(), LocaleHelper.getString(R.string.information), LocaleHelper.getString(R.string.error_creating_quick_login), 2500L);
                            Timber.e(task.getException(), "Permission denied writing to Firebase.");
                            Timber.w("QuickLogin failed: requestSuccessful is false");
                            // Undoes the id saved before the request and clears any per-id keys,
                            // so the failed attempt no longer counts toward the 25-id limit.
                            removeLogins(PersonalAccountStorage.getUuIdSet(), userId);
                        }
                    } else {
                        Timber.e("Unexpected data type: %s", data != null ? data.getClass().getName() : "null");
                        removeLogins(PersonalAccountStorage.getUuIdSet(), userId);
                    }
                } else {
                    Timber.e(task.getException(), "QuickLogin task failed");
                    removeLogins(PersonalAccountStorage.getUuIdSet(), userId);
                }
            }

            @Override
            public void onFailure(Exception e) {
                SettingsNotification.makeText(ErgoApplication.getInstance(), LocaleHelper.getString(R.string.information), LocaleHelper.getString(R.string.error_creating_quick_login), 2500L);
                Timber.e(e, "QuickLogin, Error updating quick login");
                removeLogins(PersonalAccountStorage.getUuIdSet(), userId);
            }
        });
    }

    /**
     * Runs only for ids that are already enabled. It requests a fresh quick login from the server
     * and, on success, overwrites the token, name and photo. Unlike addAutoLogin, no failure path
     * here removes anything, so a failed refresh leaves the previous stored values in place.
     */
    public static void updateExistingUsersAutoLogin(String userId, String ergoId, String displayName) {
        if (!hasAutoLoginEnabled(userId)) return;  // Exit if user does not exist

        if (getNumberAutoLogins() > MAX_NR_AUTO_LOGINS) {
            return;
        }

        Set<String> uuids = PersonalAccountStorage.getUuIdSet();

        // The loop stops right after the removal, so its iterator never advances over the changed
        // set.
        for (String uuid : uuids) {
            if (uuid.equals(userId)) {
                uuids.remove(userId);
                break;
            }
        }
        // The id is added back whether or not it was found, so the set ends with the same members
        // as before and is then written back through setUuIdSet.
        uuids.add(userId);
        PersonalAccountStorage.setUuIdSet(uuids);

        QuickLoginService quickLoginService = new QuickLoginService();
        quickLoginService.createQuickLogin(ergoId, userId, new QuickLoginGenericCallBack() {
            @Override
            public void onSuccess(Task<HttpsCallableResult> task) {
                if (task.isSuccessful() && task.getResult() != null) {
                    Object data = task.getResult().getData();
                    if (data instanceof Map) {
                        Map<String, Object> resultMap = (Map<String, Object>) data;
                        if (Boolean.TRUE.equals(resultMap.get("requestSuccessful"))) {
                            String token = (String) resultMap.get("token");
                            Timber.d("QuickLogin successful.");
                            PersonalAccountStorage.setAutoLoginRefKey(String.format(SHAREDPREFS_AUTH_KEY, userId), token);
                            if (ErgoApplication.getUserManager() != null) {
                                PersonalAccountStorage.setAutoLoginRefKey(String.format(SHAREDPREFS_NAME_KEY, userId), ErgoApplication.getUserManager().getDisplayName());
                            }
                            FirebaseUserManagement userManager = ErgoApplication.getUserManager();
                            Uri photoUrl = userManager != null ? ErgoApplication.getUserManager().getPhotoUrl() : null;
                            String photoUrlString = photoUrl != null ? photoUrl.toString() : null;
                            PersonalAccountStorage.setAutoLoginRefKey(String.format(SHAREDPREFS_PIC_KEY, userId), photoUrlString);
                            Timber.d("QuickLogin, Successfully updated the quick login");
                            PersonalAccountStorage.setAutoLoginRefKey(String.format(SHAREDPREFS_AUTH_KEY, userId), token);
                            // This is the last name write, and it uses the displayName argument,
                            // so it replaces the user manager name stored a few lines above.
                            PersonalAccountStorage.setAutoLoginRefKey(String.format(SHAREDPREFS_NAME_KEY, userId), displayName);
                        } else {
                            SettingsNotification.makeText(ErgoApplication.getInstance(), LocaleHelper.getString(R.string.information), LocaleHelper.getString(R.string.error_creating_quick_login), 2500L);
                            Timber.e(task.getException(), "Permission denied writing to Firebase.");
                            Timber.w("QuickLogin failed: requestSuccessful is false");
                        }
                    } else {
                        Timber.e("Unexpected data type: %s", data != null ? data.getClass().getName() : "null");
                    }
                } else {
                    Timber.e(task.getException(), "QuickLogin task failed");
                }
            }

            @Override
            public void onFailure(Exception e) {
                SettingsNotification.makeText(ErgoApplication.getInstance(), LocaleHelper.getString(R.string.information), LocaleHelper.getString(R.string.error_creating_quick_login), 2500L);
                Timber.e(e, "QuickLogin, Error updating quick login");
            }
        });
    }

    /**
     * Does nothing for ids without an enabled quick login. The id set and the stored token are
     * both read before the request. The token is sent as the key to delete, and on success
     * removeLogins writes back this same set, not a freshly read one.
     */
    public static void removeAutoLogin(String userId, String ergoId, GenericCallBack callBack) {
        if (!hasAutoLoginEnabled(userId)) {
            Timber.d("QuickLogin: Auto-login not enabled for userId=%s — skipping removal", userId);
            return;
        }

        Set<String> uuids = PersonalAccountStorage.getUuIdSet();
        String keyCode = getAutoLoginFirebaseKey(userId);
        Timber.d("QuickLogin: Initiating removal for userId=%s, ergoId=%s", userId, ergoId);

        QuickLoginService quickLoginService = new QuickLoginService();
        quickLoginService.deleteQuickLogin(ergoId, keyCode, new QuickLoginGenericCallBack() {
            @Override
            public void onSuccess(Task<HttpsCallableResult> task) {
                Exception error = null;
                if (task.isSuccessful() && task.getResult() != null) {
                    Object data = task.getResult().getData();
                    if (data instanceof Map) {
                        Map<String, Object> resultMap = (Map<String, Object>) data;
                        // localDeletion must be exactly Boolean.TRUE. If it is absent or false,
                        // local data stays in place and an error carrying the server's errors
                        // value is passed to the caller.
                        boolean localDeletion = Boolean.TRUE.equals(resultMap.get("localDeletion"));
                        Timber.d("QuickLogin: Received response for userId=%s (localDeletion=%s)", userId, localDeletion);

                        if (localDeletion) {
                            removeLogins(uuids, userId);
                            Timber.i("QuickLogin: Successfully deleted quick login for userId=%s (remote + local)", userId);
                        } else {
                            Timber.w("QuickLogin: Remote deletion succeeded but local deletion skipped for userId=%s (reason=%s)", userId, resultMap.get("errors"));
                            error = new Exception("Local quick login data not removed: localDeletion is false (reason=" + resultMap.get("errors") + ")");
                        }
                    } else {
                        Timber.e("QuickLogin: Unexpected data type from Firebase for userId=%s — got %s", userId, data == null ? "null" : data.getClass().getName());
                        error = new Exception("Unexpected data type from Firebase: " + (data == null ? "null" : data.getClass().getName()));
                    }
                } else {
                    Timber.e(task.getException(), "QuickLogin: Remote delete task failed for userId=%s", userId);
                    // Falls back to a generic Exception when the task has none, so
                    // callBack.onFailure never gets null from this branch.
                    error = task.getException() != null ? task.getException() : new Exception("Remote delete task failed or returned no result");
                }

                // callBack.onSuccess runs only when the local data was removed. A failed task, an
                // unexpected result type and localDeletion false go to callBack.onFailure.
                if (callBack != null) {
                    if (error == null) {
                        callBack.onSuccess();
                    } else {
                        callBack.onFailure(error);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                // A request that fails outright leaves all local data in place and passes the
                // exception straight to callBack, when one is given.
                Timber.e(e, "QuickLogin: Exception while deleting quick login for userId=%s", userId);
                if (callBack != null) {
                    callBack.onFailure(e);
                }
            }
        });
    }


    /**
     * Removes the locally stored quick login data of a user.
     *
     * @param uuids the stored user ids with a quick login on this device
     * @param owner id of the user whose data is removed
     */
    private static void removeLogins(Set<String> uuids, String owner) {

        Timber.d("QuickLogin: Removing local quick login data for userId=%s", owner);

        // This changes the passed set, and the change is saved only by the setUuIdSet call after
        // the three keys are cleared. If the owner is not in the set, the keys are still cleared
        // and the unchanged set is still written.
        uuids.remove(owner);
        PersonalAccountStorage.removeUuId(String.format(SHAREDPREFS_AUTH_KEY, owner));
        PersonalAccountStorage.removeUuId(String.format(SHAREDPREFS_NAME_KEY, owner));
        PersonalAccountStorage.removeUuId(String.format(SHAREDPREFS_PIC_KEY, owner));

        PersonalAccountStorage.setUuIdSet(uuids);

        Timber.d("QuickLogin: Local quick login data removed for userId=%s", owner);
    }

    public static Set<String> getAutoLoginUIds() {
        return PersonalAccountStorage.getUuIdSet();
    }

    /**
     * Looks up auto_name_key:<uuid>, which addAutoLogin and updateExistingUsersAutoLogin fill
     * after a successful server response.
     */
    public static String getAutoLoginUserName(String uuid) {
        String userName = PersonalAccountStorage.autoLoginRefKey(String.format(SHAREDPREFS_NAME_KEY, uuid), uuid);
        return userName;
    }

    /**
     * Looks up auto_photo_url_key:<uuid>. addAutoLogin writes null there when no photo URL was
     * known.
     */
    public static String getAutoLoginUserPic(String uuid) {
        String pictureURL = PersonalAccountStorage.autoLoginRefKey(String.format(SHAREDPREFS_PIC_KEY, uuid), uuid);
        return pictureURL;
    }

    /**
     * Delegates entirely to PersonalAccountStorage. The add, update and remove entry points all
     * start with this check, and deleteAllAutoLogins uses it for each id.
     */
    public static boolean hasAutoLoginEnabled(String userId) {
        return PersonalAccountStorage.hasAutoLoginEnabled(userId);
    }

    /**
     * Skips the close step when the manager was built with a null ergoId.
     */
    public void onDestroy() {
        if (listenerErgoId == null) return;

        closeLoginManager();
    }

    public void closeLoginManager() {
    }

    /**
     * Both limit checks, >= in addAutoLogin and > in updateExistingUsersAutoLogin, compare against
     * this size of the stored id set.
     */
    public static int getNumberAutoLogins() {
        return PersonalAccountStorage.getUuIdSet().size();
    }

    public boolean isQuickLoginEnabled() {
        return quickLoginEnabled;
    }

    public void setQuickLoginEnabled(boolean enabled) {
        this.quickLoginEnabled = enabled;
    }

}
