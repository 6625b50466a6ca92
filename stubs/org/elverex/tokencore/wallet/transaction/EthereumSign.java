// Part of a working replacement, written for this project, of the wallet core library that the app
// links: Ethereum message signatures. Every signature here is over keccak256("\u0019Ethereum Signed
// Message:\n" + length + message), the form personal_sign and eth_sign use, so ecRecover gives back
// the signer of personalSign, sign and batchSign alike. Signatures are r(32) s(32) v(27/28) as hex
// without 0x (WalletAPI adds it); recovered addresses are "0x" + 40 lower-case hex digits.
// personalSign takes 0x-prefixed hex data as bytes and anything else as UTF-8 text; signHex and
// recoverAddressFromHex always take hex (0x optional), signStr and recoverAddressFromStr UTF-8.
package org.elverex.tokencore.wallet.transaction;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.elverex.tokencore.foundation.utils.NumericUtil;
import org.elverex.tokencore.wallet.model.TokenException;
import org.web3j.crypto.ECKeyPair;
import org.web3j.crypto.Keys;
import org.web3j.crypto.Sign;

public final class EthereumSign {

    private EthereumSign() {
    }

    public static String personalSign(String data, byte[] prvKey) {
        boolean hex = data.startsWith("0x") && NumericUtil.isValidHex(data);
        return sign(hex ? NumericUtil.hexToBytes(data) : utf8(data), prvKey);
    }

    public static String signHex(String data, byte[] prvKey) {
        return sign(hexBytes(data), prvKey);
    }

    public static String signStr(String data, byte[] prvKey) {
        return sign(utf8(data), prvKey);
    }

    public static String recoverAddressFromHex(String data, String signature) {
        return recover(hexBytes(data), signature);
    }

    public static String recoverAddressFromStr(String data, String signature) {
        return recover(utf8(data), signature);
    }

    static String sign(byte[] message, byte[] prvKey) {
        Sign.SignatureData sig = Sign.signPrefixedMessage(message, ECKeyPair.create(prvKey));
        byte[] out = new byte[65];
        System.arraycopy(sig.getR(), 0, out, 0, 32);
        System.arraycopy(sig.getS(), 0, out, 32, 32);
        out[64] = sig.getV()[0];
        return NumericUtil.bytesToHex(out);
    }

    private static String recover(byte[] message, String signature) {
        try {
            byte[] sig = NumericUtil.hexToBytes(signature);
            if (sig.length != 65) {
                throw new TokenException("invalid_signature");
            }
            byte v = sig[64] < 27 ? (byte) (sig[64] + 27) : sig[64];
            Sign.SignatureData data = new Sign.SignatureData(v, Arrays.copyOfRange(sig, 0, 32), Arrays.copyOfRange(sig, 32, 64));
            return "0x" + Keys.getAddress(Sign.signedPrefixedMessageToKey(message, data));
        } catch (TokenException e) {
            throw e;
        } catch (Exception e) {
            throw new TokenException("invalid_signature", e);
        }
    }

    static byte[] hexBytes(String data) {
        try {
            return NumericUtil.hexToBytes(data);
        } catch (IllegalArgumentException e) {
            throw new TokenException("invalid_hex", e);
        }
    }

    private static byte[] utf8(String data) {
        return data.getBytes(StandardCharsets.UTF_8);
    }
}
