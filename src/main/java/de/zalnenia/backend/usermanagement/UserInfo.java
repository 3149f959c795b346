/*
 * Mutable holder for an auth key, display name and photo URL. It carries the same fields as
 * AutoLoginData without the id set, and each field can be replaced through its setter.
 */
package de.zalnenia.backend.usermanagement;

public class UserInfo {
    private String authKey;
    private String displayName;
    private String photoUrl;

    public UserInfo(String authKey, String displayName, String photoUrl) {
        this.authKey = authKey;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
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

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }
}
