package org.elverex.imtoken;

import com.facebook.react.ReactDelegate;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/** RN host side: React Native's JS engine cannot load on the JVM, so the activity gets an empty root view and starts no JS app. */
@Implements(ReactDelegate.class)
public class ShadowReactDelegate {
  @RealObject private ReactDelegate realDelegate;

  @Implementation public void loadApp(String appKey) {
    ReflectionHelpers.setField(realDelegate, "mReactRootView", ReflectionHelpers.callInstanceMethod(realDelegate, "createRootView"));
  }
}
