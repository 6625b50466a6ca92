// Working replacement, written for this project, of the wallet core library that the app links:
// the keystore of one wallet: its id, address, metadata and the v3 Crypto over its secret.
package org.elverex.tokencore.wallet.keystore;

import java.util.UUID;

import org.elverex.tokencore.wallet.model.Metadata;
import org.elverex.tokencore.wallet.model.TokenException;
import org.json.JSONObject;

public abstract class Keystore {
    private final String id = UUID.randomUUID().toString();
    private final Metadata metadata;
    protected Crypto crypto;
    protected String address;

    protected Keystore(Metadata metadata, Crypto crypto, String address) {
        this.metadata = metadata;
        this.crypto = crypto;
        this.address = address;
    }

    public String getId() { return id; }
    public String getAddress() { return address; }
    public Metadata getMetadata() { return metadata; }
    public Crypto getCrypto() { return crypto; }
    public boolean verifyPassword(String password) { return crypto.verifyPassword(password); }

    /** The Web3 Secret Storage v3 JSON of this keystore (an Ethereum address in lower case without 0x). */
    public String toJSON() {
        try {
            String plain = address.startsWith("0x") ? address.substring(2).toLowerCase() : address;
            return new JSONObject().put("version", 3).put("id", id).put("address", plain)
                    .put("crypto", crypto.toJSON()).toString();
        } catch (org.json.JSONException e) {
            throw new TokenException("invalid_keystore", e);
        }
    }
}
