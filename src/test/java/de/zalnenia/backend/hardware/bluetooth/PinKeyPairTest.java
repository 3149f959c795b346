/*
 * Checks that PinKeyPair derives its name and PIN deterministically: equal codes give an equal
 * name and PIN, the PIN is exactly four digits, and a different code gives a different name.
 */
package de.zalnenia.backend.hardware.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** S3: a 4-character device code gives the board's Bluetooth name and its 4-digit PIN. */
public class PinKeyPairTest {

    @Test
    public void deviceCodeGivesStableNameAndFourDigitPin() throws Exception {
        PinKeyPair pair = new PinKeyPair("0q45");
        PinKeyPair again = new PinKeyPair("0q45");
        PinKeyPair other = new PinKeyPair("hdnm");

        assertTrue(pair.getPin().matches("\\d{4}"));
        assertEquals(pair.getName(), again.getName());
        assertEquals(pair.getPin(), again.getPin());
        assertNotEquals(pair.getName(), other.getName());
    }
}
