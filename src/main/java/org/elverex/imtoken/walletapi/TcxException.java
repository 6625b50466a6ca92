/*
 * Unchecked error from the native token core that TcxAPI rejects unchanged, without wrapping.
 */
package org.elverex.imtoken.walletapi;

public class TcxException extends RuntimeException{

    public TcxException(String message){
        super(message);
    }

    public TcxException(String message, Exception e){
        super(message, e);
    }

}
