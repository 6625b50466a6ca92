/*
 * A TokenBaseJavaModule.Callable whose call() is native; it keeps the PhobosAPI it was built with,
 * and loading the class runs NativeUtil.classes4Init0(1).
 */
package org.elverex.imtoken.phobos;

import com.nmtoken.token.NativeUtil;

import org.elverex.imtoken.walletapi.TokenBaseJavaModule;

class PhobosAPI$1 implements TokenBaseJavaModule.Callable {
            final /* synthetic */ PhobosAPI this$0;

            static {
                NativeUtil.classes4Init0(1);
            }

            PhobosAPI$1(PhobosAPI api) {
                this.this$0 = api;
            }

            @Override
            public native Object call();
        }
