// Working replacement, written for this project, of the wallet core library that the app links:
// an exported private key (WIF) with its public key.
package org.elverex.tokencore.wallet.model;

public class KeyPair {
    private final String privateKey;
    private final String publicKey;

    public KeyPair(String privateKey, String publicKey) {
        this.privateKey = privateKey;
        this.publicKey = publicKey;
    }

    public String getPrivateKey() { return privateKey; }
    public String getPublicKey() { return publicKey; }
}
