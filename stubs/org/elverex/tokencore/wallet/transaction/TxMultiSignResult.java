// Part of a working replacement, written for this project, of the wallet core library that the app
// links: the signatures of one transaction signed by several keys (EOS), with the transaction's hash.
package org.elverex.tokencore.wallet.transaction;

import java.util.List;

public class TxMultiSignResult {
    private final String txHash;
    private final List<String> signed;

    public TxMultiSignResult(String txHash, List<String> signed) {
        this.txHash = txHash;
        this.signed = signed;
    }

    public String getTxHash() { return txHash; }
    public List<String> getSigned() { return signed; }
}
