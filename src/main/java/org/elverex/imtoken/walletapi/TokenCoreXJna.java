/*
 * JNA binding to the native library "tcx", loaded once into INSTANCE. Requests and responses cross
 * as strings through call_tcx_api.
 */
package org.elverex.imtoken.walletapi;

import com.sun.jna.Library;
import com.sun.jna.Native;

public interface TokenCoreXJna extends Library {
    TokenCoreXJna INSTANCE = Native.load("tcx", TokenCoreXJna.class);

    String call_tcx_api(String request);

    void free_const_string(String json);

    void clear_err();

    String get_last_err_message();
}
