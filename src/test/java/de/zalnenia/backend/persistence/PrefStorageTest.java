/*
 * Runs the storage classes against the application that FreshStart.app returns before each test.
 * Values set through ErgoApplication, MainSettingsStorage, PersonalAccountStorage and
 * AutoLoginManager are read back with the matching getters. Those reads include after
 * dropStorageBackend and straight from the preference file named by
 * PrefConstants.PREFERENCE_FILE_KEY. Other cases check the defaults on a fresh start, for a value
 * of another type, and with no application instance.
 */
package de.zalnenia.backend.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.HashSet;
import java.util.Set;

import de.zalnenia.ErgoApplication;
import de.zalnenia.FreshStart;
import de.zalnenia.backend.usermanagement.AutoLoginManager;

/** C1: settings go through PrefStorage into the app's preference file and are read back after a restart. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PrefStorageTest {

    private ErgoApplication app;

    @Before
    public void start() throws Exception {
        app = FreshStart.app();
    }

    @Test
    public void settingsAreReadBackAfterARestart() throws Exception {
        ErgoApplication.setLanguagePreference("nl");
        MainSettingsStorage.setPassword("4711");
        AutoLoginManager.addAutoLogin("uid-1", "ergo-1");

        // The reads below have to come back after dropStorageBackend, and the last assert also
        // finds the language in the preference file itself.
        FreshStart.dropStorageBackend();

        assertEquals("nl", LanguageStorage.getSelectedLanguage());
        assertEquals("4711", MainSettingsStorage.getPassword());
        assertTrue(AutoLoginManager.hasAutoLoginEnabled("uid-1"));
        // Mode 0 is MODE_PRIVATE; the raw map only has to contain the language value under some
        // key.
        assertTrue(app.getSharedPreferences(PrefConstants.PREFERENCE_FILE_KEY, 0).getAll().containsValue("nl"));
    }

    @Test
    public void startMarksThePreferenceStoreAsMigrated() {
        // MMKV's native library is missing on this host: the start still comes through and the
        // empty MMKV store is not copied.
        assertEquals(2, PrefStorage.getInt("storage.type.version", 0));
    }

    @Test
    public void aValueOfAnotherTypeIsDroppedForTheDefault() {
        PrefStorage.putString("some.key", "text");

        // The string under some.key is not an int, so getInt gives the default; getString then
        // also gives its default, so the mismatched value was removed and not just skipped.
        assertEquals(7, PrefStorage.getInt("some.key", 7));
        assertEquals("default", PrefStorage.getString("some.key", "default"));
    }

    @Test
    public void aFreshInstallHasNoValidLanguage() {
        assertEquals("", LanguageStorage.getSelectedLanguage());
        assertFalse(ErgoApplication.isValidLanguageSelected());
    }

    @Test
    public void removingAllQuickLoginsEmptiesTheStoredList() {
        Set<String> uids = new HashSet<>();
        uids.add("a");
        uids.add("b");
        PersonalAccountStorage.setUuIdSet(uids);
        // Adding to the set that getUuIdSet returns doesn't reach storage: the count stays at the
        // two stored ids.
        PersonalAccountStorage.getUuIdSet().add("c");

        assertEquals(2, AutoLoginManager.getNumberAutoLogins());
        // null empties the stored list instead of failing.
        PersonalAccountStorage.setUuIdSet(null);
        assertEquals(0, AutoLoginManager.getNumberAutoLogins());
    }

    @Test
    public void theLastDeviceIsEmptyWhileThereIsNoApplication() {
        // With no application instance the getter falls back to an empty string; the finally puts
        // the instance back even when the assert fails.
        ErgoApplication.sInstance = null;
        try {
            assertEquals("", BluetoothPairServiceStorage.getKeyLastDevice());
        } finally {
            ErgoApplication.sInstance = app;
        }
    }
}
