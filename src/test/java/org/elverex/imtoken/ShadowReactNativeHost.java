package org.elverex.imtoken;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.JavaScriptExecutor;
import com.facebook.react.bridge.JavaScriptExecutorFactory;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * RN host side: no JS engine (JSC, Hermes) loads on the JVM, so the instance manager is built with a
 * factory that never makes one, instead of looking the engines' native libraries up.
 */
@Implements(ReactNativeHost.class)
public class ShadowReactNativeHost {
  @Implementation protected JavaScriptExecutorFactory getJavaScriptExecutorFactory() {
    return new JavaScriptExecutorFactory() {
      @Override public JavaScriptExecutor create() { throw new IllegalStateException("no JS engine on the JVM"); }
      @Override public void startSamplingProfiler() { }
      @Override public void stopSamplingProfiler(String filename) { }
    };
  }
}
