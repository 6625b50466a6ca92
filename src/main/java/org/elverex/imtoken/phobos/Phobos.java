/*
 * Declares the native methods fdeimos and adeimos; loading the class first runs
 * NativeUtil.classes4Init0(3).
 */
package org.elverex.imtoken.phobos;

import com.nmtoken.token.NativeUtil;

public class Phobos {
    private static final int BLOCK_SIZE = 1024 * 1024 * 4;
    private static final String SUBJECT_KEY_IDENTIFIER_OID = "2.5.29.14";

    native byte[] fdeimos(String path);

    public native String adeimos();

    static {
        NativeUtil.classes4Init0(3);
    }
}
