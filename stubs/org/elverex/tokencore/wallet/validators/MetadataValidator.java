// Working replacement, written for this project, of the wallet core library that the app links:
// checks the wallet fields of a bridge params map and builds the Metadata of a new wallet.
// Reads name, passwordHint, chainType (ETHEREUM, BITCOIN, EOS or COSMOS), network (MAINNET or
// TESTNET, default MAINNET), segWit (NONE or P2WPKH, default NONE) and source (may be absent: the
// import then names it).
package org.elverex.tokencore.wallet.validators;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import org.elverex.tokencore.wallet.model.Metadata;
import org.elverex.tokencore.wallet.model.TokenException;

public class MetadataValidator {
    static final java.util.List<String> CHAIN_TYPES = Arrays.asList("ETHEREUM", "BITCOIN", "EOS", "COSMOS");

    private final Map<String, Object> map;

    public MetadataValidator(Map<String, Object> map) {
        this.map = map;
    }

    public Metadata validate() {
        String chainType = upper("chainType", null);
        if (chainType == null || !CHAIN_TYPES.contains(chainType)) {
            throw new TokenException("unsupported_chain");
        }
        String network = upper("network", Metadata.MAINNET);
        if (!Metadata.MAINNET.equals(network) && !Metadata.TESTNET.equals(network)) {
            throw new TokenException("invalid_network");
        }
        String segWit = upper("segWit", Metadata.NONE);
        if (!Metadata.NONE.equals(segWit) && !Metadata.P2WPKH.equals(segWit)) {
            throw new TokenException("invalid_segwit");
        }
        String name = (String) map.get("name");
        return new Metadata(chainType, network, name == null ? "" : name, (String) map.get("passwordHint"),
                segWit, upper("source", null));
    }

    private String upper(String key, String fallback) {
        Object value = map.get(key);
        return value == null || value.toString().isEmpty() ? fallback : value.toString().toUpperCase(Locale.ROOT);
    }
}
