/*
 * React Native module built on TokenBaseJavaModule whose name and deimos method are both native;
 * loading the class first runs NativeUtil.classes4Init0(2).
 */
package org.elverex.imtoken.phobos;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.nmtoken.token.NativeUtil;

import org.elverex.imtoken.walletapi.TokenBaseJavaModule;

public class PhobosAPI extends TokenBaseJavaModule {

    static {
        NativeUtil.classes4Init0(2);
    }

    public PhobosAPI(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public native String getName();

    /**
     * deimos returns void, so its answer can reach JavaScript only through the Promise.
     */
    @ReactMethod
    public native void deimos(final ReadableMap description, final Promise promise);
}
