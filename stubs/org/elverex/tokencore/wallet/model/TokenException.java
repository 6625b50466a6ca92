// Working replacement, written for this project, of the wallet core library that the app links:
// the error every wallet call throws; its message is the error code JavaScript sees.
package org.elverex.tokencore.wallet.model;

public class TokenException extends RuntimeException {

    public TokenException(String message) {
        super(message);
    }

    public TokenException(String message, Throwable cause) {
        super(message, cause);
    }
}
