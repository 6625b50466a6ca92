// Working replacement, written for this project, of the wallet core library that the app links:
// an HD Bitcoin keystore. Its Crypto holds the mnemonic; mnemonicPath is the BIP44/BIP49 account
// path and xPub that account's public key, from which receive (0/i) and change (1/i) addresses
// are derived without the password. The wallet address is receive 0/0.
package org.elverex.tokencore.wallet.keystore;

import org.elverex.tokencore.wallet.model.Metadata;

public class HDMnemonicKeystore extends Keystore {
    private String mnemonicPath;
    private String xPub;

    public HDMnemonicKeystore(Metadata metadata, Crypto crypto, String address, String mnemonicPath, String xPub) {
        super(metadata, crypto, address);
        this.mnemonicPath = mnemonicPath;
        this.xPub = xPub;
    }

    public String getMnemonicPath() { return mnemonicPath; }
    public String getXPub() { return xPub; }

    /** Switches the account (another segWit mode of the same mnemonic). */
    public void setAccount(String segWit, String mnemonicPath, String xPub, String address) {
        getMetadata().setSegWit(segWit);
        this.mnemonicPath = mnemonicPath;
        this.xPub = xPub;
        this.address = address;
    }
}
