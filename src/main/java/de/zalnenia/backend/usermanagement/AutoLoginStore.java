/*
 * Holds a map from an id to its AutoLoginData, starting empty. getUsers returns the live map, and
 * setUsers replaces the reference.
 */
package de.zalnenia.backend.usermanagement;

import java.util.HashMap;
import java.util.Map;

public class AutoLoginStore {

    private Map<String, AutoLoginData> users;

    public AutoLoginStore() {
        users = new HashMap<>();
    }

    public Map<String, AutoLoginData> getUsers() {
        return users;
    }

    public void setUsers(Map<String, AutoLoginData> users) {
        this.users = users;
    }

}
