/*
 * Encrypts an extended public key with AES-CBC using the fixed hex key and IV fields, then returns
 * it base64 encoded. Any failure is rethrown as TokenException "encrypt_xpub_error".
 */
package org.elverex.imtoken.walletapi;

import com.google.common.io.BaseEncoding;

import org.elverex.tokencore.foundation.crypto.AES;
import org.elverex.tokencore.wallet.model.TokenException;
import org.spongycastle.util.encoders.Hex;

public class Util {

    public static String XPubCommonIv = "9C0C30889CBCC5E01AB5B2BB88715799";
    public static String XPubCommonKey128 = "B888D25EC8C12BD5043777B1AC49F872";

    public static String encXPub(String xPub){
        try {
            byte[] secretBytes = Hex.decode(XPubCommonKey128);
            // getBytes() without a charset uses the platform default encoding.
            byte[] encryptXPub = AES.encryptByCBC(xPub.getBytes(),secretBytes,Hex.decode(XPubCommonIv));
            return BaseEncoding.base64().encode(encryptXPub);
        }catch (Exception e){
            throw new TokenException("encrypt_xpub_error");
        }
    }
}
