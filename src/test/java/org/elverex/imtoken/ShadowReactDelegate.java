package org.elverex.imtoken;

import com.facebook.react.ReactDelegate;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** RN host side: React Native's JS engine cannot load on the JVM, so the activity starts no JS app. */
@Implements(ReactDelegate.class)
public class ShadowReactDelegate {
  @Implementation public void loadApp(String appKey) { }
}
