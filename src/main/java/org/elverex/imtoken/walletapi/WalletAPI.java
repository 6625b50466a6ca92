/*
 * Exposes wallet and identity operations to JavaScript as a React Native bridge module, including
 * key management, message and transaction signing, data decryption and biometric caching of
 * derived keys. Each exported method reads its arguments from a ReadableMap, does the work inside
 * a Callable, and hands that Callable to asyncCall along with the promise; the result is a
 * WritableMap, WritableArray or string built with createBuilder, WritableMapBuilder or
 * sArgumentMapper. Methods that act on an identity first check the requested identifier against
 * Identity.getCurrentIdentity. Signing methods pass their arguments through
 * transformToPasswordFreeMap, which can swap the password for a one-off value paired with a cached
 * derived key on the wallet; signTransaction then picks a private per-chain helper. The class has
 * no fields, so all shared state lives in WalletManager, Identity, the wallet keystores and the
 * biometric store.
 */
package org.elverex.imtoken.walletapi;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UnexpectedNativeTypeException;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.meituan.android.walle.WalleChannelReader;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bitcoinj.core.Sha256Hash;
import org.elverex.imtoken.MainApplication;
import org.elverex.tokencore.foundation.utils.CachedDerivedKey;
import org.elverex.tokencore.foundation.utils.NumericUtil;
import org.elverex.tokencore.wallet.Identity;
import org.elverex.tokencore.wallet.Wallet;
import org.elverex.tokencore.wallet.WalletManager;
import org.elverex.tokencore.wallet.keystore.EOSKeystore;
import org.elverex.tokencore.wallet.keystore.HDMnemonicKeystore;
import org.elverex.tokencore.wallet.model.KeyPair;
import org.elverex.tokencore.wallet.model.Metadata;
import org.elverex.tokencore.wallet.model.MnemonicAndPath;
import org.elverex.tokencore.wallet.model.TokenException;
import org.elverex.tokencore.wallet.transaction.BitcoinTransaction;
import org.elverex.tokencore.wallet.transaction.CosmosTransaction;
import org.elverex.tokencore.wallet.transaction.EOSTransaction;
import org.elverex.tokencore.wallet.transaction.EthereumSign;
import org.elverex.tokencore.wallet.transaction.EthereumTransaction;
import org.elverex.tokencore.wallet.transaction.OmniTransaction;
import org.elverex.tokencore.wallet.transaction.TxMultiSignResult;
import org.elverex.tokencore.wallet.transaction.TxSignResult;
import org.elverex.tokencore.wallet.validators.ETHAddressValidator;
import org.elverex.tokencore.wallet.validators.MetadataValidator;

/**
 * Declares no fields of its own. Every exported method gets its state from WalletManager, Identity
 * or BiometricProtectedData, so calls depend on each other only through the wallet ids and
 * identifiers that earlier calls created.
 */
public class WalletAPI extends TokenBaseJavaModule {

    /**
     * Passes the React context to the base module; getReactApplicationContext() later hands that
     * same context to every BiometricProtectedData instance built here.
     */
    public WalletAPI(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // React Native exposes the module to JavaScript under this string, so renaming it breaks
        // every JS caller that looks the module up by name.
        return "WalletAPI";
    }

    // common API

    /**
     * 创建 Identity
     */
    @ReactMethod
    public void createIdentity(final ReadableMap params, final Promise promise) {
        // The network and segWit strings are upper-cased before Identity.createIdentity sees them,
        // so "mainnet" and "MAINNET" produce the same identity. After creation, each wallet the
        // identity owns is turned into a map by createBuilder and pushed in the order getWallets
        // returns.
        asyncCall(new Callable() {
            @Override
            public Object call() {
                Identity identity = Identity.createIdentity(
                        params.getString("name"),
                        params.getString("password"),
                        params.getString("passwordHint"),
                        params.getString("network").toUpperCase(),
                        params.getString("segWit").toUpperCase()
                );

                WritableArray wallets = sArgumentMapper.createArray();

                for (Wallet wallet : identity.getWallets()) {
                    wallets.pushMap(
                            createBuilder(wallet).toMap()
                    );
                }

                WritableMap result = new WritableMapBuilder()
                        .put("identifier", identity.getIdentifier())
                        .put("ipfsId", identity.getIpfsId()).toMap();
                // The wallets array is attached with putArray on the finished map, after the
                // builder has added identifier and ipfsId.
                result.putArray("wallets", wallets);

                return result;
            }
        }, promise);
    }

    /**
     * 恢复 Identity
     */
    @ReactMethod
    public void recoverIdentity(final ReadableMap params, final Promise promise) {
        asyncCall(new Callable() {
            @Override
            public Object call() {
                String name = params.getString("name");
                String mnemonic = params.getString("mnemonic");
                // Uses the same upper-casing of network and segWit as createIdentity. The mnemonic
                // comes first in this argument list and the name second, which is the reverse of
                // the order in which the two are read above.
                Identity identity = Identity.recoverIdentity(
                        mnemonic,
                        name,
                        params.getString("password"),
                        params.getString("passwordHint"),
                        params.getString("network").toUpperCase(),
                        params.getString("segWit").toUpperCase()
                );

                WritableArray wallets = sArgumentMapper.createArray();
                for (Wallet wallet : identity.getWallets()) {
                    wallets.pushMap(
                            createBuilder(wallet).toMap()
                    );
                }

                // The recovered mnemonic is returned next to identifier and ipfsId, so the JS side
                // gets back exactly the phrase it supplied.
                WritableMap result = new WritableMapBuilder()
                        .put("identifier", identity.getIdentifier())
                        .put("mnemonic", mnemonic)
                        .put("ipfsId", identity.getIpfsId()).toMap();

                result.putArray("wallets", wallets);
                return result;
            }
        }, promise);
    }

    /**
     * 导出 Identity 助记词
     *  - 寻找 identifier 对应的 identity
     *  - 用 identity.exportIdentity() 导出
     */
    @ReactMethod
    public void exportIdentity(final ReadableMap params, final Promise promise) {
        asyncCall(new Callable() {
            @Override
            public Object call() {
                String identifier = params.getString("identifier");
                String password = params.getString("password");

                Identity identity = Identity.getCurrentIdentity();
                // Only the current identity can be exported. If the identifier does not match,
                // checkState throws IllegalStateException with the message "invalid_identity", and
                // the password is never used.
                Preconditions.checkState(identity.getIdentifier().equals(identifier), "invalid_identity");
                String mnemonic = identity.exportIdentity(password);
                return new WritableMapBuilder().put("identifier", identifier)
                        .put("mnemonic", mnemonic).toMap();
            }
        }, promise);
    }

    /**
     * 删除 Identity
     *  - 寻找 identifier 对应的 identity
     *  - 用 identity.deleteIdentity() 删除
     */
    @ReactMethod
    public void removeIdentity(final ReadableMap params, final Promise promise) {
        asyncCall(new Callable() {
            @Override
            public Object call() {
                String identifier = params.getString("identifier");
                String password = params.getString("password");

                Identity identity = Identity.getCurrentIdentity();
                Preconditions.checkState(identity.getIdentifier().equals(identifier), "invalid_identity");
                // Deletion runs only after the same identifier check. The result echoes the
                // identifier, so the caller can match the reply to its request.
                identity.deleteIdentity(password);

                return new WritableMapBuilder().put("identifier", identifier).toMap();
            }
        }, promise);
    }

    /**
     * 创建 Wallets
     *  - 寻找 identifier 对应的 identity
     *  - 调用 Identity.deriveWallets 创建若干钱包
     */
    @ReactMethod
    public void deriveWalletsFromIdentity(final ReadableMap params, final Promise promise) {
        asyncCall(new Callable() {
            @Override
            public Object call() {
                String identifier = params.getString("identifier");
                String password = params.getString("password");

                ReadableArray array = params.getArray("chainTypes");

                // Copies the JS array into a List<String> and keeps its order; an empty array
                // gives an empty list, which is still passed to deriveWallets.
                List<String> chainTypes = new ArrayList<>(array.size());
                for (int i = 0; i < array.size(); i++) {
                    chainTypes.add(array.getString(i));
                }

                Identity identity = Identity.getCurrentIdentity();
                // The identity check comes before deriveWallets, so a wrong identifier is rejected
                // before the password reaches key derivation.
                Preconditions.checkState(identity.getIdentifier().equals(identifier), "invalid_identity");

                List<Wallet> wallets = identity.deriveWallets(chainTypes, password);

                WritableArray result = sArgumentMapper.createArray();

                // Each derived wallet is serialized with createBuilder, in the order deriveWallets
                // returned them, so index i of the result matches index i of that list.
                for (int i = 0; i < wallets.size(); i++) {
                    result.pushMap(createBuilder(wallets.get(i)).toMap());
                }

                return result;
            }
        }, promise);
    }

    /**
     * 加密 data.
     *   - 找到 identity
     *   - 加密数据
     */
    @ReactMethod
    public void encryptDataToIpfs(final ReadableMap params, final Promise promise) {
        asyncCall(new Callable() {
            @Override
            public Object call() {
                String content = params.getString("content");
                String identifier = params.getString("identifier");

                Identity identity = Identity.getCurrentIdentity();
                // Encryption uses the current identity's own keys, so it is allowed only when the
                // caller names that identity.
                Preconditions.checkState(identity.getIdentifier().equals(identifier), "invalid_identity");
                String encypted = identity.encryptDataToIPFS(content);

                // The ciphertext is returned with the identifier, which is the pair that
                // decryptDataFromIpfs expects back.
                return new WritableMapBuilder().put("encrypted", encypted).put("identifier", identifier).toMap();
            }
        }, promise);
    }

    /**
     * 解密数据后返回.
     *   - 找到当前的 identity
     *   - 解密
     */
    @ReactMethod
    public void decryptDataFromIpfs(final ReadableMap params, final Promise promise) {
        asyncCall(new Callable() {
            @Override
            public Object call() {
                String encrypted = params.getString("encrypted");
                String identifier = params.getString("identifier");

                Identity identity = Identity.getCurrentIdentity();
                // The mirror of encryptDataToIpfs: the same identity check, then
                // identity.decryptDataFromIPFS on the given string.
                Preconditions.checkState(identity.getIdentifier().equals(identifier), "invalid_identity");
                String content = identity.decryptDataFromIPFS(encrypted);

                return new WritableMapBuilder().put("content", content).put("identifier", identifier).toMap();
            }
        }, promise);
    }

    /**
     * 生成助记词
     */
    @ReactMethod
    public void generateMnemonic(final ReadableMap params, final Promise promise) {
        asyncCall(new Callable() {
            @Override
            public Object call() {
                // Returns what WalletManager.generateMnemonic produces without wrapping it in a
                // map; this method reads nothing from params.
                return WalletManager.generateMnemonic();
            }
        }, promise);
    }

    /**
     * 从助记词生成公钥
     */
    @ReactMethod
    public void mnemonicToPublicKey(final ReadableMap params, final Promise promise) {
        asyncCall(new Callable() {
            @Override
            public Object call() {
                // A direct pass-through of mnemonic, path and encodeTo. It needs no stored wallet
                // or password, because the key is derived from the mnemonic given here.
                return WalletManager.mnemonicToPublic(
                        params.getString("mnemonic"),
                        params.getString("path"),
                        params.getString("encodeTo")
                );
            }
        }, promise);
    }

    /**
     * 从私钥生成公钥
     */
    @ReactMethod
    public void privateKeyToPublicKey(final ReadableMap params, final Promise promise) {
        asyncCall(new Callable() {
            @Override
            public Object call() {
                // Like mnemonicToPublicKey, but the key comes from the raw private key and its
                // stated type; no wallet lookup takes place.
                return WalletManager.privateKeyToPublic(
                        params.getString("privateKey"),
                        params.getString("privateKeyType"),
                        params.getString("encodeTo")
                );
            }
        }, promise);
    }

    /*********************** Import Wallet API *************************/

    /**
     * 通过助记词导入钱包
     */
    @ReactMethod
    public void importWalletFromMnemonic(final ReadableMap params, final Promise promise) {
        asyncCall(new Callable() {
            @Override
            public Object call() {

                String password = params.getString("password");
                String mnemonic = params.getString("mnemonic");
                String path = params.getString("path");
                boolean overwrite = params.getBoolean("overwrite");

                // MetadataValidator gets the whole argument map through toHashMap, so the metadata
                // fields are read from the same top-level keys as password and mnemonic.
                Metadata metadata = new MetadataValidator(params.toHashMap()).validate();
                List<EOSKeystore.PermissionObject> permissions = readPermissions(params);
                // readPermissions returns null only when there is no "permissions" key. That null
                // selects the plain overload below. A list that is present, even an empty one,
                // selects the overload that also takes an account name, which falls back to ""
                // when absent.
                if (permissions != null) {
                    return createBuilder(WalletManager.importWalletFromMnemonic(
                            metadata,
                            params.hasKey("accountName") ? params.getString("accountName") : "",
                            mnemonic,
                            path,
                            permissions,
                            password,
                            overwrite)
                    ).toMap();
                }
                // Used when no permissions were sent: imports from mnemonic and path alone.
                // overwrite decides whether an existing matching wallet may be replaced.
                return createBuilder(WalletManager.importWalletFromMnemonic(
                        metadata,
                        mnemonic,
                        path,
                        password,
                        overwrite)
                ).toMap();
            }
        }, promise);
    }

    @ReactMethod
    public void findWalletByMnemonic(final ReadableMap params, final Promise promise) {
        asyncCall(new Callable() {
            @Override
            public Object call() {
                String mnemonic = params.getString("mnemonic");
                String path = params.getString("path");
                String chainType = params.getString("chainType");
                String network = params.getString("network");

                // segWit is optional here and defaults to "". The arguments go in the order
                // chainType, network, mnemonic, path. When no wallet matches, call() returns null
                // instead of throwing.
                Wallet wallet = WalletManager.findWalletByMnemonic(chainType, network, mnemonic, path, params.hasKey("segWit") ? params.getString("segWit") : "");
                if (wallet != null) {
                    return createBuilder(wallet).toMap();
                }
                return null;
            }
        }, promise);
    }

    /**
     * 通过 Keystore 导入钱包
     */
    @ReactMethod
    public void importWalletFromKeystore(final ReadableMap params, final Promise promise) {
        asyncCall(new Callable() {
            @Override
            public Object call() {
                String keystore = params.getString("keystore");
                String password = params.getString("password");
                boolean overwrite = params.getBoolean("overwrite");

                // Metadata is validated from the full map, the same way as in
                // importWalletFromMnemonic, before the keystore JSON and password are passed on.
                Metadata metadata = new MetadataValidator(params.toHashMap()).validate();

                return createBuilder(WalletManager.importWalletFromKeystore(
                        metadata,
                        keystore,
                        password,
                        overwrite)
                ).toMap();
            }
        }, promise);
    }

    /**
     * 查询 Keystore 中是否存在钱包
     */
    @ReactMethod
    public void findWalletByKeystore(final ReadableMap params, final Promise promise) {
        asyncCall(new Callable() {
            @Override
            public Object call() {
                Wallet wallet = WalletManager.findWalletByKeystore(
                        params.getString("chainType"),
                        params.getString("keystore"),
                        params.getString("password")
                );

                // A missing match returns null rather than an error, so the JS side can check for
                // existence without catching an error.
                if (wallet != null) {
                    return createBuilder(wallet).toMap();
                }
                return null;
            }
        }, promise);
    }

    @ReactMethod
    public void importWalletFromPrivateKey(final ReadableMap params, final Promise promise) {
        asyncCall(new Callable() {
            @Override
            public Object call() {
                String password = params.getString("password");
                boolean overwrite = params.getBoolean("overwrite");

                // The presence of "privateKeys" picks the multi-key path. Otherwise the single
                // "privateKey" key is read.
                if (params.hasKey("privateKeys")) {
                    ArrayList<Object> keyObjects = params.getArray("privateKeys").toArrayList();
                    ArrayList<String> privateKeys = new ArrayList<>(keyObjects.size());

                    // toArrayList yields ArrayList<Object>, and the raw double cast lets the loop
                    // read the elements as strings. Each element is cast to String as the loop
                    // reaches it, so a non-string entry raises ClassCastException at that point.
                    for (String privateKey : (ArrayList<String>) (ArrayList) keyObjects) {
                        privateKeys.add(privateKey);
                    }

                    // Here permissions may be null when the key is absent; the null is passed
                    // through unchanged instead of choosing another overload.
                    List<EOSKeystore.PermissionObject> permissions = readPermissions(params);

                    Metadata metadata = new MetadataValidator(params.toHashMap()).validate();
                    // A multi-key import is always tagged with source "WIF", whichever chain the
                    // metadata names.
                    metadata.setSource("WIF");
                    return createBuilder(WalletManager.importWalletFromPrivateKeys(
                            metadata,
                            params.hasKey("accountName") ? params.getString("accountName") : "",
                            privateKeys,
                            permissions,
                            password,
                            overwrite
                    )).toMap();
                } else {
                    String privateKey = params.getString("privateKey");

                    Metadata metadata = new MetadataValidator(params.toHashMap()).validate();

                    // ethereum private key import is prvate type
                    metadata.setSource("ETHEREUM".equals(metadata.getChainType())
                            ? "PRIVATE"
                            : "WIF");
                    // The presence of accountName chooses between two overloads; without it, the
                    // import is made from metadata, key, password and overwrite alone.
                    return createBuilder(
                            params.hasKey("accountName")
                                    ? WalletManager.importWalletFromPrivateKey(
                                    metadata,
                                    params.getString("accountName"),
                                    privateKey,
                                    password,
                                    overwrite
                            ) : WalletManager.importWalletFromPrivateKey(
                            metadata,
                            privateKey,
                            password,
                            overwrite)
                    ).toMap();
                }
            }
        }, promise);
    }

    @ReactMethod
    public void findWalletByPrivateKey(final ReadableMap params, final Promise promise) {
        asyncCall(new Callable() {
            @Override
            public Object call() {
                String chainType = params.getString("chainType");
                String privateKey = params.getString("privateKey");
                String network = params.getString("network");
                String segWit = params.getString("segWit");

                // All four keys are read unconditionally here, including segWit, unlike
                // findWalletByMnemonic, where segWit may be left out.
                Wallet wallet = WalletManager.findWalletByPrivateKey(
                        chainType,
                        network,
                        privateKey,
                        segWit
                );

                if (wallet != null) {
                    return createBuilder(wallet).toMap();
                }
                return null;
            }
        }, promise);
    }

    /**
     * 导出私钥
     */
    @ReactMethod
    public void exportPrivateKey(final ReadableMap params, final Promise promise) {
        asyncCall(new Callable() {
            @Override
            public Object call() {
                String id = params.getString("id");
                String password = params.getString("password");

                Wallet wallet = WalletManager.mustFindWalletById(id);
                String chainType = wallet.getMetadata().getChainType();
                // Branches on the chain type stored in the wallet metadata, not on anything the
                // caller sends. Any other chain throws TokenException with the chain name, and a
                // null chain type makes the string switch throw NullPointerException.
                switch (chainType) {
                    case "ETHEREUM":
                        // An Ethereum wallet exports one key through WalletManager by id and
                        // returns {privateKey}.
                        String privateKey = WalletManager.exportPrivateKey(id, password);
                        return new WritableMapBuilder().put("privateKey", privateKey).toMap();
                    case "EOS":
                        // An EOS wallet returns an array of {privateKey, publicKey} maps, one for
                        // each key pair, instead of a single map, so the JS side must handle both
                        // shapes.
                        List<KeyPair> keyPairs = wallet.exportPrivateKeys(password);
                        WritableArray array = sArgumentMapper.createArray();
                        for (KeyPair keyPair : keyPairs) {
                            WritableMap item = sArgumentMapper.createMap();
                            item.putString("privateKey", keyPair.getPrivateKey());
                            item.putString("publicKey", keyPair.getPublicKey());
                            array.pushMap(item);
                        }
                        return array;
                    case "BITCOIN":
                        // For Bitcoin, address and derivedPath are both optional and become null
                        // when absent. Note that exportPrivateKeyByAddress receives derivedPath
                        // before address.
                        String address = params.hasKey("address") ? params.getString("address") : null;
                        String derivedPath = params.hasKey("derivedPath") ? params.getString("derivedPath") : null;
                        privateKey = WalletManager.exportPrivateKeyByAddress(
                                id,
                                password,
                                derivedPath,
                                address
                        );
                        return new WritableMapBuilder().put("privateKey", privateKey).toMap();
                    default:
                        throw new TokenException("Not support the chain  of " + wallet.getMetadata().getChainType());
                }
            }
        }, promise);
    }

    @ReactMethod
    public void exportMnemonic(final ReadableMap params, final Promise promise) {
        asyncCall(new Callable() {
            @Override
            public Object call() {
                String id = params.getString("id");
                String password = params.getString("password");

                // Returns the mnemonic together with the derivation path stored with it, so the
                // caller can rebuild the same wallet.
                MnemonicAndPath mnemonicAndPath = WalletManager.exportMnemonic(id, password);
                return new WritableMapBuilder().put("mnemonic", mnemonicAndPath.getMnemonic())
                        .put("path", mnemonicAndPath.getPath()).toMap();
            }
        }, promise);
    }

    @ReactMethod
    public void verifyPassword(final ReadableMap params, final Promise promise) {
        asyncCall(new Callable() {
            @Override
            public Object call() {
                String id = params.getString("id");
                String password = params.getString("password");

                Wallet wallet = WalletManager.mustFindWalletById(id);
                // If the password check fails, the method throws "password_incorrect". On success
                // only the id is returned, never any key material.
                boolean verified = wallet.getKeystore().verifyPassword(password);
                if (!verified) {
                    throw new TokenException("password_incorrect");
                }

                return new WritableMapBuilder().put("id", id).toMap();
            }
        }, promise);
    }

    @ReactMethod
    public void exportKeystore(final ReadableMap params, final Promise promise) {
        asyncCall(new Callable() {
            @Override
            public Object call() {
                String id = params.getString("id");
                String password = params.getString("password");

                // The exported keystore is returned as a JSON string under "json"; the id and
                // password are passed on unchanged.
                String json = WalletManager.exportKeystore(id, password);

                return new WritableMapBuilder().put("json", json).toMap();
            }
        }, promise);
    }

    @ReactMethod
    public void removeWallet(final ReadableMap params, final Promise promise) {
        asyncCall(new Callable() {
            @Override
            public Object call() {
                String id = params.getString("id");
                String password = params.getString("password");

                // Removal is delegated with the password, and the id is echoed back once
                // removeWallet returns without throwing.
                WalletManager.removeWallet(id, password);

                return new WritableMapBuilder().put("id", id).toMap();
            }
        }, promise);
    }

    @Override
    BigInteger parseBigInt(ReadableMap params, String key) {
        String valString = params.getString(key);
        if (valString != null && valString.startsWith("0x")) {
            return new BigInteger(valString.substring(2), 16);
        }
        return new BigInteger(valString);
    }

    /*********************** Sign API *************************/

    @ReactMethod
    public void calcExternalAddress(final ReadableMap params, final Promise promise) {
        asyncCall(new Callable() {
            @Override
            public Object call() {
                // The wallet must exist. externalIdx is read as an int and passed to
                // newReceiveAddress to derive the address at that index.
                Wallet wallet = WalletManager.mustFindWalletById(params.getString("id"));

                int externalIdx = params.getInt("externalIdx");


                String address = wallet.newReceiveAddress(externalIdx);

                WritableMap map = sArgumentMapper.createMap();
                map.putString("address", address);
                map.putString("type", "EXTERNAL");
                // The derived path is the external branch 0 plus the index, so externalIdx 7 gives
                // "0/7". The type is always "EXTERNAL".
                map.putString("derivedPath", String.format("0/%d", externalIdx));
                return map;
            }
        }, promise);
    }

    @ReactMethod
    public void personalSign(final ReadableMap params, final Promise promise) {
        asyncCall(new Callable() {
            @Override
            public Object call() {
                // The arguments are read from the transformed copy, so the password may be the
                // one-off value tied to a cached derived key instead of the user's password.
                ReadableMap transformed = transformToPasswordFreeMap(params);

                String id = transformed.getString("id");
                String data = transformed.getString("data");
                String password = transformed.getString("password");

                Wallet wallet = WalletManager.mustFindWalletById(id);
                // The main key is decrypted with that password. The signature from
                // EthereumSign.personalSign is returned with a hex prefix added by
                // prependHexPrefix.
                byte[] mainKey = wallet.decryptMainKey(password);

                String signature = EthereumSign.personalSign(
                        data,
                        mainKey
                );
                return NumericUtil.prependHexPrefix(signature);
            }
        }, promise);
    }

    @ReactMethod
    public void sign(final ReadableMap params, final Promise promise) {
        asyncCall(new Callable() {
            @Override
            public Object call() {
                ReadableMap transformed = transformToPasswordFreeMap(params);

                String id = transformed.getString("id");
                String data = transformed.getString("data");
                String password = transformed.getString("password");

                Wallet wallet = WalletManager.mustFindWalletById(id);
                byte[] mainKey = wallet.decryptMainKey(password);

                // isHex is read from the original params; the copy carries the same keys, so the
                // value is the same. When isHex is missing it counts as false, and the data is
                // signed as a string.
                if (params.hasKey("isHex") && params.getBoolean("isHex")) {
                    return NumericUtil.prependHexPrefix(EthereumSign.signHex(data, mainKey));
                } else {
                    return NumericUtil.prependHexPrefix(EthereumSign.signStr(data, mainKey));
                }
            }
        }, promise);
    }

    @ReactMethod
    public void batchSign(final ReadableMap params, final Promise promise) {
        asyncCall(new Callable() {
            @Override
            public Object call() {
                ReadableMap transformed = transformToPasswordFreeMap(params);

                String id = transformed.getString("id");
                String password = transformed.getString("password");
                ArrayList<Object> dataObjects = transformed.getArray("data").toArrayList();

                WritableArray returnVal = sArgumentMapper.createArray();
                Wallet wallet = WalletManager.mustFindWalletById(id);
                // The main key is decrypted once before the loop and reused for every item, so the
                // password work happens once per batch. An empty data array still decrypts the key
                // and returns an empty array.
                byte[] mainKey = wallet.decryptMainKey(password);
                // isHex is evaluated once and applies to the whole batch; mixing hex and text
                // items in one call is not possible.
                boolean isHex = params.hasKey("isHex") && params.getBoolean("isHex");

                for (Object obj : dataObjects) {
                    // Each item is cast to String. Signatures are pushed in input order, so result
                    // i belongs to data item i.
                    String signature = isHex
                            ? EthereumSign.signHex((String) obj, mainKey)
                            : EthereumSign.signStr((String) obj, mainKey);
                    returnVal.pushString(NumericUtil.prependHexPrefix(signature));
                }

                return returnVal;
            }
        }, promise);
    }

    @ReactMethod
    public void ecRecover(final ReadableMap params, final Promise promise) {
        asyncCall(new Callable() {
            @Override
            public Object call() {
                String data = params.getString("data");
                String signature = params.getString("signature");

                // Recovery needs no wallet or password. isHex chooses how the data is interpreted
                // before the address is recovered from the signature.
                if (params.hasKey("isHex") && params.getBoolean("isHex")) {
                    return EthereumSign.recoverAddressFromHex(data, signature);
                } else {
                    return EthereumSign.recoverAddressFromStr(data, signature);
                }
            }
        }, promise);
    }


    @ReactMethod
    public void batchECRecover(final ReadableMap params, final Promise promise) {
        asyncCall(new Callable() {
            @Override
            public Object call() {
                // Each entry must be a map with data and signature.
                ReadableArray dataObjects = params.getArray("dataAndSignatures");
                WritableArray returnVal = sArgumentMapper.createArray();

                for (int i = 0; i < dataObjects.size(); i++) {
                    ReadableMap dataAndSign = dataObjects.getMap(i);
                    String data = dataAndSign.getString("data");
                    String signature = dataAndSign.getString("signature");

                    // The top-level isHex flag applies to every pair, and recovered addresses are
                    // pushed in input order.
                    if (params.hasKey("isHex") && params.getBoolean("isHex")) {
                        returnVal.pushString(EthereumSign.recoverAddressFromHex(data, signature));
                    } else {
                        returnVal.pushString(EthereumSign.recoverAddressFromStr(data, signature));
                    }
                }

                return returnVal;
            }
        }, promise);
    }

    @ReactMethod
    public void signTransaction(final ReadableMap params, final Promise promise) {
        asyncCall(new Callable() {
            @Override
            public Object call() {
                // The transformation happens before the lookup, so every per-chain helper reads
                // its password from the transformed map.
                ReadableMap transformed = transformToPasswordFreeMap(params);
                String id = transformed.getString("id");
                Wallet wallet = WalletManager.mustFindWalletById(id);

                // ETHEREUM, BITCOIN and EOS are matched exactly, while COSMOS is matched without
                // regard to case.
                if ("ETHEREUM".equals(wallet.getMetadata().getChainType())) {
                    // 1. Signs the transaction by ethereum
                    return signEthereumTransaction(transformed, wallet);
                } else if ("BITCOIN".equals(wallet.getMetadata().getChainType())) {
                    // 2. Signs the transaction by bitcoin
                    return signBitcoinTransaction(transformed, wallet);
                } else if ("EOS".equals(wallet.getMetadata().getChainType())) {
                    // 3. Signs the transaction by eos

                    return signEOSTransaction(transformed, wallet);
                } else if ("COSMOS".equalsIgnoreCase(wallet.getMetadata().getChainType())) {
                    // 4. Signs the transaction by cosmos
                    return signCosmosTransaction(transformed, wallet);
                } else {
                    // For an unsupported chain, the cached derived key on the wallet's crypto is
                    // cleared before throwing, which drops any key that transformToPasswordFreeMap
                    // registered for this call.
                    wallet.getKeystore().getCrypto().clearCachedDerivedKey();
                    throw new TokenException("Unsupport ChainType ");
                }
            }
        }, promise);
    }

    @ReactMethod
    public void signMessage(final ReadableMap params, final Promise promise) {
        asyncCall(new Callable() {
            @Override
            public Object call() {
                // Runs the transformation, which registers a cached key on the wallet when
                // derivedKey is given, and then always throws "unsupported_chain"; call() never
                // returns a value here.
                transformToPasswordFreeMap(params);
                throw new TokenException("unsupported_chain");
            }
        }, promise);
    }


    @ReactMethod
    public void switchBTCWalletMode(final ReadableMap params, final Promise promise) {
        asyncCall(new Callable() {
            @Override
            public Object call() {
                // Switching mode needs the password, and the wallet WalletManager returns is
                // serialized for the caller.
                return createBuilder(WalletManager.switchBTCWalletMode(
                        params.getString("id"),
                        params.getString("password"),
                        params.getString("segWit")
                )).toMap();
            }
        }, promise);
    }

    @ReactMethod
    public void signAuthenticationMessage(final ReadableMap params, final Promise promise) {
        asyncCall(new Callable() {
            @Override
            public Object call() {
                String identifier = params.getString("identifier");
                int accessTime = params.getInt("accessTime");
                String deviceToken = params.getString("deviceToken");
                String password = params.getString("password");

                Identity identity = Identity.getCurrentIdentity();
                // Checks the identity with an explicit TokenException rather than Preconditions,
                // so a mismatch is reported as TokenException "invalid_identity" instead of
                // IllegalStateException.
                if (!identity.getIdentifier().equals(identifier)) {
                    throw new TokenException("invalid_identity");
                }

                // accessTime is read as an int and signed together with the device token; the
                // signature is returned with a hex prefix.
                String signature = identity.signAuthenticationMessage(accessTime, deviceToken, password);
                return NumericUtil.prependHexPrefix(signature);
            }
        }, promise);
    }

    @ReactMethod
    public void updateEOSWalletAccountName(final ReadableMap params, final Promise promise) {
        asyncCall(new Callable() {
            @Override
            public Object call() {
                // The password is optional and falls back to "". The updated wallet is serialized
                // for the caller.
                return createBuilder(WalletManager.setAccountName(
                        params.getString("id"),
                        params.getString("accountName"),
                        params.hasKey("password") ? params.getString("password") : "")).toMap();
            }
        }, promise);
    }

    @ReactMethod
    public void findEOSWalletByAccountName(final ReadableMap params, final Promise promise) {
        asyncCall(new Callable() {
            @Override
            public Object call() {
                // The account name is used as the address to look up, with the chain fixed as
                // "EOS". The result goes straight to createBuilder, with no null check like the
                // one in the find methods above.
                return createBuilder(WalletManager.findWalletByAddress("EOS", params.getString("accountName"))).toMap();
            }
        }, promise);
    }

    @ReactMethod
    public void eosEcSign(final ReadableMap params, final Promise promise) {
        asyncCall(new Callable() {
            @Override
            public Object call() {
                ReadableMap transformed = transformToPasswordFreeMap(params);
                String id = transformed.getString("id");
                String data = transformed.getString("data");
                String password = transformed.getString("password");

                // isHex is required here and read with getBoolean from the transformed map.
                // publicKey is optional and passed as null when absent.
                return WalletManager.eosEcSign(
                        id,
                        data,
                        transformed.getBoolean("isHex"),
                        password,
                        transformed.hasKey("publicKey") ? transformed.getString("publicKey") : null
                );
            }
        }, promise);
    }

    @ReactMethod
    public void eosEcRecover(final ReadableMap params, final Promise promise) {
        asyncCall(new Callable() {
            @Override
            public Object call() {
                String data = params.getString("data");
                String signature = params.getString("signature");
                // Unlike ecRecover, where a missing isHex means false, this method reads isHex
                // unconditionally. No wallet or password is involved.
                return WalletManager.eosEcRecover(data, params.getBoolean("isHex"), signature);
            }
        }, promise);
    }

    @ReactMethod
    public void migrateEOSDerivingToMnemonicPath(final ReadableMap params, final Promise promise) {
        asyncCall(new Callable() {
            @Override
            public Object call() {
                // The path is optional and defaults to "". The migrated wallet is serialized for
                // the caller.
                return createBuilder(WalletManager.migrateEOSDerivingToMnemonicPath(
                        params.getString("id"),
                        params.getString("password"),
                        params.hasKey("path") ? params.getString("path") : ""
                )).toMap();
            }
        }, promise);
    }

    @ReactMethod
    public void decryptData(final ReadableMap params, final Promise promise) {
        asyncCall(new Callable() {
            @Override
            public Object call() {
                String cipherTextWithChecksum = params.getString("cipherText");
                String password = params.getString("password");
                // Salt, cipher and padding each fall back to a fixed default when absent, so only
                // cipherText and password are required.
                String salt = params.hasKey("salt") ? params.getString("salt") : "e65cc9bdc3ad15a9f6e0931b24fbf3cf";
                String cipher = params.hasKey("cipher") ? params.getString("cipher") : "aes-128-ctr";
                String padding = params.hasKey("padding") ? params.getString("padding") : "nopadding";

                // the last 64 hex chars are the SHA-256 checksum of the plain data
                String checksum = cipherTextWithChecksum.substring(cipherTextWithChecksum.length() - 64, cipherTextWithChecksum.length());
                // For example, a 96-character input splits into 32 characters of ciphertext and 64
                // of checksum. An input shorter than 64 characters makes substring throw
                // StringIndexOutOfBoundsException.
                String cipherText = cipherTextWithChecksum.substring(0, cipherTextWithChecksum.length() - 64);

                // The key material passed on is the SHA-256 digest of the UTF-8 password, 32
                // bytes, not the password itself.
                byte[] passwordBytes = Sha256Hash.hash(password.getBytes(Charset.forName("UTF-8")));

                byte[] result = WalletManager.decryptData(
                        cipherText,
                        cipher,
                        padding,
                        passwordBytes,
                        salt
                );

                // The decrypted bytes are hashed and compared with the checksum without regard to
                // case, so a wrong password shows up here as "password_incorrect" when the hashes
                // differ.
                if (!NumericUtil.bytesToHex(Sha256Hash.hash(result)).equalsIgnoreCase(checksum)) {
                    throw new TokenException("password_incorrect");
                }
                // The plaintext is returned hex-encoded, not decoded as text.
                return NumericUtil.bytesToHex(result);
            }
        }, promise);
    }

    @ReactMethod
    public void tryImportWalletFromUnknownKeystore(final ReadableMap params, final Promise promise) {
        asyncCall(new Callable() {
            @Override
            public Object call() {
                // No metadata is validated here; WalletManager works out what the keystore holds,
                // and the resulting wallet is serialized.
                return createBuilder(WalletManager.tryImportWalletFromUnknownKeystore(
                        params.getString("keystore"),
                        params.getString("password")
                )).toMap();
            }
        }, promise);
    }

    @ReactMethod
    public void checkBiometricMode(final ReadableMap params, final Promise promise) {
        asyncCall(new Callable() {
            @Override
            public Object call() {
                // Returns what BiometricProtectedData.checkBiometricMode reports; this method
                // reads nothing from params.
                return BiometricProtectedData.checkBiometricMode();
            }
        }, promise);
    }

    @ReactMethod
    public void cacheDerivedKey(final ReadableMap params, final Promise promise) {
        asyncCall(new Callable() {
            @Override
            public Object call() {
                String walletID = params.getString("id");
                String hashedPassword = params.getString("password");

                // The lookup result is discarded; the call only makes the wallet lookup run before
                // any key is derived or stored.
                WalletManager.mustFindWalletById(walletID);
                // The password field is read as hashedPassword, and together with the wallet id it
                // produces the derived key that is then protected.
                byte[] keystoreMainKey = WalletManager.getDerivedKey(walletID, hashedPassword);
                BiometricProtectedData data = new BiometricProtectedData(getReactApplicationContext(), walletID);
                // The store is keyed by wallet id. getDerivedKey and deleteDerivedKey create
                // BiometricProtectedData with the same id to reach the same entry.
                data.encryptData(keystoreMainKey);

                WritableMap result = sArgumentMapper.createMap();
                result.putString("id", walletID);
                result.putBoolean("enableDerivedKey", true);
                // enableDerivedKey and mode are fixed values that report the caching just
                // performed.
                result.putString("mode", "fingerprint");


                return result;
            }
        }, promise);
    }

    @ReactMethod
    public void getDerivedKey(final ReadableMap params, final Promise promise) {
        asyncCall(new Callable() {
            @Override
            public Object call() {
                String walletID = params.getString("id");
                BiometricProtectedData data = new BiometricProtectedData(getReactApplicationContext(), walletID);
                // The stored key is decrypted and the result is built. The result is returned only
                // after verifyDerivedKey accepts the key; otherwise the method throws
                // "invalid_cached_derived_key".
                byte[] derivedKey = data.decryptData();
                WritableMap result = sArgumentMapper.createMap();
                result.putString("id", walletID);
                // The derived key goes to JS as hex, the same form transformToPasswordFreeMap
                // hex-decodes from the derivedKey argument.
                result.putString("derivedKey", NumericUtil.bytesToHex(derivedKey));
                Wallet wallet = WalletManager.mustFindWalletById(walletID);
                if (!wallet.verifyDerivedKey(derivedKey)) {
                    throw new TokenException("invalid_cached_derived_key");
                }

                return result;
            }
        }, promise);
    }

    @ReactMethod
    public void deleteDerivedKey(final ReadableMap params, final Promise promise) {
        asyncCall(new Callable() {
            @Override
            public Object call() {
                String walletID = params.getString("id");
                BiometricProtectedData data = new BiometricProtectedData(getReactApplicationContext(), walletID);
                // Deletes the encrypted entry for this wallet id and echoes the id. The wallet
                // itself is not looked up or changed.
                data.deleteEncrypted();
                WritableMap result = sArgumentMapper.createMap();
                result.putString("id", walletID);

                return result;
            }
        }, promise);
    }

    @ReactMethod
    public void exportWalletMetadata(final ReadableMap params, final Promise promise) {
        asyncCall(new Callable() {
            @Override
            public Object call() {
                Wallet wallet = WalletManager.mustFindWalletById(params.getString("id"));
                // Only HD mnemonic keystores are answered; any other keystore type throws. The
                // network is read from the keystore's own metadata.
                if (wallet.getKeystore() instanceof HDMnemonicKeystore) {
                    HDMnemonicKeystore keystore = (HDMnemonicKeystore) wallet.getKeystore();
                    WritableMap result = sArgumentMapper.createMap();
                    result.putString("path", keystore.getMnemonicPath());
                    result.putString("network", keystore.getMetadata().getNetwork());
                    return result;
                } else
                    throw new TokenException("Only allow debug BTC HD wallet");
            }
        }, promise);
    }

    @ReactMethod
    public void getPublicKey(final ReadableMap params, final Promise promise) {
        asyncCall(new Callable() {
            @Override
            public Object call() {
                ReadableMap transformed = transformToPasswordFreeMap(params);
                String id = transformed.getString("id");
                String password = transformed.getString("password");
                String chainType = transformed.getString("chainType");
                // The "address" argument is read as the derived path and passed on with chainType
                // and the password from the transformed map.
                String derivedPath = transformed.getString("address");
                return WalletManager.getPublicKey(id, chainType, derivedPath, password);
            }
        }, promise);
    }


    /**
     * Turns the optional permissions array into PermissionObject entries, keeping their order.
     * Returns null when the key is absent, which callers use to tell an import with permissions
     * from one without them.
     */
    List<EOSKeystore.PermissionObject> readPermissions(ReadableMap params) {
        if (!params.hasKey("permissions")) {
            return null;
        }
        ReadableArray arr = params.getArray("permissions");
        List<EOSKeystore.PermissionObject> permissions = new ArrayList<>(arr.size());
        for (int i = 0; i < arr.size(); i++) {
            ReadableMap permissionMap = arr.getMap(i);
            EOSKeystore.PermissionObject permissionObject = new EOSKeystore.PermissionObject();

            // parent is optional and stays unset when missing. permission and publicKey are read
            // on every entry.
            if (permissionMap.hasKey("parent")) {
                permissionObject.setParent(
                        permissionMap.getString("parent")
                );
            }

            permissionObject.setPermission(
                    permissionMap.getString("permission")
            );

            permissionObject.setPublicKey(
                    permissionMap.getString("publicKey")
            );

            permissions.add(permissionObject);
        }
        return permissions;
    }


    /**
     * An empty "to" skips address validation. A non-empty one must pass ETHAddressValidator, which
     * runs before any numeric field is parsed.
     */
    private ReadableMap signEthereumTransaction(ReadableMap params, Wallet wallet) {
        String to = params.getString("to");
        if (!to.equals("")) {
            new ETHAddressValidator(to).validate();
        }

        // The type defaults to 0. getInt works when JS sends a number. A string makes getInt throw
        // UnexpectedNativeTypeException, and the string is then read as hex: "0x2" becomes "2"
        // after cleanHexPrefix, which parses to 2. A non-hex string keeps 0.
        int txType = 0;
        if (params.hasKey("type")) {
            try {
                txType = params.getInt("type");
            } catch (UnexpectedNativeTypeException err) {
                String txTypeString = params.getString("type");
                if (NumericUtil.isValidHex(txTypeString)) {
                    txType = Integer.parseInt(NumericUtil.cleanHexPrefix(txTypeString), 16);
                } else {
                    // if the string is not valid hex, let it be LEGACY
                }
            }
        }

        EthereumTransaction transaction;
        // Only type 2 uses maxFeePerGas, maxPriorityFeePerGas and an access list. Any other value
        // builds the transaction with gasPrice.
        if (txType == 2) {
            params.getType("accessList");
            ReadableArray accessList = params.getArray("accessList");
            // Each access-list entry becomes Object[]{address, String[] storageKeys}; one entry
            // with two keys yields {address, [key0, key1]}. The whole list is passed on as
            // Object[] through toArray.
            List<Object[]> accessListList = new ArrayList<>();
            for (int i = 0; i < accessList.size(); i++) {
                ReadableMap accessTuple = accessList.getMap(i);
                String address = accessTuple.getString("address");
                ReadableArray hexedStorageKeys = accessTuple.getArray("storageKeys");
                String[] storageKeys = new String[hexedStorageKeys.size()];
                for (int j = 0; j < hexedStorageKeys.size(); j++) {
                    storageKeys[j] = hexedStorageKeys.getString(j);
                }
                accessListList.add(new Object[]{address, storageKeys});
            }

            transaction = new EthereumTransaction(
                    parseBigInt(params, "nonce"),
                    parseBigInt(params, "gasLimit"),
                    params.getString("to"),
                    parseBigInt(params, "value"),
                    params.getString("data"),
                    (byte) 2,
                    parseBigInt(params, "maxFeePerGas"),
                    parseBigInt(params, "maxPriorityFeePerGas"),
                    accessListList.toArray()
            );
        } else {
            transaction = new EthereumTransaction(
                    parseBigInt(params, "nonce"),
                    parseBigInt(params, "gasPrice"),
                    parseBigInt(params, "gasLimit"),
                    params.getString("to"),
                    parseBigInt(params, "value"),
                    params.getString("data")
            );
        }


        // chainId is read as a string, and the password may be the one-off value. The result holds
        // sign and hash but no wtxID.
        TxSignResult result = transaction
                .signTransaction(
                        params.getString("chainId"),
                        params.getString("password"),
                        wallet
                );
        return new WritableMapBuilder()
                .put("sign", result.getSignature())
                .put("hash", result.getTxHash()).toMap();
    }

    /**
     * Turns each output into a UTXO and signs as plain Bitcoin or Omni. The change index is
     * internalUsed plus one, so internalUsed 3 gives change index 4. The return type is Object
     * because the Omni USDT fee mode returns an array and the other branches return a map.
     */
    private Object signBitcoinTransaction(ReadableMap params, Wallet wallet) {
        ArrayList<BitcoinTransaction.UTXO> utxos = new ArrayList<>();

        // please reference org.elverex.tokencore.wallet.transaction.BitcoinTransaction
        int changeIdx = params.getInt("internalUsed") + 1;
        ReadableArray outputs = params.getArray("outputs");
        String segWit = params.getString("segWit");
        String to = params.getString("to");
        // amount and fee are decimal strings parsed with Long.parseLong, so a "0x" value throws
        // NumberFormatException instead of being read as hex.
        long amount = Long.parseLong(params.getString("amount"));
        long fee = Long.parseLong(params.getString("fee"));
        ReadableMap extrasParam = params.hasKey("extra") ? params.getMap("extra") : null;
        String password = params.getString("password");
        String chainId = params.getString("chainId");

        for (int i = 0; i < outputs.size(); i++) {
            ReadableMap output = outputs.getMap(i);

            // Each output needs txHash, an int vout, a decimal amount string, address,
            // scriptPubKey and derivedPath; UTXOs keep the order of the outputs array.
            BitcoinTransaction.UTXO utxo = new BitcoinTransaction.UTXO(
                    output.getString("txHash"),
                    output.getInt("vout"),
                    Long.parseLong(output.getString("amount")),
                    output.getString("address"),
                    output.getString("scriptPubKey"),
                    output.getString("derivedPath")
            );

            utxos.add(utxo);
        }

        // protocol defaults to BITCOIN and is upper-cased, so "omni" and "OMNI" choose the same
        // branch.
        String protocol = params.hasKey("protocol") ? params.getString("protocol") : "BITCOIN";
        switch (protocol.toUpperCase()) {
            case "BITCOIN":
                // extras is null when no "extra" map was sent and is passed to BitcoinTransaction
                // as null.
                HashMap<String, Object> extras = extrasParam != null ? extrasParam.toHashMap() : null;
                BitcoinTransaction bitcoinTransaction = new BitcoinTransaction(
                        to,
                        changeIdx,
                        amount,
                        fee,
                        utxos,
                        extras
                );

                // Only segWit equal to "P2WPKH", in any case, selects segwit signing. Any other
                // value, including null, selects legacy signing.
                TxSignResult signResult = "P2WPKH".equalsIgnoreCase(segWit)
                        ? bitcoinTransaction.signSegWitTransaction(chainId, password, wallet)
                        : bitcoinTransaction.signTransaction(chainId, password, wallet);
                return serializeSignResult(signResult);
            case "OMNI":
                // The Omni branch reads propertyId and feeMode from "extra", so a call without
                // "extra" fails here with NullPointerException.
                int propertyId = extrasParam.getInt("propertyId");

                String usdtFeeMode = extrasParam.getString("feeMode").toUpperCase();
                switch (usdtFeeMode) {
                    case "USDT":
                        long serverUsdtFee = Long.parseLong(extrasParam.getString("usdtFee"));
                        String serverPubKey = extrasParam.getString("serverPubKey");
                        // In USDT fee mode the transaction is signed with a server-paid fee. The
                        // first two results are pushed in order as a two-element array, so the
                        // caller receives both transactions.
                        List<TxSignResult> result = OmniTransaction.signServerPayFeeOmniTx(
                                to,
                                amount,
                                fee,
                                propertyId,
                                serverUsdtFee,
                                serverPubKey,
                                utxos,
                                password,
                                wallet
                        );

                        WritableArray returnVal = sArgumentMapper.createArray();
                        returnVal.pushMap(serializeSignResult(result.get(0)));
                        returnVal.pushMap(serializeSignResult(result.get(1)));
                        return returnVal;
                    case "BTC":
                        // In BTC fee mode an ordinary Omni transaction is built, and the same
                        // P2WPKH test as the Bitcoin branch picks segwit or legacy signing.
                        OmniTransaction omniTransaction = new OmniTransaction(
                                to,
                                amount,
                                fee,
                                propertyId,
                                utxos
                        );

                        TxSignResult omniSignResult = "P2WPKH".equalsIgnoreCase(segWit)
                                ? omniTransaction.signSegWitTransaction(chainId, password, wallet)
                                : omniTransaction.signTransaction(chainId, password, wallet);
                        return serializeSignResult(omniSignResult);
                    default:
                        throw new TokenException("Unsupport fee mode");
                }
            // Every inner case returns or throws, so control never falls through from the Omni
            // branch into this default.
            default:
                throw new TokenException("Only support Bitcoin or omni network");
        }
    }

    /**
     * Adds wtxID to sign and hash; the Bitcoin and Omni paths use it, while the Ethereum and
     * Cosmos helpers build maps without it.
     */
    private WritableMap serializeSignResult(TxSignResult signResult) {
        return new WritableMapBuilder()
                .put("sign", signResult.getSignature())
                .put("hash", signResult.getTxHash())
                .put("wtxID", signResult.getWtxID()).toMap();
    }

    /**
     * readEOSToSignObjs parses the items to sign, signTransactions returns one multi-sign result
     * per item, and presentEOSSignResult converts them into an array for JS.
     */
    private ReadableArray signEOSTransaction(ReadableMap params, Wallet wallet) {
        List<EOSTransaction.ToSignObj> toSignObjs = readEOSToSignObjs(params);

        String password = params.getString("password");
        String chainId = params.getString("chainId");
        EOSTransaction eosTransaction = new EOSTransaction(toSignObjs);

        List<TxMultiSignResult> signResult = eosTransaction.signTransactions(
                chainId,
                password,
                wallet
        );
        return presentEOSSignResult(signResult);
    }

    /**
     * The whole transaction arrives as the "data" string. The chain id passed to signTransaction
     * is always empty, and the returned hash is always the empty string.
     */
    private ReadableMap signCosmosTransaction(ReadableMap params, Wallet wallet) {
        String password = params.getString("password");
        String data = params.getString("data");
        String chainId = "";
        CosmosTransaction cosmosTransaction = new CosmosTransaction(data);

        TxSignResult signResult = cosmosTransaction.signTransaction(
                chainId,
                password,
                wallet
        );
        return new WritableMapBuilder()
                .put("sign", signResult.getSignature())
                .put("hash", "").toMap();
    }

    @ReactMethod
    public void getChannel(final Promise promise) {
        asyncCall(new Callable() {
            @Override
            public Object call() {
                // Takes no arguments map. The channel is read from the running application
                // instance through the Walle channel reader.
                return WalleChannelReader.getChannel(MainApplication.getsInstance());
            }
        }, promise);
    }


    /**
     * Copies params into a new map, so the caller's map is never changed. Without a non-empty
     * derivedKey the copy is identical and the password is used as given.
     */
    private ReadableMap transformToPasswordFreeMap(ReadableMap params) {
        WritableMap paramsWithoutPassword = sArgumentMapper.createMap();
        paramsWithoutPassword.merge(params);

        // a cached derived key replaces the password with a random one-off value
        if (params.hasKey("derivedKey") && !Strings.isNullOrEmpty(params.getString("derivedKey"))) {
            String cachedKeyHex = params.getString("derivedKey");
            // Eight random bytes give a 16-character hex password, created fresh for each call and
            // used only to pair with the cached key below.
            String password = NumericUtil.bytesToHex(NumericUtil.generateRandomBytes(8));

            Wallet wallet = WalletManager.mustFindWalletById(params.getString("id"));
            byte[] derivedKey = NumericUtil.hexToBytes(cachedKeyHex);
            // The cached key is set on the wallet's keystore crypto and stays there after this
            // method returns. The unsupported-chain branch of signTransaction is the only place in
            // this class that clears it.
            wallet.getKeystore().getCrypto().setCachedDerivedKey(new CachedDerivedKey(password, derivedKey));
            paramsWithoutPassword.putString("password", password);
        }

        return paramsWithoutPassword;
    }

}
