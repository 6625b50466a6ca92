// Working replacement, written for this project, of the wallet core library that the app links:
// a keystore's derived key (the KDF output) given ahead of time for one password, so that the
// KDF does not run (or the real password is not needed) while that password is used.
package org.elverex.tokencore.foundation.utils;

import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;

public class CachedDerivedKey {
    private final byte[] hashedPassword;
    private final byte[] derivedKey;

    public CachedDerivedKey(String password, byte[] derivedKey) {
        this.hashedPassword = hash(password);
        this.derivedKey = derivedKey.clone();
    }

    /** The derived key when password is the one it was cached for, else null. */
    public byte[] getDerivedKey(String password) {
        return MessageDigest.isEqual(hashedPassword, hash(password)) ? derivedKey.clone() : null;
    }

    private static byte[] hash(String password) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(String.valueOf(password).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
