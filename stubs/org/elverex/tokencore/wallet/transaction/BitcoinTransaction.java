// Part of a working replacement, written for this project, of the wallet core library that the app
// links: a Bitcoin payment of `amount` satoshis to `to`, paying `fee`, spending the given UTXOs, with
// the change (when not dust) to the wallet's internal address 1/changeIdx in the signing mode's form.
// signTransaction signs P2PKH inputs, signSegWitTransaction P2SH-wrapped P2WPKH ones (BitcoinSigner
// says how keys and networks are found). The result is the raw transaction hex, its txid and its
// witness id (equal to the txid for a legacy transaction). `extras` is not used.
package org.elverex.tokencore.wallet.transaction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bitcoinj.core.Coin;
import org.bitcoinj.core.Transaction;
import org.elverex.tokencore.wallet.Wallet;
import org.elverex.tokencore.wallet.model.TokenException;

public class BitcoinTransaction {
    private final String to;
    private final int changeIdx;
    private final long amount;
    private final long fee;
    private final List<UTXO> outputs;

    public BitcoinTransaction(String to, int changeIdx, long amount, long fee, List<UTXO> outputs, Map<String, Object> extras) {
        this.to = to;
        this.changeIdx = changeIdx;
        this.amount = amount;
        this.fee = fee;
        this.outputs = new ArrayList<>(outputs);
    }

    public TxSignResult signTransaction(String chainId, String password, Wallet wallet) {
        return sign(new BitcoinSigner(wallet, password, false));
    }

    public TxSignResult signSegWitTransaction(String chainId, String password, Wallet wallet) {
        return sign(new BitcoinSigner(wallet, password, true));
    }

    private TxSignResult sign(BitcoinSigner signer) {
        if (amount < BitcoinSigner.DUST) {
            throw new TokenException("amount_less_than_minimum");
        }
        long change = BitcoinSigner.total(outputs) - amount - fee;
        if (fee < 0 || change < 0) {
            throw new TokenException("insufficient_funds");
        }
        Transaction tx = new Transaction(signer.params);
        tx.addOutput(Coin.valueOf(amount), signer.parseAddress(to));
        if (change >= BitcoinSigner.DUST) {
            tx.addOutput(Coin.valueOf(change), signer.lockScript(signer.key("1/" + changeIdx)));
        }
        return signer.sign(tx, outputs);
    }

    public static class UTXO {
        private final String txHash;
        private final int vout;
        private final long amount;
        private final String scriptPubKey;
        private final String derivedPath;

        public UTXO(String txHash, int vout, long amount, String address, String scriptPubKey, String derivedPath) {
            this.txHash = txHash;
            this.vout = vout;
            this.amount = amount;
            this.scriptPubKey = scriptPubKey;
            this.derivedPath = derivedPath;
        }

        public String getTxHash() { return txHash; }
        public int getVout() { return vout; }
        public long getAmount() { return amount; }
        public String getScriptPubKey() { return scriptPubKey; }
        public String getDerivedPath() { return derivedPath; }
    }
}
