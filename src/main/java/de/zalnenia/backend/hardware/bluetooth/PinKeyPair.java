/*
 * Derives a device name and PIN from a key string using KeyGenerator's digests, so the same key
 * always gives the same pair.
 */
package de.zalnenia.backend.hardware.bluetooth;

import de.zalnenia.backend.tools.KeyGenerator;

public class PinKeyPair {

    private final String name;
    private final String pin;

    public PinKeyPair(String pureKey) throws Exception {
        String key_1 = KeyGenerator.toMD5(pureKey);
        String md5_big = KeyGenerator.bigMD5(pureKey);

        // Requires both digest strings to have enough characters for these substrings, or a
        // StringIndexOutOfBoundsException is thrown.
        name = "AUGLETICS_" + key_1.substring(0, 4) + md5_big.substring(4, 8);

        String sublock_1 = KeyGenerator.countModulo(key_1, "a") + KeyGenerator.countModulo(md5_big, "d");

        sublock_1 += KeyGenerator.countModulo(md5_big + key_1, "0");

        String lastNum = "" + KeyGenerator.digitSum(md5_big);
        // Takes the second-to-last character of the digit sum's decimal text, for example 347
        // gives "4"; a sum below 10 makes the start index negative and throws.
        sublock_1 += lastNum.substring(lastNum.length() - 2, lastNum.length() - 1);
        pin = sublock_1;
    }

    public String getName() {
        return name;
    }

    String getPin() {
        return pin;
    }

}
