package org.elverex.imtoken;

import android.app.Activity;
import android.content.Context;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactPackageTurboModuleManagerDelegate;
import com.facebook.react.bridge.JSBundleLoader;
import com.facebook.react.bridge.JSExceptionHandler;
import com.facebook.react.bridge.JSIModulePackage;
import com.facebook.react.bridge.JavaScriptExecutorFactory;
import com.facebook.react.bridge.NotThreadSafeBridgeIdleDebugListener;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.common.SurfaceDelegateFactory;
import com.facebook.react.devsupport.DevSupportManagerFactory;
import com.facebook.react.devsupport.interfaces.DevBundleDownloadListener;
import com.facebook.react.devsupport.interfaces.RedBoxHandler;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.packagerconnection.RequestHandler;
import com.facebook.react.uimanager.UIImplementationProvider;
import java.util.List;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * RN host side: RN's instance manager (JS engine, bridge, dev support, Fresco's logging) cannot be
 * set up on the JVM, so it is an empty shell here and a reload of the JS app is only counted.
 */
@Implements(ReactInstanceManager.class)
public class ShadowReactInstanceManager {
  public volatile int recreated;

  @Implementation protected void __constructor__(Context context, Activity activity,
      DefaultHardwareBackBtnHandler backHandler, JavaScriptExecutorFactory executorFactory, JSBundleLoader bundleLoader,
      String jsMainModulePath, List<ReactPackage> packages, boolean useDeveloperSupport,
      DevSupportManagerFactory devSupportManagerFactory, boolean requireActivity,
      NotThreadSafeBridgeIdleDebugListener idleListener, LifecycleState lifecycleState,
      UIImplementationProvider uiImplementationProvider, JSExceptionHandler exceptionHandler, RedBoxHandler redBoxHandler,
      boolean lazyViewManagers, DevBundleDownloadListener downloadListener, int minNumShakes, int minTimeLeftInFrame,
      JSIModulePackage jsiModulePackage, Map<String, RequestHandler> packagerCommandHandlers,
      ReactPackageTurboModuleManagerDelegate.Builder tmmDelegateBuilder, SurfaceDelegateFactory surfaceDelegateFactory) { }

  @Implementation public void recreateReactContextInBackground() { recreated++; }
}
