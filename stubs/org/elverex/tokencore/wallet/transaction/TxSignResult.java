// Part of a working replacement, written for this project, of the wallet core library that the app
// links: the result of signing one transaction (signed form, its hash and, for Bitcoin, its witness id).
package org.elverex.tokencore.wallet.transaction;

public class TxSignResult {
    private final String signature;
    private final String txHash;
    private final String wtxID;

    public TxSignResult(String signature, String txHash) {
        this(signature, txHash, "");
    }

    public TxSignResult(String signature, String txHash, String wtxID) {
        this.signature = signature;
        this.txHash = txHash;
        this.wtxID = wtxID;
    }

    public String getSignature() { return signature; }
    public String getTxHash() { return txHash; }
    public String getWtxID() { return wtxID; }
}
