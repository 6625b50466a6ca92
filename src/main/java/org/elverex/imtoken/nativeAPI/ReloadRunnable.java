/*
 * Defers one call to NativeAPIModule.recreateReactContext until run() is invoked, passing the
 * ReactInstanceManager and module captured at construction unchanged, so the call can be handed to
 * anything that runs Runnables.
 */
package org.elverex.imtoken.nativeAPI;

import com.facebook.react.ReactInstanceManager;

public final class ReloadRunnable implements Runnable {
    public final ReactInstanceManager reactInstanceManager;
    public final NativeAPIModule nativeAPIModule;

    public ReloadRunnable(ReactInstanceManager reactInstanceManager, NativeAPIModule nativeAPIModule) {
        this.reactInstanceManager = reactInstanceManager;
        this.nativeAPIModule = nativeAPIModule;
    }

    @Override
    public final void run() {
        NativeAPIModule.recreateReactContext(this.reactInstanceManager, this.nativeAPIModule);
    }
}
