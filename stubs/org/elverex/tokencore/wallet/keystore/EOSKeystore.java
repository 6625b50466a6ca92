// Working replacement, written for this project, of the wallet core library that the app links:
// an EOS keystore. Its Crypto holds the mnemonic (keys derived on their paths, derivedMode
// PATH_DIRECTLY) or the imported private keys, 32 bytes each in the order of keyPathPrivates
// (derivedMode IMPORTED). The address is the account name ("" until one is set).
package org.elverex.tokencore.wallet.keystore;

import java.util.List;

import org.elverex.tokencore.wallet.model.Metadata;

public class EOSKeystore extends Keystore {
    public static final String PATH_DIRECTLY = "PATH_DIRECTLY";
    public static final String IMPORTED = "IMPORTED";

    private List<KeyPathPrivate> keyPathPrivates;

    public EOSKeystore(Metadata metadata, Crypto crypto, String accountName, List<KeyPathPrivate> keyPathPrivates) {
        super(metadata, crypto, accountName == null ? "" : accountName);
        this.keyPathPrivates = keyPathPrivates;
    }

    public List<KeyPathPrivate> getKeyPathPrivates() { return keyPathPrivates; }
    public void setKeyPathPrivates(List<KeyPathPrivate> keyPathPrivates) { this.keyPathPrivates = keyPathPrivates; }
    public void setAccountName(String accountName) { this.address = accountName; }

    /** A public key of the wallet with how its private key is found (a path, or its import slot). */
    public static class KeyPathPrivate {
        private final String publicKey;
        private final String path;
        private final String derivedMode;

        public KeyPathPrivate(String publicKey, String path, String derivedMode) {
            this.publicKey = publicKey;
            this.path = path;
            this.derivedMode = derivedMode;
        }

        public String getPublicKey() { return publicKey; }
        public String getPath() { return path; }
        public String getDerivedMode() { return derivedMode; }
    }

    /** An EOS account permission (owner, active, ...) with its public key. */
    public static class PermissionObject {
        private String permission;
        private String publicKey;
        private String parent;

        public void setPermission(String permission) { this.permission = permission; }
        public String getPublicKey() { return publicKey; }
        public void setPublicKey(String publicKey) { this.publicKey = publicKey; }
        public void setParent(String parent) { this.parent = parent; }
    }
}
