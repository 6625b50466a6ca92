/*
 * Fluent wrapper that fills one WritableMap created through WalletAPI.sArgumentMapper. Each put
 * overload returns the builder for chaining. toMap hands out that same map, so later puts still
 * change it.
 */
package org.elverex.imtoken.walletapi;

import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

public class WritableMapBuilder {
    private final WritableMap map;

    public WritableMapBuilder() {
        this.map = WalletAPI.sArgumentMapper.createMap();
    }

    public WritableMapBuilder put(String key, String value) {
        this.map.putString(key, value);
        return this;
    }

    public WritableMapBuilder put(String key, int value) {
        this.map.putInt(key, value);
        return this;
    }

    /**
     * A long is stored as its decimal string, so 123L arrives in JavaScript as "123". An int
     * argument picks the int overload instead and stays numeric.
     */
    public WritableMapBuilder put(String key, long value) {
        this.map.putString(key, String.valueOf(value));
        return this;
    }

    public WritableMapBuilder put(String key, WritableMap value) {
        this.map.putMap(key, value);
        return this;
    }

    public WritableMapBuilder put(String key, boolean value) {
        this.map.putBoolean(key, value);
        return this;
    }

    public WritableMapBuilder put(String key, double value) {
        this.map.putDouble(key, value);
        return this;
    }

    public WritableMapBuilder put(String key, WritableArray value) {
        this.map.putArray(key, value);
        return this;
    }

    public WritableMap toMap() {
        return this.map;
    }
}
