// Working replacement, written for this project, of the wallet core library that the app links:
// an exported mnemonic with the derivation path of its wallet.
package org.elverex.tokencore.wallet.model;

public class MnemonicAndPath {
    private final String mnemonic;
    private final String path;

    public MnemonicAndPath(String mnemonic, String path) {
        this.mnemonic = mnemonic;
        this.path = path;
    }

    public String getMnemonic() { return mnemonic; }
    public String getPath() { return path; }
}
