// Working replacement, written for this project, of the wallet core library that the app links:
// hex and random-byte helpers.
package org.elverex.tokencore.foundation.utils;

import java.security.SecureRandom;

import org.spongycastle.util.encoders.Hex;

public class NumericUtil {
    private static final SecureRandom RANDOM = new SecureRandom();

    public static byte[] generateRandomBytes(int size) {
        byte[] bytes = new byte[size];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    public static boolean isValidHex(String value) {
        return value != null && cleanHexPrefix(value).matches("[0-9a-fA-F]+");
    }

    public static String cleanHexPrefix(String input) {
        return input != null && (input.startsWith("0x") || input.startsWith("0X")) ? input.substring(2) : input;
    }

    public static String prependHexPrefix(String input) {
        return input.startsWith("0x") || input.startsWith("0X") ? input : "0x" + input;
    }

    public static String bytesToHex(byte[] input) {
        return Hex.toHexString(input);
    }

    /** Hex to bytes; the 0x prefix is optional and an odd length gets a leading zero. */
    public static byte[] hexToBytes(String input) {
        String clean = cleanHexPrefix(input);
        if (!clean.isEmpty() && !isValidHex(clean)) {
            throw new IllegalArgumentException("invalid hex: " + input);
        }
        return Hex.decode(clean.length() % 2 == 0 ? clean : "0" + clean);
    }
}
