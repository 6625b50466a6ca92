/*
 * JNA callback the native library uses to send an APDU with a millisecond timeout.
 */
package org.elverex.imtoken.walletapi;

import com.sun.jna.Callback;

public interface Sender extends Callback {
    // java方法接口定义，具体实现者需要实现该接口
    //用于底层库 回调调用
    String sendApdu(String apdu, int timeoutms);

}
