/*
 * Drives NativeAPIModule's two UI-thread actions and waits for their effects by pumping the main
 * looper. exitApp must finish the activity that the module's context was told is in front. reload
 * must reach the app's ReactInstanceManager, whose Robolectric shadow counts recreate calls
 * instead of starting JavaScript.
 */
package org.elverex.imtoken.nativeAPI;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;

import org.elverex.imtoken.MainActivity;
import org.elverex.imtoken.MainApplication;
import org.elverex.imtoken.ShadowReactInstanceManager;
import org.elverex.imtoken.TestHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NativeAPIModuleTest {
    @Test
    public void exitAppFinishesTheCurrentActivity() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The module's fresh context knows of no activity until onHostResume below; without that,
        // getCurrentActivity is null, exitApp does nothing and the wait times out.
        NativeAPIModule module = TestHost.module(NativeAPIModule.class);
        // the RN host tells the module's context which activity is in front
        ReactContext context = ReflectionHelpers.callInstanceMethod(module, "getReactApplicationContext");
        context.onHostResume(activity);
        TestHost.start(module, "exitApp");
        TestHost.idleUntil(activity::isFinishing);
    }

    @Test
    public void reloadRecreatesTheReactContext() {
        TestHost.start(TestHost.module(NativeAPIModule.class), "reload");
        // The same manager the module found through the application, since the host creates it
        // once and then returns the stored one.
        ReactInstanceManager manager = MainApplication.getsInstance().getReactNativeHost().getReactInstanceManager();
        ShadowReactInstanceManager shadow = Shadow.extract(manager);
        // Exactly 1, so the single reload must produce one recreate call and no more.
        TestHost.idleUntil(() -> shadow.recreated == 1);
    }
}
