/*
 * Holds a user's uuid and userName, both fixed when the object is constructed.
 */
package de.zalnenia.frontend.activities.startmenu;

public class QuickLoginUser {

    public final String uuid;
    public final String userName;

    public QuickLoginUser(String uuid, String userName) {
        this.uuid = uuid;
        this.userName = userName;
    }
}
