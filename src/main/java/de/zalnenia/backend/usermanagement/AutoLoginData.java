/*
 * Immutable holder for one quick login entry: auth key, display name, photo URL and a set of ids.
 * The set is kept as passed and not copied, so getUuids exposes that same set to callers.
 */
package de.zalnenia.backend.usermanagement;

import java.util.Set;

public class AutoLoginData {
    private String authKey;
    private String displayName;
    private String photoUrl;
    private Set<String> uuids;

    public AutoLoginData(String authKey, String displayName, String photoUrl, Set<String> uuids) {
        this.authKey = authKey;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
        this.uuids = uuids;
    }

    public String getAuthKey() {
        return authKey;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public Set<String> getUuids() {
        return uuids;
    }
}
