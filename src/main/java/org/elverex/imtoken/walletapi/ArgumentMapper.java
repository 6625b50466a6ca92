/*
 * Factory for fresh React Native WritableArray and WritableMap values.
 */
package org.elverex.imtoken.walletapi;

import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

public interface ArgumentMapper {

  WritableArray createArray();

  WritableMap createMap();


}
