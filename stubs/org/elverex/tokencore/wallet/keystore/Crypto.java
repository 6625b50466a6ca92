// Working replacement, written for this project, of the wallet core library that the app links:
// the "crypto" part of a Web3 Secret Storage (v3) keystore. The secret (a private key, a mnemonic,
// or several private keys) is encrypted with aes-128-ctr under the first 16 bytes of the derived
// key, the output of the KDF (scrypt, or pbkdf2 with hmac-sha256) over the password; the MAC is
// keccak256(derivedKey[16..32] + ciphertext). New keystores use scrypt n=4096, r=8, p=1; imported
// ones keep their own parameters. A CachedDerivedKey stands in for the KDF while its password is used.
package org.elverex.tokencore.wallet.keystore;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import org.elverex.tokencore.foundation.crypto.AES;
import org.elverex.tokencore.foundation.utils.CachedDerivedKey;
import org.elverex.tokencore.foundation.utils.NumericUtil;
import org.elverex.tokencore.wallet.model.TokenException;
import org.json.JSONObject;
import org.spongycastle.crypto.digests.SHA256Digest;
import org.spongycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.spongycastle.crypto.generators.SCrypt;
import org.spongycastle.crypto.params.KeyParameter;
import org.web3j.crypto.Hash;

public class Crypto {
    private static final int SCRYPT_N = 4096;

    private String kdf;
    private int n, r, p, c, dklen;
    private byte[] salt, iv, ciphertext, mac;
    private CachedDerivedKey cachedDerivedKey;

    private Crypto() {
    }

    /** Encrypts secret under password with new scrypt parameters. */
    public static Crypto create(String password, byte[] secret) {
        Crypto crypto = new Crypto();
        crypto.kdf = "scrypt";
        crypto.n = SCRYPT_N;
        crypto.r = 8;
        crypto.p = 1;
        crypto.dklen = 32;
        crypto.salt = NumericUtil.generateRandomBytes(32);
        crypto.iv = NumericUtil.generateRandomBytes(16);
        byte[] derivedKey = crypto.runKdf(password);
        crypto.ciphertext = AES.encryptByCTR(secret, Arrays.copyOfRange(derivedKey, 0, 16), crypto.iv);
        crypto.mac = crypto.macOf(derivedKey);
        return crypto;
    }

    /** Reads the "crypto" (or "Crypto") object of a v3 keystore JSON. */
    public static Crypto fromJSON(JSONObject json) {
        try {
            Crypto crypto = new Crypto();
            if (!"aes-128-ctr".equals(json.getString("cipher"))) {
                throw new TokenException("unsupported_cipher");
            }
            crypto.iv = NumericUtil.hexToBytes(json.getJSONObject("cipherparams").getString("iv"));
            crypto.ciphertext = NumericUtil.hexToBytes(json.getString("ciphertext"));
            crypto.mac = NumericUtil.hexToBytes(json.getString("mac"));
            crypto.kdf = json.getString("kdf");
            JSONObject params = json.getJSONObject("kdfparams");
            crypto.dklen = params.getInt("dklen");
            crypto.salt = NumericUtil.hexToBytes(params.getString("salt"));
            if ("scrypt".equals(crypto.kdf)) {
                crypto.n = params.getInt("n");
                crypto.r = params.getInt("r");
                crypto.p = params.getInt("p");
            } else if ("pbkdf2".equals(crypto.kdf) && "hmac-sha256".equals(params.optString("prf", "hmac-sha256"))) {
                crypto.c = params.getInt("c");
            } else {
                throw new TokenException("unsupported_kdf");
            }
            if (crypto.dklen < 32) {
                throw new TokenException("invalid_keystore");
            }
            return crypto;
        } catch (org.json.JSONException e) {
            throw new TokenException("invalid_keystore", e);
        }
    }

    public JSONObject toJSON() {
        try {
            JSONObject params = new JSONObject().put("dklen", dklen).put("salt", NumericUtil.bytesToHex(salt));
            if ("scrypt".equals(kdf)) {
                params.put("n", n).put("r", r).put("p", p);
            } else {
                params.put("c", c).put("prf", "hmac-sha256");
            }
            return new JSONObject().put("cipher", "aes-128-ctr")
                    .put("cipherparams", new JSONObject().put("iv", NumericUtil.bytesToHex(iv)))
                    .put("ciphertext", NumericUtil.bytesToHex(ciphertext))
                    .put("kdf", kdf).put("kdfparams", params).put("mac", NumericUtil.bytesToHex(mac));
        } catch (org.json.JSONException e) {
            throw new TokenException("invalid_keystore", e);
        }
    }

    /** The KDF output for password (or the cached one for its password), checked against the MAC. */
    public byte[] getDerivedKey(String password) {
        byte[] derivedKey = cachedDerivedKey == null ? null : cachedDerivedKey.getDerivedKey(password);
        if (derivedKey == null) {
            derivedKey = runKdf(password);
        }
        if (!verifyDerivedKey(derivedKey)) {
            throw new TokenException("password_incorrect");
        }
        return derivedKey;
    }

    public boolean verifyDerivedKey(byte[] derivedKey) {
        return derivedKey != null && derivedKey.length >= 32 && MessageDigest.isEqual(mac, macOf(derivedKey));
    }

    public boolean verifyPassword(String password) {
        try {
            getDerivedKey(password);
            return true;
        } catch (TokenException e) {
            return false;
        }
    }

    /** The secret; TokenException("password_incorrect") for a wrong password. */
    public byte[] decrypt(String password) {
        byte[] derivedKey = getDerivedKey(password);
        return AES.decryptByCTR(ciphertext, Arrays.copyOfRange(derivedKey, 0, 16), iv);
    }

    public void setCachedDerivedKey(CachedDerivedKey cachedDerivedKey) {
        this.cachedDerivedKey = cachedDerivedKey;
    }

    public void clearCachedDerivedKey() {
        this.cachedDerivedKey = null;
    }

    private byte[] runKdf(String password) {
        byte[] pw = String.valueOf(password).getBytes(StandardCharsets.UTF_8);
        if ("scrypt".equals(kdf)) {
            return SCrypt.generate(pw, salt, n, r, p, dklen);
        }
        PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator(new SHA256Digest());
        generator.init(pw, salt, c);
        return ((KeyParameter) generator.generateDerivedParameters(dklen * 8)).getKey();
    }

    private byte[] macOf(byte[] derivedKey) {
        byte[] input = new byte[16 + ciphertext.length];
        System.arraycopy(derivedKey, 16, input, 0, 16);
        System.arraycopy(ciphertext, 0, input, 16, ciphertext.length);
        return Hash.sha3(input);
    }
}
