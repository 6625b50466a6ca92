/*
 * Exercises TcxAPI's callTcxApi entry point under Robolectric, passing it hex-encoded protobuf
 * TcxAction messages built by action() and decoding its hex answers. Biometric mode checks and
 * derived-key caching are answered by the module itself, and the derived key it returns must equal
 * the one the native core returns directly. The caching test depends on its order: cache, get,
 * delete, then a get that must fail. Other methods and undecodable input are refused.
 */
package org.elverex.imtoken.walletapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.Any;
import com.google.protobuf.MessageLite;
import com.sun.jna.Native;
import com.sun.jna.Structure;

import org.elverex.imtoken.TestHost;
import org.elverex.imtoken.tcx.Api;
import org.elverex.imtoken.tcx.CacheDerivedKey;
import org.elverex.tokencore.foundation.utils.NumericUtil;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TcxAPITest {
    private TcxAPI api;

    @Before
    public void setUp() {
        // Switches the biometric device on before the module is created; the tests below expect
        // mode "fingerprint".
        BiometricTest.device(true);
        api = TestHost.module(TcxAPI.class);
    }

    /**
     * A null param leaves the Any unset; otherwise its type URL is "imtoken." plus the method,
     * e.g. "imtoken.get_derived_key".
     */
    private static String action(String method, MessageLite param) {
        Api.TcxAction.Builder action = Api.TcxAction.newBuilder().setMethod(method);
        if (param != null) {
            action.setParam(Any.newBuilder().setTypeUrl("imtoken." + method).setValue(param.toByteString()));
        }
        return NumericUtil.bytesToHex(action.build().toByteArray());
    }

    /** JNA lays Buffer out as the native {data pointer, len} struct and builds its by-value form. */
    @Test
    public void bufferIsANativeStruct() {
        // Two pointer-sized fields, so 16 bytes where Native.POINTER_SIZE is 8.
        assertEquals(2 * Native.POINTER_SIZE, Structure.newInstance(Buffer.ByValue.class).size());
    }

    private static String hex(MessageLite message) {
        return NumericUtil.bytesToHex(message.toByteArray());
    }

    @Test
    public void checkBiometricMode() throws Exception {
        String result = (String) TestHost.call(api, "callTcxApi", action("check_biometric_mode", null));
        assertEquals("fingerprint", CacheDerivedKey.BiometricModeResult.parseFrom(NumericUtil.hexToBytes(result)).getMode());
    }

    @Test
    public void cachesTheCoresDerivedKeyThenGetsAndDeletesIt() throws Exception {
        Api.WalletKeyParam keyParam = Api.WalletKeyParam.newBuilder().setId("tcx-wallet").setPassword("pw").build();
        CacheDerivedKey.WalletId walletId = CacheDerivedKey.WalletId.newBuilder().setId("tcx-wallet").build();
        // Caching and getting the key go through BiometricTest.touch rather than a plain
        // TestHost.call.
        String cached = (String) BiometricTest.touch(api, "callTcxApi", action("cache_derived_key", keyParam));
        assertEquals(hex(CacheDerivedKey.CacheDerivedKeyResult.newBuilder().setId("tcx-wallet")
                .setEnableDerivedKey(true).setMode("fingerprint").build()), cached);

        // Read straight from the core with the password, then compared with the module's answer
        // given only the wallet id.
        String fromCore = TokenCoreXJna.INSTANCE.call_tcx_api(action("get_derived_key", keyParam));
        assertEquals(fromCore, BiometricTest.touch(api, "callTcxApi", action("get_derived_key", walletId)));

        // Deletion echoes the WalletId; a later get is rejected with KEYSTORE_KEY_ERROR.
        assertEquals(hex(walletId), TestHost.call(api, "callTcxApi", action("delete_derived_key", walletId)));
        assertEquals(hex(Api.Response.newBuilder().setError(BiometricProtectedData.KEYSTORE_KEY_ERROR).build()),
                TestHost.reject(api, "callTcxApi", action("get_derived_key", walletId)));
    }

    @Test
    public void otherMethodsGoToTheCoreAndBadInputIsRefused() {
        // Unhandled methods fail asynchronously, so the result is awaited before its error is
        // inspected.
        TestHost.Result result = TestHost.start(api, "callTcxApi", action("sign_tx", null));
        result.await();
        assertTrue(result.error instanceof TcxException);
        assertEquals("unsupported_method: sign_tx", result.error.getMessage());

        // "ffff" is not a parseable TcxAction and is rejected with invalid_tcx_param.
        assertEquals(hex(Api.Response.newBuilder().setIsSuccess(false).setError("invalid_tcx_param").build()),
                TestHost.reject(api, "callTcxApi", "ffff"));
    }
}
