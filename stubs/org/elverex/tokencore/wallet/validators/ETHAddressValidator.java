// Working replacement, written for this project, of the wallet core library that the app links:
// checks an Ethereum address (0x + 40 hex digits; a mixed-case address must carry a valid
// EIP-55 checksum).
package org.elverex.tokencore.wallet.validators;

import org.elverex.tokencore.wallet.model.TokenException;
import org.web3j.crypto.Keys;

public class ETHAddressValidator {
    private final String address;

    public ETHAddressValidator(String address) {
        this.address = address;
    }

    public void validate() {
        String hex = address == null ? "" : address.startsWith("0x") || address.startsWith("0X") ? address.substring(2) : address;
        if (!hex.matches("[0-9a-fA-F]{40}")) {
            throw new TokenException("address_invalid");
        }
        boolean mixed = !hex.equals(hex.toLowerCase()) && !hex.equals(hex.toUpperCase());
        if (mixed && !Keys.toChecksumAddress(hex).substring(2).equals(hex)) {
            throw new TokenException("address_checksum_invalid");
        }
    }
}
