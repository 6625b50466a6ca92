// Working replacement, written for this project, of the wallet core library that the app links:
// AES in the modes the wallet uses (CBC with PKCS#5/7 padding, CTR without padding).
package org.elverex.tokencore.foundation.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.elverex.tokencore.wallet.model.TokenException;

public class AES {

    public static byte[] encryptByCBC(byte[] data, byte[] key, byte[] iv) {
        return run("AES/CBC/PKCS5Padding", Cipher.ENCRYPT_MODE, data, key, iv);
    }

    public static byte[] decryptByCBC(byte[] data, byte[] key, byte[] iv) {
        return run("AES/CBC/PKCS5Padding", Cipher.DECRYPT_MODE, data, key, iv);
    }

    public static byte[] encryptByCTR(byte[] data, byte[] key, byte[] iv) {
        return run("AES/CTR/NoPadding", Cipher.ENCRYPT_MODE, data, key, iv);
    }

    public static byte[] decryptByCTR(byte[] data, byte[] key, byte[] iv) {
        return run("AES/CTR/NoPadding", Cipher.DECRYPT_MODE, data, key, iv);
    }

    private static byte[] run(String transformation, int mode, byte[] data, byte[] key, byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new TokenException("aes_error", e);
        }
    }
}
