/*
 * Base for React Native bridge modules that drive the wallet core. asyncCall runs a Callable
 * through ExecutorUtil and settles the Promise with its result or exception. Afterwards it clears
 * the cached derived keys of each wallet in the current identity. The other helpers shape data
 * crossing the bridge: createBuilder turns a Wallet into a map with chain-specific fields,
 * parseBigInt and parseEthereumTransaction read numeric strings, the EOS helpers read sign
 * requests and write signatures, and the convert methods copy JSON or Java maps into bridge maps
 * recursively.
 */
package org.elverex.imtoken.walletapi;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.elverex.tokencore.wallet.Identity;
import org.elverex.tokencore.wallet.Wallet;
import org.elverex.tokencore.wallet.keystore.EOSKeystore;
import org.elverex.tokencore.wallet.transaction.EOSTransaction;
import org.elverex.tokencore.wallet.transaction.EthereumTransaction;
import org.elverex.tokencore.wallet.transaction.TxMultiSignResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class TokenBaseJavaModule extends ReactContextBaseJavaModule {
    /**
     * Static and shared, so replacing it changes how createBuilder and presentEOSSignResult build
     * their maps and arrays for every module instance.
     */
    public static ArgumentMapper sArgumentMapper = new RNArgumentMapper();

    /**
     * Unit of work for asyncCall: its return value resolves the Promise, and any exception it
     * throws rejects it. It declares no checked exceptions.
     */
    public interface Callable {
        Object call();
    }

    /**
     * The Promise is settled inside the task, not before it returns. The finally block runs after
     * both resolve and reject, so the key cache is cleared even when the call fails.
     */
    public void asyncCall(final Callable caller, final Promise promise) {
        ExecutorUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    promise.resolve(caller.call());
                } catch (Exception e) {
                    promise.reject(e);
                } finally {
                    // Drop cached derived keys so they do not linger in memory after the call
                    Identity identity = Identity.getCurrentIdentity();
                    if (identity != null) {
                        for (Wallet wallet : identity.getWallets()) {
                            // Each level is null-checked so that one wallet without a keystore or
                            // crypto cannot throw from finally after the Promise was settled. Only
                            // wallets listed by the current identity are cleared.
                            if (wallet != null && wallet.getKeystore() != null && wallet.getKeystore().getCrypto() != null) {
                                wallet.getKeystore().getCrypto().clearCachedDerivedKey();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * =================================== Common Methods ========================================
     */
    public TokenBaseJavaModule(ReactApplicationContext reactContext) {
        // The context is only passed up to ReactContextBaseJavaModule.
        super(reactContext);
    }


    /**
     * Returns null for a null wallet, so callers must check. It returns the builder rather than a
     * map so callers can add fields before toMap.
     */
    static WritableMapBuilder createBuilder(Wallet wallet) {
        if (wallet == null) {
            return null;
        }
        WritableMapBuilder walletBuilder = new WritableMapBuilder();
        walletBuilder.put("id", wallet.getId())
                .put("address", wallet.getAddress())
                .put("createdAt", wallet.getCreatedAt())
                .put("source", wallet.getMetadata().getSource())
                .put("chainType", wallet.getMetadata().getChainType());
        // Bitcoin wallets whose source is not WIF get the receive address at index 1 (derivedPath
        // "0/1") and the encrypted xpub. segWit is added to every Bitcoin wallet, WIF included.
        if (wallet.getMetadata().getChainType().equals("BITCOIN")) {
            // Calling equalsIgnoreCase on the literal means a null source counts as not WIF.
            if (!"WIF".equalsIgnoreCase(wallet.getMetadata().getSource())) {
                WritableMap exAddress = new WritableMapBuilder()
                        .put("address", wallet.newReceiveAddress(1))
                        .put("type", "EXTERNAL")
                        .put("derivedPath", "0/1")
                        .toMap();

                walletBuilder.put("externalAddress", exAddress);
                walletBuilder.put("encXPub", wallet.getEncXPub());

            }
            walletBuilder.put("segWit", wallet.getMetadata().getSegWit());
        }
        // EOS wallets get one map per key path, holding publicKey, derivedMode and path, in list
        // order. An empty list gives an empty array.
        if (wallet.getMetadata().getChainType().equals("EOS")) {
            WritableArray publicKeys = sArgumentMapper.createArray();
            for (EOSKeystore.KeyPathPrivate keyPathPrivate : wallet.getKeyPathPrivates()) {
                WritableMap pathPrivate = sArgumentMapper.createMap();
                pathPrivate.putString("publicKey", keyPathPrivate.getPublicKey());
                pathPrivate.putString("derivedMode", keyPathPrivate.getDerivedMode());
                pathPrivate.putString("path", keyPathPrivate.getPath());
                publicKeys.pushMap(pathPrivate);
            }
            walletBuilder.put("publicKeys", publicKeys);
        }
        return walletBuilder;
    }

    /**
     * With a "0x" prefix the rest is read as hex, so "0x1f" gives 31; otherwise it is read as
     * decimal, so "31" gives 31. "0X1f" is not matched and fails the decimal parse with
     * NumberFormatException, as does "0x" alone. A missing or null value reaches new
     * BigInteger(null) and throws.
     */
    BigInteger parseBigInt(ReadableMap reqParam, String key) {
        String strValue = reqParam.getString(key);
        if (strValue != null && strValue.startsWith("0x")) {
            return new BigInteger(strValue.substring(2), 16);
        } else {
            return new BigInteger(strValue);
        }
    }

    /**
     * nonce, gasPrice, gasLimit and value must be numeric strings accepted by parseBigInt. to and
     * data are passed through unchanged, and argument order must match the EthereumTransaction
     * constructor.
     */
    EthereumTransaction parseEthereumTransaction(ReadableMap param) {
        return new EthereumTransaction(
                parseBigInt(param, "nonce"),
                parseBigInt(param, "gasPrice"),
                parseBigInt(param, "gasLimit"),
                param.getString("to"),
                parseBigInt(param, "value"),
                param.getString("data")
        );
    }

    /**
     * =================================== EOS ========================================
     */
    List<EOSTransaction.ToSignObj> readEOSToSignObjs(ReadableMap param) {
        // Expects "transactions" as an array of maps, each with a txHex string and a publicKeys
        // string array. The result keeps input order, one ToSignObj per transaction.
        ReadableArray transactions = param.getArray("transactions");
        List<EOSTransaction.ToSignObj> toSignObjs = new ArrayList<>();
        for (int i = 0; i < transactions.size(); i++) {
            ReadableMap transaction = transactions.getMap(i);
            EOSTransaction.ToSignObj toSignObj = new EOSTransaction.ToSignObj();
            toSignObj.setTxHex(transaction.getString("txHex"));

            ReadableArray publicKeys = transaction.getArray("publicKeys");
            List<String> pubKeysList = new ArrayList<>(publicKeys.size());
            for (int j = 0; j < publicKeys.size(); j++) {
                pubKeysList.add(publicKeys.getString(j));
            }
            toSignObj.setPublicKeys(pubKeysList);

            toSignObjs.add(toSignObj);
        }
        return toSignObjs;
    }

    /**
     * Gives one map per result in the same order, shaped {signs: [...], hash}; for example, two
     * results give an array of two maps.
     */
    ReadableArray presentEOSSignResult(List<TxMultiSignResult> multiSignResults) {
        WritableArray transactions = sArgumentMapper.createArray();
        for (int i = 0; i < multiSignResults.size(); i++) {
            List<String> signed = multiSignResults.get(i).getSigned();
            WritableArray signs = sArgumentMapper.createArray();
            for (int j = 0; j < signed.size(); j++) {
                signs.pushString(signed.get(j));
            }
            transactions.pushMap(new WritableMapBuilder()
                    .put("signs", signs)
                    .put("hash", multiSignResults.get(i).getTxHash()).toMap());
        }
        return transactions;
    }


    /**
     * =========help methods ==========================
     */
    WritableMap convertMapToWritableMap(Map map) {
        // JSONObject wraps nested maps and collections, which the recursive walk below then
        // converts.
        JSONObject jsonObject = new JSONObject(map);
        return convertJsonToWritableMap(jsonObject);
    }

    /**
     * Returns null for null input. Integer becomes an int, but Long falls to the final branch and
     * becomes a string, so 10000000000 arrives as "10000000000". JSONObject.NULL arrives as
     * "null".
     */
    WritableMap convertJsonToWritableMap(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        WritableMap writableMap = new WritableNativeMap();
        try {
            Iterator<String> keys = jsonObject.keys();


            while (keys.hasNext()) {
                String key = keys.next();
                Object value = jsonObject.get(key);

                if (value instanceof JSONObject) {
                    writableMap.putMap(key, convertJsonToWritableMap((JSONObject) value));
                } else if (value instanceof JSONArray) {
                    writableMap.putArray(key, convertJsonToWritableArray((JSONArray) value));
                } else if (value instanceof Boolean) {
                    writableMap.putBoolean(key, (Boolean) value);
                } else if (value instanceof Integer) {
                    writableMap.putInt(key, (Integer) value);
                } else if (value instanceof Double) {
                    writableMap.putDouble(key, (Double) value);
                } else if (value instanceof String) {
                    writableMap.putString(key, (String) value);
                } else {
                    writableMap.putString(key, value.toString());
                }
            }
        } catch (JSONException e) {
            // On a JSONException the entries already copied are kept and an "error" entry is
            // added, so the caller gets a partial map instead of an exception. A real "error" key
            // would be overwritten.
            writableMap.putString("error", "Failed to convert JSONObject to WritableMap: " + e.getMessage());
        }
        return writableMap;
    }


    /**
     * Same type dispatch as convertJsonToWritableMap, so keep the two in step. JSONException
     * propagates to the caller, and convertJsonToWritableMap catches it.
     */
    WritableArray convertJsonToWritableArray(JSONArray jsonArray) throws JSONException {
        WritableArray writableArray = new WritableNativeArray();

        for (int i = 0; i < jsonArray.length(); i++) {
            Object value = jsonArray.get(i);

            if (value instanceof JSONObject) {
                writableArray.pushMap(convertJsonToWritableMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                writableArray.pushArray(convertJsonToWritableArray((JSONArray) value));
            } else if (value instanceof Boolean) {
                writableArray.pushBoolean((Boolean) value);
            } else if (value instanceof Integer) {
                writableArray.pushInt((Integer) value);
            } else if (value instanceof Double) {
                writableArray.pushDouble((Double) value);
            } else if (value instanceof String) {
                writableArray.pushString((String) value);
            } else {
                writableArray.pushString(value.toString());
            }
        }

        return writableArray;
    }
}
