// Working replacement, written for this project, of the wallet core library that the app links:
// the wallets of the process (kept in memory) and the operations on them: mnemonics, imports from a
// mnemonic, a keystore or private keys, look-ups, exports, removal, Bitcoin segWit switching, EOS
// account names and signatures, and derived keys.
// decryptData: key = PBKDF2-HMAC-SHA256(passwordHash, salt, 10240 rounds, 16 bytes); the first
// 16 bytes of the cipher text are the IV; aes-128-ctr/nopadding or aes-128-cbc/pkcs7.
// Two wallets are the same when chain and address match (EOS: their first public key); an import
// of an existing wallet fails with wallet_exists unless overwrite replaces it.
package org.elverex.tokencore.wallet;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bitcoinj.core.ECKey;
import org.bitcoinj.core.NetworkParameters;
import org.bitcoinj.core.Sha256Hash;
import org.bitcoinj.crypto.DeterministicKey;
import org.bitcoinj.crypto.MnemonicCode;
import org.elverex.tokencore.foundation.crypto.AES;
import org.elverex.tokencore.foundation.utils.NumericUtil;
import org.elverex.tokencore.wallet.keystore.Crypto;
import org.elverex.tokencore.wallet.keystore.EOSKeystore;
import org.elverex.tokencore.wallet.keystore.EOSKeystore.KeyPathPrivate;
import org.elverex.tokencore.wallet.keystore.EOSKeystore.PermissionObject;
import org.elverex.tokencore.wallet.keystore.HDMnemonicKeystore;
import org.elverex.tokencore.wallet.keystore.Keystore;
import org.elverex.tokencore.wallet.keystore.V3Keystore;
import org.elverex.tokencore.wallet.model.Metadata;
import org.elverex.tokencore.wallet.model.MnemonicAndPath;
import org.elverex.tokencore.wallet.model.TokenException;
import org.json.JSONObject;
import org.spongycastle.crypto.digests.SHA256Digest;
import org.spongycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.spongycastle.crypto.params.KeyParameter;

public class WalletManager {
    static final String ETHEREUM_PATH = "m/44'/60'/0'/0/0";
    static final String EOS_PATH = "m/44'/194'/0'/0/0";
    static final String COSMOS_PATH = "m/44'/118'/0'/0/0";
    private static final int DECRYPT_DATA_ROUNDS = 10240;
    private static final Map<String, Wallet> WALLETS = new LinkedHashMap<>();

    public static String generateMnemonic() {
        try {
            return String.join(" ", MnemonicCode.INSTANCE.toMnemonic(NumericUtil.generateRandomBytes(16)));
        } catch (Exception e) {
            throw new TokenException("mnemonic_error", e);
        }
    }

    /** encodeTo: HEX (compressed public key) or EOS. */
    public static String mnemonicToPublic(String mnemonic, String path, String encodeTo) {
        return encodePublicKey(ChainKeys.keyAt(mnemonic, path), encodeTo);
    }

    /** privateKeyType: WIF, or HEX / PRIVATE (64 hex digits). */
    public static String privateKeyToPublic(String privateKey, String privateKeyType, String encodeTo) {
        String type = String.valueOf(privateKeyType).toUpperCase(Locale.ROOT);
        if ("WIF".equals(type)) {
            return encodePublicKey(ChainKeys.decodeWif(privateKey), encodeTo);
        }
        if (("HEX".equals(type) || "PRIVATE".equals(type)) && NumericUtil.cleanHexPrefix(privateKey).length() == 64) {
            return encodePublicKey(ChainKeys.decodePrivateKey(privateKey), encodeTo);
        }
        throw new TokenException("privatekey_invalid");
    }

    public static Wallet importWalletFromMnemonic(Metadata metadata, String mnemonic, String path, String password, boolean overwrite) {
        return importWalletFromMnemonic(metadata, "", mnemonic, path, null, password, overwrite);
    }

    public static Wallet importWalletFromMnemonic(Metadata metadata, String accountName, String mnemonic, String path,
                                                  List<PermissionObject> permissions, String password, boolean overwrite) {
        defaultSource(metadata, "MNEMONIC");
        return register(createMnemonicWallet(metadata, mnemonic, path, password, accountName, permissions), overwrite);
    }

    public static Wallet findWalletByMnemonic(String chainType, String network, String mnemonic, String path, String segWit) {
        Wallet probe = createMnemonicWallet(lookupMetadata(chainType, network, segWit), mnemonic, path, "", "", null);
        return findSame(probe.sameness());
    }

    public static Wallet importWalletFromKeystore(Metadata metadata, String keystore, String password, boolean overwrite) {
        defaultSource(metadata, "KEYSTORE");
        JSONObject json = parseKeystore(keystore);
        Crypto crypto = Crypto.fromJSON(cryptoOf(json));
        String declared = json.optString("address", "");
        Wallet wallet = keyWallet(metadata, crypto, asDeclared(keyOf(crypto.decrypt(password)), metadata, declared), "");
        if (!declared.isEmpty() && !"EOS".equals(metadata.getChainType()) && !sameAddress(declared, wallet.getAddress())) {
            throw new TokenException("keystore_address_not_match");
        }
        return register(wallet, overwrite);
    }

    public static Wallet findWalletByKeystore(String chainType, String keystore, String password) {
        Crypto crypto = Crypto.fromJSON(cryptoOf(parseKeystore(keystore)));
        return findByKey(lookupMetadata(chainType, null, null), keyOf(crypto.decrypt(password)));
    }

    /** Works out the chain from the keystore's address: Ethereum (also when it has none), Cosmos, or Bitcoin. */
    public static Wallet tryImportWalletFromUnknownKeystore(String keystore, String password) {
        JSONObject json = parseKeystore(keystore);
        Crypto crypto = Crypto.fromJSON(cryptoOf(json));
        ECKey key = keyOf(crypto.decrypt(password));
        String declared = json.optString("address", "");
        String[][] candidates = {{"ETHEREUM", "MAINNET", "NONE"}, {"COSMOS", "MAINNET", "NONE"}, {"BITCOIN", "MAINNET", "NONE"},
                {"BITCOIN", "MAINNET", "P2WPKH"}, {"BITCOIN", "TESTNET", "NONE"}, {"BITCOIN", "TESTNET", "P2WPKH"}};
        for (String[] c : candidates) {
            Metadata metadata = new Metadata(c[0], c[1], "", "", c[2], "KEYSTORE");
            ECKey declaredKey = asDeclared(key, metadata, declared);
            if (declared.isEmpty() || sameAddress(declared, ChainKeys.address(c[0], declaredKey, metadata))) {
                return register(keyWallet(metadata, crypto, declaredKey, ""), false);
            }
        }
        throw new TokenException("unsupported_chain");
    }

    public static Wallet importWalletFromPrivateKey(Metadata metadata, String privateKey, String password, boolean overwrite) {
        return importWalletFromPrivateKey(metadata, "", privateKey, password, overwrite);
    }

    public static Wallet importWalletFromPrivateKey(Metadata metadata, String accountName, String privateKey, String password,
                                                    boolean overwrite) {
        ECKey key = ChainKeys.decodePrivateKey(privateKey);
        return register(keyWallet(metadata, Crypto.create(password, key.getPrivKeyBytes()), key, accountName), overwrite);
    }

    /** EOS: several private keys (WIF or hex) in one wallet. */
    public static Wallet importWalletFromPrivateKeys(Metadata metadata, String accountName, List<String> privateKeys,
                                                     List<PermissionObject> permissions, String password, boolean overwrite) {
        if (!"EOS".equals(metadata.getChainType()) || privateKeys.isEmpty()) {
            if (privateKeys.size() == 1) {
                return importWalletFromPrivateKey(metadata, accountName, privateKeys.get(0), password, overwrite);
            }
            throw new TokenException(privateKeys.isEmpty() ? "privatekey_invalid" : "unsupported_chain");
        }
        ByteArrayOutputStream secret = new ByteArrayOutputStream();
        List<KeyPathPrivate> keys = new ArrayList<>();
        for (String privateKey : privateKeys) {
            ECKey key = ChainKeys.decodePrivateKey(privateKey);
            secret.writeBytes(key.getPrivKeyBytes());
            keys.add(new KeyPathPrivate(ChainKeys.eosPublicKey(key), "", EOSKeystore.IMPORTED));
        }
        return register(eosWallet(metadata, Crypto.create(password, secret.toByteArray()), accountName, keys, permissions), overwrite);
    }

    public static Wallet findWalletByPrivateKey(String chainType, String network, String privateKey, String segWit) {
        return findByKey(lookupMetadata(chainType, network, segWit), ChainKeys.decodePrivateKey(privateKey));
    }

    /** The hex private key of the wallet's address. */
    public static String exportPrivateKey(String id, String password) {
        return NumericUtil.bytesToHex(mustFindWalletById(id).decryptMainKey(password));
    }

    /** Bitcoin: the WIF key of derivedPath ("0/1"), else of address (searched on 0/i and 1/i), else of the wallet address. */
    public static String exportPrivateKeyByAddress(String id, String password, String derivedPath, String address) {
        Wallet wallet = mustFindWalletById(id);
        NetworkParameters params = wallet.getNetworkParameters();
        boolean byAddress = (derivedPath == null || derivedPath.isEmpty()) && address != null && !address.isEmpty();
        if (!(wallet.getKeystore() instanceof HDMnemonicKeystore)) {
            if (byAddress && !address.equals(wallet.getAddress())) {
                throw new TokenException("address_not_found");
            }
            return wallet.decryptKey(password, null).getPrivateKeyAsWiF(params);
        }
        if (!byAddress) {
            return wallet.decryptKey(password, derivedPath).getPrivateKeyAsWiF(params);
        }
        DeterministicKey account = wallet.decryptAccountKey(password);
        for (int change = 0; change < 2; change++) {
            DeterministicKey chain = ChainKeys.derive(account, String.valueOf(change));
            for (int i = 0; i < 100; i++) {
                DeterministicKey key = ChainKeys.derive(chain, String.valueOf(i));
                if (address.equals(ChainKeys.bitcoinAddress(key, params, wallet.getMetadata().getSegWit()))) {
                    return ECKey.fromPrivate(key.getPrivKeyBytes()).getPrivateKeyAsWiF(params);
                }
            }
        }
        throw new TokenException("address_not_found");
    }

    public static MnemonicAndPath exportMnemonic(String id, String password) {
        Wallet wallet = mustFindWalletById(id);
        String mnemonic = wallet.decryptMnemonic(password);
        if (mnemonic == null) {
            throw new TokenException("not_mnemonic_wallet");
        }
        Keystore keystore = wallet.getKeystore();
        String path = keystore instanceof HDMnemonicKeystore ? ((HDMnemonicKeystore) keystore).getMnemonicPath()
                : keystore instanceof V3Keystore ? ((V3Keystore) keystore).getMnemonicPath()
                : wallet.getKeyPathPrivates().get(0).getPath();
        return new MnemonicAndPath(mnemonic, path);
    }

    /** A v3 keystore JSON of a one-key wallet (a key derived from a mnemonic gets a new keystore). */
    public static String exportKeystore(String id, String password) {
        Wallet wallet = mustFindWalletById(id);
        Keystore keystore = wallet.getKeystore();
        if (!(keystore instanceof V3Keystore)) {
            throw new TokenException("unsupported_chain");
        }
        if (((V3Keystore) keystore).getMnemonicPath() == null) {
            checkPassword(wallet, password);
            return keystore.toJSON();
        }
        byte[] key = wallet.decryptMainKey(password);
        return new V3Keystore(keystore.getMetadata(), Crypto.create(password, key), keystore.getAddress(), null, true).toJSON();
    }

    public static void removeWallet(String id, String password) {
        checkPassword(mustFindWalletById(id), password);
        unregister(id);
    }

    public static synchronized Wallet mustFindWalletById(String id) {
        Wallet wallet = WALLETS.get(id);
        if (wallet == null) {
            throw new TokenException("wallet_not_found");
        }
        return wallet;
    }

    public static synchronized Wallet findWalletByAddress(String chainType, String address) {
        for (Wallet wallet : WALLETS.values()) {
            if (wallet.getMetadata().getChainType().equals(chainType) && !wallet.getAddress().isEmpty()
                    && wallet.getAddress().equals(address)) {
                return wallet;
            }
        }
        throw new TokenException("wallet_not_found");
    }

    public static Wallet switchBTCWalletMode(String id, String password, String segWit) {
        Wallet wallet = mustFindWalletById(id);
        String mode = String.valueOf(segWit).toUpperCase(Locale.ROOT);
        if (!"BITCOIN".equals(wallet.getMetadata().getChainType())) {
            throw new TokenException("unsupported_chain");
        }
        if (!Metadata.NONE.equals(mode) && !Metadata.P2WPKH.equals(mode)) {
            throw new TokenException("invalid_segwit");
        }
        NetworkParameters params = wallet.getNetworkParameters();
        if (wallet.getKeystore() instanceof HDMnemonicKeystore) {
            HDMnemonicKeystore keystore = (HDMnemonicKeystore) wallet.getKeystore();
            String[] parts = keystore.getMnemonicPath().split("/");
            parts[1] = Metadata.P2WPKH.equals(mode) ? "49'" : "44'";
            String accountPath = String.join("/", parts);
            DeterministicKey account = ChainKeys.derive(ChainKeys.masterKey(wallet.decryptMnemonic(password)), accountPath);
            keystore.setAccount(mode, accountPath, account.serializePubB58(params),
                    ChainKeys.bitcoinAddress(ChainKeys.derive(account, "0/0"), params, mode));
        } else {
            ECKey key = wallet.decryptKey(password, null);
            ((V3Keystore) wallet.getKeystore()).setSegWit(mode, ChainKeys.bitcoinAddress(key, params, mode));
        }
        return wallet;
    }

    /** EOS: sets the account name (the wallet's address); a non-empty password is checked. */
    public static Wallet setAccountName(String id, String accountName, String password) {
        Wallet wallet = eosWallet(id);
        if (password != null && !password.isEmpty()) {
            checkPassword(wallet, password);
        }
        ((EOSKeystore) wallet.getKeystore()).setAccountName(checkAccountName(accountName));
        return wallet;
    }

    /** EOS signature ("SIG_K1_...") of sha256(data) by publicKey's key (null: the first key). */
    public static String eosEcSign(String id, String data, boolean isHex, String password, String publicKey) {
        Wallet wallet = eosWallet(id);
        ECKey key = publicKey == null || publicKey.isEmpty() ? wallet.decryptKey(password, null)
                : wallet.decryptEOSKey(password, publicKey);
        return ChainKeys.eosSign(Sha256Hash.hash(dataBytes(data, isHex)), key);
    }

    /** The EOS public key that signed sha256(data). */
    public static String eosEcRecover(String data, boolean isHex, String signature) {
        return ChainKeys.eosPublicKey(ChainKeys.eosRecover(Sha256Hash.hash(dataBytes(data, isHex)), signature));
    }

    /** EOS from a mnemonic: its key derived again on path (default m/44'/194'/0'/0/0). */
    public static Wallet migrateEOSDerivingToMnemonicPath(String id, String password, String path) {
        Wallet wallet = eosWallet(id);
        String mnemonic = wallet.decryptMnemonic(password);
        if (mnemonic == null) {
            throw new TokenException("not_mnemonic_wallet");
        }
        String keyPath = orDefault(path, EOS_PATH);
        String publicKey = ChainKeys.eosPublicKey(ChainKeys.keyAt(mnemonic, keyPath));
        ((EOSKeystore) wallet.getKeystore()).setKeyPathPrivates(
                Collections.singletonList(new KeyPathPrivate(publicKey, keyPath, EOSKeystore.PATH_DIRECTLY)));
        return wallet;
    }

    public static byte[] decryptData(String cipherText, String cipher, String padding, byte[] passwordHash, String salt) {
        PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator(new SHA256Digest());
        generator.init(passwordHash, NumericUtil.hexToBytes(salt), DECRYPT_DATA_ROUNDS);
        byte[] key = ((KeyParameter) generator.generateDerivedParameters(128)).getKey();
        byte[] data = NumericUtil.hexToBytes(cipherText);
        if (data.length < 16) {
            throw new TokenException("invalid_cipher_text");
        }
        byte[] iv = Arrays.copyOf(data, 16);
        byte[] body = Arrays.copyOfRange(data, 16, data.length);
        String mode = (cipher + "/" + padding).toLowerCase(Locale.ROOT);
        if ("aes-128-ctr/nopadding".equals(mode)) {
            return AES.decryptByCTR(body, key, iv);
        }
        if ("aes-128-cbc/pkcs7".equals(mode) || "aes-128-cbc/pkcs5".equals(mode)) {
            try {
                return AES.decryptByCBC(body, key, iv);
            } catch (TokenException e) {
                throw new TokenException("password_incorrect");
            }
        }
        throw new TokenException("unsupported_cipher");
    }

    /** Compressed hex public key at derivedPath (Bitcoin HD: relative "0/1"); EOS: the EOS key of that path. */
    public static String getPublicKey(String id, String chainType, String derivedPath, String password) {
        Wallet wallet = mustFindWalletById(id);
        if (!wallet.getMetadata().getChainType().equalsIgnoreCase(chainType)) {
            throw new TokenException("chain_type_mismatch");
        }
        if (!(wallet.getKeystore() instanceof EOSKeystore)) {
            return wallet.decryptKey(password, derivedPath).getPublicKeyAsHex();
        }
        checkPassword(wallet, password);
        for (KeyPathPrivate key : wallet.getKeyPathPrivates()) {
            if (derivedPath == null || derivedPath.isEmpty() || derivedPath.equals(key.getPath())) {
                return key.getPublicKey();
            }
        }
        throw new TokenException("eos_public_key_not_found");
    }

    /** The KDF output of the wallet's keystore for password (checked against its MAC). */
    public static byte[] getDerivedKey(String id, String password) {
        return mustFindWalletById(id).getKeystore().getCrypto().getDerivedKey(password);
    }

    // ---- shared with Identity ----

    static Wallet createMnemonicWallet(Metadata metadata, String mnemonic, String path, String password,
                                       String accountName, List<PermissionObject> permissions) {
        String words = String.join(" ", ChainKeys.mnemonicWords(mnemonic));
        Crypto crypto = Crypto.create(password, words.getBytes(StandardCharsets.UTF_8));
        String chainType = metadata.getChainType();
        if ("BITCOIN".equals(chainType)) {
            String accountPath = bitcoinAccountPath(path, metadata);
            DeterministicKey account = ChainKeys.derive(ChainKeys.masterKey(words), accountPath);
            NetworkParameters params = ChainKeys.networkParameters(metadata.getNetwork());
            String address = ChainKeys.bitcoinAddress(ChainKeys.derive(account, "0/0"), params, metadata.getSegWit());
            return new Wallet(new HDMnemonicKeystore(metadata, crypto, address, accountPath, account.serializePubB58(params)));
        }
        if ("EOS".equals(chainType)) {
            String keyPath = orDefault(path, EOS_PATH);
            String publicKey = ChainKeys.eosPublicKey(ChainKeys.keyAt(words, keyPath));
            return eosWallet(metadata, crypto, accountName, new ArrayList<>(Collections.singletonList(
                    new KeyPathPrivate(publicKey, keyPath, EOSKeystore.PATH_DIRECTLY))), permissions);
        }
        String keyPath = orDefault(path, "COSMOS".equals(chainType) ? COSMOS_PATH : ETHEREUM_PATH);
        String address = ChainKeys.address(chainType, ChainKeys.keyAt(words, keyPath), metadata);
        return new Wallet(new V3Keystore(metadata, crypto, address, keyPath, true));
    }

    static synchronized Wallet register(Wallet wallet, boolean overwrite) {
        for (Wallet existing : new ArrayList<>(WALLETS.values())) {
            if (existing.sameness().equals(wallet.sameness())) {
                if (!overwrite) {
                    throw new TokenException("wallet_exists");
                }
                unregister(existing.getId());
            }
        }
        WALLETS.put(wallet.getId(), wallet);
        return wallet;
    }

    static synchronized void unregister(String id) {
        WALLETS.remove(id);
        Identity identity = Identity.getCurrentIdentity();
        if (identity != null) {
            identity.getWallets().removeIf(w -> w.getId().equals(id));
        }
    }

    // ---- helpers ----

    /** The account path of an HD Bitcoin wallet: the first three levels of path, or m/44'|49'/0'|1'/0'. */
    private static String bitcoinAccountPath(String path, Metadata metadata) {
        if (path == null || path.trim().isEmpty()) {
            String purpose = Metadata.P2WPKH.equals(metadata.getSegWit()) ? "49'" : "44'";
            return "m/" + purpose + "/" + (metadata.isMainNet() ? "0'" : "1'") + "/0'";
        }
        String[] parts = path.trim().split("/");
        return String.join("/", Arrays.copyOf(parts, Math.min(parts.length, 4)));
    }

    private static Wallet keyWallet(Metadata metadata, Crypto crypto, ECKey key, String accountName) {
        if ("EOS".equals(metadata.getChainType())) {
            return eosWallet(metadata, crypto, accountName, new ArrayList<>(Collections.singletonList(
                    new KeyPathPrivate(ChainKeys.eosPublicKey(key), "", EOSKeystore.IMPORTED))), null);
        }
        String address = ChainKeys.address(metadata.getChainType(), key, metadata);
        return new Wallet(new V3Keystore(metadata, crypto, address, null, key.isCompressed()));
    }

    /** An EOS wallet; permissions, when given, must name one of its public keys. */
    private static Wallet eosWallet(Metadata metadata, Crypto crypto, String accountName, List<KeyPathPrivate> keys,
                                    List<PermissionObject> permissions) {
        if (accountName != null && !accountName.isEmpty()) {
            checkAccountName(accountName);
        }
        if (permissions != null && !permissions.isEmpty()) {
            boolean found = false;
            for (PermissionObject permission : permissions) {
                ChainKeys.eosPublicKeyToKey(permission.getPublicKey());
                for (KeyPathPrivate key : keys) {
                    found |= key.getPublicKey().equals(permission.getPublicKey());
                }
            }
            if (!found) {
                throw new TokenException("eos_public_key_not_found");
            }
        }
        return new Wallet(new EOSKeystore(metadata, crypto, accountName, keys));
    }

    private static Wallet eosWallet(String id) {
        Wallet wallet = mustFindWalletById(id);
        if (!(wallet.getKeystore() instanceof EOSKeystore)) {
            throw new TokenException("unsupported_chain");
        }
        return wallet;
    }

    private static String checkAccountName(String accountName) {
        if (accountName == null || !accountName.matches("[a-z1-5.]{1,12}")) {
            throw new TokenException("eos_account_name_invalid");
        }
        return accountName;
    }

    private static Wallet findByKey(Metadata metadata, ECKey key) {
        String chainType = metadata.getChainType();
        String id = "EOS".equals(chainType) ? ChainKeys.eosPublicKey(key) : ChainKeys.address(chainType, key, metadata);
        return findSame(chainType + ":" + id);
    }

    private static synchronized Wallet findSame(String sameness) {
        for (Wallet wallet : WALLETS.values()) {
            if (wallet.sameness().equals(sameness)) {
                return wallet;
            }
        }
        return null;
    }

    private static Metadata lookupMetadata(String chainType, String network, String segWit) {
        Metadata metadata = new Metadata(String.valueOf(chainType).toUpperCase(Locale.ROOT),
                orDefault(network, Metadata.MAINNET).toUpperCase(Locale.ROOT), "", "",
                orDefault(segWit, Metadata.NONE).toUpperCase(Locale.ROOT), null);
        if (!Arrays.asList("ETHEREUM", "BITCOIN", "EOS", "COSMOS").contains(metadata.getChainType())) {
            throw new TokenException("unsupported_chain");
        }
        return metadata;
    }

    private static void checkPassword(Wallet wallet, String password) {
        if (!wallet.getKeystore().verifyPassword(password)) {
            throw new TokenException("password_incorrect");
        }
    }

    private static void defaultSource(Metadata metadata, String source) {
        if (metadata.getSource() == null || metadata.getSource().isEmpty()) {
            metadata.setSource(source);
        }
    }

    private static String encodePublicKey(ECKey key, String encodeTo) {
        switch (String.valueOf(encodeTo).toUpperCase(Locale.ROOT)) {
            case "EOS": return ChainKeys.eosPublicKey(key);
            case "HEX": return key.getPublicKeyAsHex();
            default: throw new TokenException("unsupported_encoding");
        }
    }

    private static JSONObject parseKeystore(String keystore) {
        try {
            return new JSONObject(keystore);
        } catch (Exception e) {
            throw new TokenException("invalid_keystore");
        }
    }

    private static JSONObject cryptoOf(JSONObject json) {
        JSONObject crypto = json.has("crypto") ? json.optJSONObject("crypto") : json.optJSONObject("Crypto");
        if (crypto == null) {
            throw new TokenException("invalid_keystore");
        }
        return crypto;
    }

    private static ECKey keyOf(byte[] secret) {
        if (secret.length != 32) {
            throw new TokenException("invalid_keystore");
        }
        return ECKey.fromPrivate(secret);
    }

    /** The key as a keystore's address has it: a Bitcoin P2PKH address may be of the uncompressed key. */
    private static ECKey asDeclared(ECKey key, Metadata metadata, String declared) {
        ECKey uncompressed = ECKey.fromPrivate(key.getPrivKeyBytes(), false);
        boolean legacy = "BITCOIN".equals(metadata.getChainType()) && Metadata.NONE.equals(metadata.getSegWit());
        return legacy && sameAddress(declared, ChainKeys.address("BITCOIN", uncompressed, metadata)) ? uncompressed : key;
    }

    private static boolean sameAddress(String a, String b) {
        return NumericUtil.cleanHexPrefix(a).equalsIgnoreCase(NumericUtil.cleanHexPrefix(b));
    }

    private static byte[] dataBytes(String data, boolean isHex) {
        return isHex ? NumericUtil.hexToBytes(data) : data.getBytes(StandardCharsets.UTF_8);
    }

    private static String orDefault(String value, String fallback) {
        return value == null || value.trim().isEmpty() ? fallback : value.trim();
    }
}
