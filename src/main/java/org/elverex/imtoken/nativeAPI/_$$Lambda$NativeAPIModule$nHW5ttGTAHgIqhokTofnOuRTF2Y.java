package org.elverex.imtoken.nativeAPI;

/**
 * Runnable that holds a NativeAPIModule, and run() passes it to a static NativeAPIModule method.
 */
public final /* synthetic */ class _$$Lambda$NativeAPIModule$nHW5ttGTAHgIqhokTofnOuRTF2Y implements Runnable {
    public final /* synthetic */ NativeAPIModule nativeAPIModule;

    public /* synthetic */ _$$Lambda$NativeAPIModule$nHW5ttGTAHgIqhokTofnOuRTF2Y(NativeAPIModule nativeAPIModule) {
        this.nativeAPIModule = nativeAPIModule;
    }

    @Override // java.lang.Runnable
    public final void run() {
        NativeAPIModule._lambda$nHW5ttGTAHgIqhokTofnOuRTF2Y(this.nativeAPIModule);
    }
}
