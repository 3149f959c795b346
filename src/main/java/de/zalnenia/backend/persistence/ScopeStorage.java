/*
 * Reads a per-scope auto-scale flag stored under "cdf" plus the scope id (id "3" gives "cdf3"),
 * returning false when the key is absent or while no application instance exists.
 */
package de.zalnenia.backend.persistence;

import de.zalnenia.ErgoApplication;

public class ScopeStorage extends PrefStorage {
    public static boolean getAutoScale(String idScope) {
        if (ErgoApplication.getInstance() == null) {
            return false;
        }
        ErgoApplication.getInstance().getApplicationContext();
        return getBoolean(String.format("cdf%s", idScope), false);
    }

}
