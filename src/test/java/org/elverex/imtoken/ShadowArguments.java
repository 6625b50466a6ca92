package org.elverex.imtoken;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.UnexpectedNativeTypeException;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * RN host side: Arguments.createMap()/createArray() hand out JavaOnly* instead of the JNI-backed
 * WritableNative*; like the native map, getInt of a non-number throws UnexpectedNativeTypeException.
 */
@Implements(Arguments.class)
public class ShadowArguments {
  @Implementation public static WritableMap createMap() {
    return new JavaOnlyMap() {
      @Override public int getInt(String name) {
        if (getType(name) != ReadableType.Number) {
          throw new UnexpectedNativeTypeException("Value for " + name + " is not a number");
        }
        return super.getInt(name);
      }
    };
  }
  @Implementation public static WritableArray createArray() { return new JavaOnlyArray(); }
}
