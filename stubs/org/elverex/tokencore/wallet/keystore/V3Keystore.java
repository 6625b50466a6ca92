// Working replacement, written for this project, of the wallet core library that the app links:
// a keystore of one key. Its Crypto holds either the 32-byte private key (imported key or keystore)
// or the mnemonic, from which the key is derived on mnemonicPath. A Bitcoin key imported from an
// uncompressed WIF keeps its uncompressed public key (compressed false).
package org.elverex.tokencore.wallet.keystore;

import org.elverex.tokencore.wallet.model.Metadata;

public class V3Keystore extends Keystore {
    private final String mnemonicPath;
    private final boolean compressed;

    public V3Keystore(Metadata metadata, Crypto crypto, String address, String mnemonicPath, boolean compressed) {
        super(metadata, crypto, address);
        this.mnemonicPath = mnemonicPath;
        this.compressed = compressed;
    }

    public boolean isCompressed() { return compressed; }

    /** The full derivation path of the key, or null when the keystore holds the key itself. */
    public String getMnemonicPath() { return mnemonicPath; }

    /** Another segWit mode of the same Bitcoin key, at its address. */
    public void setSegWit(String segWit, String address) {
        getMetadata().setSegWit(segWit);
        this.address = address;
    }
}
