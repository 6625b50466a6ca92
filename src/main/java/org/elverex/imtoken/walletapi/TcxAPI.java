/*
 * Takes hex-encoded protobuf TcxAction requests from React Native. Four actions about
 * biometric-protected derived keys are handled in Java with BiometricProtectedData; every other
 * action is forwarded unchanged to the native token core through TokenCoreXJna. The overridden
 * asyncCall runs each request on ExecutorUtil and turns the two known exception types into promise
 * rejections. After every request, success or failure, it clears the cached derived keys of the
 * current identity's wallets.
 */
package org.elverex.imtoken.walletapi;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.google.protobuf.Any;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.sun.jna.Native;

import javax.annotation.Nonnull;

import org.elverex.imtoken.tcx.Api;
import org.elverex.imtoken.tcx.CacheDerivedKey;
import org.elverex.tokencore.foundation.utils.NumericUtil;
import org.elverex.tokencore.wallet.Identity;
import org.elverex.tokencore.wallet.Wallet;
import org.elverex.tokencore.wallet.model.TokenException;

public class TcxAPI extends TokenBaseJavaModule {
    static {
        // Loads the native tcx library once, when the class is first initialized.
        System.loadLibrary("tcx");
    }

    public TcxAPI(ReactApplicationContext reactContext) {
        super(reactContext);
        // Enables JNA protected mode for native calls made from this module.
        Native.setProtected(true);
    }

    @Override
    public void asyncCall(final Callable caller, final Promise promise) {
        ExecutorUtil.execute(new Runnable() {
            @Override
            public void run() {
                // Only two exception types are mapped here. TcxException from the native core is
                // rejected as-is; TokenException is first wrapped into a hex-encoded failed
                // Api.Response.
                try {
                    promise.resolve(caller.call());
                } catch (TcxException e) {
                    promise.reject(e);
                } catch (TokenException e) {
                    promise.reject(buildErrorResult(e.getMessage()));
                } finally {
                    // Runs after every call, so derived keys cached in a wallet's crypto for one
                    // request do not remain afterwards. Wallets without a keystore or crypto are
                    // skipped.
                    Identity identity = Identity.getCurrentIdentity();
                    if (identity != null) {
                        for (Wallet wallet : identity.getWallets()) {
                            if (wallet != null && wallet.getKeystore() != null
                                && wallet.getKeystore().getCrypto() != null) {
                                wallet.getKeystore().getCrypto().clearCachedDerivedKey();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Packs the message into an Api.Response with isSuccess false and hex-encodes its bytes, so
     * JavaScript can decode Java-side errors like native core responses.
     */
    private TokenException buildErrorResult(String err) {
        Api.Response tcxResp = Api.Response.newBuilder().setIsSuccess(false).setError(err).build();
        return new TokenException(NumericUtil.bytesToHex(tcxResp.toByteArray()));
    }

    @ReactMethod
    public void callTcxApi(final String hex, final Promise promise) {
        asyncCall(new Callable() {
            @Override
            public Object call() {
                // The whole request is a hex-encoded TcxAction; bytes that do not parse give
                // "invalid_tcx_param".
                byte[] bytes = NumericUtil.hexToBytes(hex);
                Api.TcxAction tcxAction;
                try {
                    tcxAction = Api.TcxAction.parseFrom(bytes);
                } catch (InvalidProtocolBufferException e) {
                    throw new TokenException("invalid_tcx_param");
                }
                // The four listed method names run locally on the action's param bytes. Any other
                // method passes the original hex, unchanged, to the native core.
                switch (tcxAction.getMethod()) {
                    case "get_derived_key":
                        return getDerivedKey(tcxAction.getParam().getValue().toByteArray());
                    case "cache_derived_key":
                        return cacheDerivedKey(tcxAction.getParam().getValue().toByteArray());
                    case "check_biometric_mode":
                        return checkBiometricMode();
                    case "delete_derived_key":
                        return deleteDerivedKey(tcxAction.getParam().getValue().toByteArray());
                    default:
                        return callTcxApiInner(hex);
                }
            }
        }, promise);
    }

    private String checkBiometricMode() {
        String mode = BiometricProtectedData.checkBiometricMode();
        CacheDerivedKey.BiometricModeResult result = CacheDerivedKey.BiometricModeResult
            .newBuilder().setMode(mode).build();

        return NumericUtil.bytesToHex(result.toByteArray());
    }

    /**
     * Asks the native core for the wallet's derived key and stores it encrypted by
     * BiometricProtectedData under the wallet id. The reply is a CacheDerivedKeyResult with the
     * derived key enabled.
     */
    private String cacheDerivedKey(byte[] paramValue) {
        Api.WalletKeyParam walletParam = null;
        try {
            walletParam = Api.WalletKeyParam.parseFrom(paramValue);
            String walletId = walletParam.getId();
            // The same param bytes are rewrapped as a new get_derived_key action for the native
            // core.
            Any param = Any.newBuilder().setTypeUrl("imtoken.get_derived_key")
                .setValue(ByteString.copyFrom(paramValue)).build();
            Api.TcxAction tcxAction = Api.TcxAction.newBuilder().setMethod("get_derived_key")
                .setParam(param).build();
            // Calling callTcxApiInner directly sends get_derived_key to the native core instead of
            // the local getDerivedKey, which would decrypt a stored key. A native error surfaces
            // here as TcxException.
            String resultHex = callTcxApiInner(NumericUtil.bytesToHex(tcxAction.toByteArray()));
            CacheDerivedKey.DerivedKeyResult result = null;
            try {
                result = CacheDerivedKey.DerivedKeyResult.parseFrom(NumericUtil.hexToBytes(resultHex));
            } catch (InvalidProtocolBufferException e) {
                throw new TokenException("tcx_derived_key_result_parse_error");
            }

            BiometricProtectedData data = new BiometricProtectedData(getReactApplicationContext(),
                walletId);
            // The derived key arrives as hex inside the result and is stored as raw bytes.
            data.encryptData(NumericUtil.hexToBytes(result.getDerivedKey()));

            CacheDerivedKey.CacheDerivedKeyResult rs = CacheDerivedKey.CacheDerivedKeyResult
                .newBuilder().setId(walletId).setEnableDerivedKey(true).setMode("fingerprint").build();
            return NumericUtil.bytesToHex(rs.toByteArray());
        } catch (InvalidProtocolBufferException e) {
            throw new TokenException("invalid_cache_derived_key_param");
        }
    }

    /**
     * Decrypts the key stored for the wallet id by cacheDerivedKey and returns it hex-encoded
     * inside a DerivedKeyResult.
     */
    private String getDerivedKey(byte[] paramValue) {
        CacheDerivedKey.WalletId walletParam = null;
        try {
            walletParam = CacheDerivedKey.WalletId.parseFrom(paramValue);
        } catch (InvalidProtocolBufferException e) {
            throw new TokenException("invalid_get_derived_key_param");
        }

        String walletId = walletParam.getId();
        BiometricProtectedData protectedData = new BiometricProtectedData(getReactApplicationContext(), walletId);
        byte[] derivedKey = protectedData.decryptData();
        CacheDerivedKey.DerivedKeyResult result = CacheDerivedKey.DerivedKeyResult.newBuilder()
            .setId(walletId).setDerivedKey(NumericUtil.bytesToHex(derivedKey)).build();
        return NumericUtil.bytesToHex(result.toByteArray());
    }

    /**
     * Deletes the encrypted key stored for the wallet id. On success the reply is the request's
     * own param bytes, hex-encoded.
     */
    private String deleteDerivedKey(byte[] paramsValue) {
        CacheDerivedKey.WalletId walletParam = null;
        try {
            walletParam = CacheDerivedKey.WalletId.parseFrom(paramsValue);
        } catch (InvalidProtocolBufferException e) {
            throw new TokenException("invalid_get_derived_key_param");
        }

        String walletId = walletParam.getId();
        BiometricProtectedData data = new BiometricProtectedData(getReactApplicationContext(), walletId);
        data.deleteEncrypted();

        return NumericUtil.bytesToHex(paramsValue);
    }

    /**
     * Works like callImKeyApi in HardWalletAPI: clear the error, call the core, read the error,
     * copy both strings out, then release them through free_const_string.
     */
    private String callTcxApiInner(final String hex) {
        TokenCoreXJna tokenCoreXJna = TokenCoreXJna.INSTANCE;

        //clear last err before call core lib
        tokenCoreXJna.clear_err();

        String result = tokenCoreXJna.call_tcx_api(hex);

        //get last error
        String rawErr = tokenCoreXJna.get_last_err_message();
        String err = String.copyValueOf(rawErr.toCharArray());
        //free last error
        tokenCoreXJna.free_const_string(rawErr);

        String output = String.copyValueOf(result.toCharArray());
        //free output
        tokenCoreXJna.free_const_string(result);

        // A non-empty error becomes a TcxException, which asyncCall rejects without the
        // Api.Response wrapping used for TokenException.
        if (!err.isEmpty()) {
            throw new TcxException(err);
        }
        return output;
    }

    @Override
    @Nonnull
    public String getName() {
        return "TcxAPI";
    }
}
