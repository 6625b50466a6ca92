package org.elverex.imtoken.nativeAPI;

import com.facebook.react.ReactInstanceManager;

/**
 * Runnable that holds a ReactInstanceManager and a NativeAPIModule, and run() passes both, manager
 * first, to a static NativeAPIModule method.
 */
public final /* synthetic */ class _$$Lambda$NativeAPIModule$BrrUzRX5Itz5c_MM5wrzViJfTJ8 implements Runnable {
    public final /* synthetic */ ReactInstanceManager reactInstanceManager;
    public final /* synthetic */ NativeAPIModule nativeAPIModule;

    public /* synthetic */ _$$Lambda$NativeAPIModule$BrrUzRX5Itz5c_MM5wrzViJfTJ8(ReactInstanceManager reactInstanceManager, NativeAPIModule nativeAPIModule) {
        this.reactInstanceManager = reactInstanceManager;
        this.nativeAPIModule = nativeAPIModule;
    }

    @Override // java.lang.Runnable
    public final void run() {
        NativeAPIModule._lambda$BrrUzRX5Itz5c_MM5wrzViJfTJ8(this.reactInstanceManager, this.nativeAPIModule);
    }
}
