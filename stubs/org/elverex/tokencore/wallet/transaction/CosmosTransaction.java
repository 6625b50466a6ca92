// Part of a working replacement, written for this project, of the wallet core library that the app
// links: Cosmos signing. `data` is the sign document as text (its UTF-8 bytes are signed); the
// signature is secp256k1 ECDSA over sha256(data), low-S, given as base64 of r (32 bytes) + s
// (32 bytes), the form Cosmos transactions carry. The chain id is part of the sign document, so the
// chainId argument is not used; txHash is empty.
package org.elverex.tokencore.wallet.transaction;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.bitcoinj.core.ECKey;
import org.bitcoinj.core.Sha256Hash;
import org.bitcoinj.core.Utils;
import org.elverex.tokencore.wallet.Wallet;

public class CosmosTransaction {
    private final String data;

    public CosmosTransaction(String data) {
        this.data = data;
    }

    public TxSignResult signTransaction(String chainId, String password, Wallet wallet) {
        ECKey key = ECKey.fromPrivate(wallet.decryptMainKey(password));
        ECKey.ECDSASignature sig = key.sign(Sha256Hash.of(data.getBytes(StandardCharsets.UTF_8)));
        byte[] rs = new byte[64];
        System.arraycopy(Utils.bigIntegerToBytes(sig.r, 32), 0, rs, 0, 32);
        System.arraycopy(Utils.bigIntegerToBytes(sig.s, 32), 0, rs, 32, 32);
        return new TxSignResult(Base64.getEncoder().encodeToString(rs), "");
    }
}
