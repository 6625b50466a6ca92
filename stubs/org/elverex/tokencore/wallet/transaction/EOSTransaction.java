// Part of a working replacement, written for this project, of the wallet core library that the app
// links: EOS transactions. For each serialized transaction (txHex), one canonical "SIG_K1_" signature
// per listed public key, over sha256(chainId bytes + transaction bytes + 32 zero bytes), made by the
// wallet's key of that public key (a key the wallet lacks is refused). txHash is the sha256 of the
// transaction bytes, as hex.
package org.elverex.tokencore.wallet.transaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bitcoinj.core.ECKey;
import org.bitcoinj.core.Sha256Hash;
import org.elverex.tokencore.foundation.utils.NumericUtil;
import org.elverex.tokencore.wallet.ChainKeys;
import org.elverex.tokencore.wallet.Wallet;

public class EOSTransaction {
    private final List<ToSignObj> txsToSign;

    public EOSTransaction(List<ToSignObj> txsToSign) {
        this.txsToSign = txsToSign;
    }

    public List<TxMultiSignResult> signTransactions(String chainId, String password, Wallet wallet) {
        byte[] chain = EthereumSign.hexBytes(chainId == null ? "" : chainId);
        Map<String, ECKey> keys = new HashMap<>();
        List<TxMultiSignResult> results = new ArrayList<>();
        for (ToSignObj obj : txsToSign) {
            byte[] tx = EthereumSign.hexBytes(obj.getTxHex() == null ? "" : obj.getTxHex());
            byte[] message = new byte[chain.length + tx.length + 32];
            System.arraycopy(chain, 0, message, 0, chain.length);
            System.arraycopy(tx, 0, message, chain.length, tx.length);
            byte[] digest = Sha256Hash.hash(message);
            List<String> signed = new ArrayList<>();
            for (String publicKey : obj.getPublicKeys()) {
                ECKey key = keys.computeIfAbsent(publicKey, pk -> wallet.decryptEOSKey(password, pk));
                signed.add(ChainKeys.eosSign(digest, key));
            }
            results.add(new TxMultiSignResult(NumericUtil.bytesToHex(Sha256Hash.hash(tx)), signed));
        }
        return results;
    }

    public static class ToSignObj {
        private String txHex;
        private List<String> publicKeys;

        public String getTxHex() { return txHex; }
        public void setTxHex(String txHex) { this.txHex = txHex; }
        public List<String> getPublicKeys() { return publicKeys; }
        public void setPublicKeys(List<String> publicKeys) { this.publicKeys = publicKeys; }
    }
}
