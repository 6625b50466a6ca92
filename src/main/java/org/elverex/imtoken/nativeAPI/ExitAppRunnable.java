/*
 * Defers one call to NativeAPIModule.finishCurrentActivity, passing it the module captured at
 * construction, until run() is invoked.
 */
package org.elverex.imtoken.nativeAPI;

public final class ExitAppRunnable implements Runnable {
    public final NativeAPIModule nativeAPIModule;

    public ExitAppRunnable(NativeAPIModule nativeAPIModule) {
        this.nativeAPIModule = nativeAPIModule;
    }

    @Override
    public final void run() {
        NativeAPIModule.finishCurrentActivity(this.nativeAPIModule);
    }
}
