/*
 * Supplies React Native bridge maps and arrays through ArgumentMapper by delegating to the
 * matching Arguments factory methods.
 */
package org.elverex.imtoken.walletapi;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

public class RNArgumentMapper implements ArgumentMapper {

    @Override
    public WritableArray createArray() {
        return Arguments.createArray();
    }

    @Override
    public WritableMap createMap() {
        return Arguments.createMap();
    }
}
