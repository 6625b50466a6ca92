/*
 * JNA binding to the native connector library, loaded once into INSTANCE, covering API calls,
 * errors, string release and the Sender callback.
 */
package org.elverex.imtoken.walletapi;

import com.sun.jna.Library;
import com.sun.jna.Native;

public interface ImkeyCoreXJna extends Library {
    ImkeyCoreXJna INSTANCE = Native.load(
        "connector", ImkeyCoreXJna.class);

    String call_imkey_api(String hex);

    void imkey_clear_err();

    String imkey_get_last_err_message();

    void imkey_free_const_string(String s);

    void set_callback(Sender sender);

}
