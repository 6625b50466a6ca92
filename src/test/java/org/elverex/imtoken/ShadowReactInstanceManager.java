package org.elverex.imtoken;

import com.facebook.react.ReactInstanceManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** RN host side: the JS app cannot start on the JVM, so a reload of it is only counted. */
@Implements(ReactInstanceManager.class)
public class ShadowReactInstanceManager {
  public volatile int recreated;

  @Implementation public void recreateReactContextInBackground() { recreated++; }
}
