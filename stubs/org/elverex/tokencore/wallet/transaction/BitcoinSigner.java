// Part of a working replacement, written for this project, of the wallet core library that the app
// links: what Bitcoin and Omni transactions share. The network is the wallet's (MAINNET or TESTNET
// from its metadata); the chainId that callers pass is not used for Bitcoin. Each input's key is the
// wallet's account key at the UTXO's derivedPath ("0/3", "1/5"; full paths keep their last two
// steps); a one-key (WIF) wallet signs every input with its key. In legacy mode inputs must be
// P2PKH of that key, in segWit mode P2SH-wrapped P2WPKH; a UTXO scriptPubKey that says otherwise
// is refused. All inputs are signed SIGHASH_ALL.
package org.elverex.tokencore.wallet.transaction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bitcoinj.core.Address;
import org.bitcoinj.core.Coin;
import org.bitcoinj.core.ECKey;
import org.bitcoinj.core.NetworkParameters;
import org.bitcoinj.core.Sha256Hash;
import org.bitcoinj.core.Transaction;
import org.bitcoinj.core.TransactionInput;
import org.bitcoinj.core.TransactionOutPoint;
import org.bitcoinj.core.TransactionWitness;
import org.bitcoinj.core.Utils;
import org.bitcoinj.crypto.ChildNumber;
import org.bitcoinj.crypto.DeterministicKey;
import org.bitcoinj.crypto.HDKeyDerivation;
import org.bitcoinj.crypto.TransactionSignature;
import org.bitcoinj.script.Script;
import org.bitcoinj.script.ScriptBuilder;
import org.elverex.tokencore.foundation.utils.NumericUtil;
import org.elverex.tokencore.wallet.Wallet;
import org.elverex.tokencore.wallet.keystore.HDMnemonicKeystore;
import org.elverex.tokencore.wallet.model.TokenException;

final class BitcoinSigner {
    static final long DUST = 546;

    final NetworkParameters params;
    final boolean segWit;
    private final DeterministicKey account;
    private final ECKey single;
    private final Map<String, ECKey> keys = new HashMap<>();

    BitcoinSigner(Wallet wallet, String password, boolean segWit) {
        if (!"BITCOIN".equals(wallet.getMetadata().getChainType())) {
            throw new TokenException("chain_type_mismatch");
        }
        this.params = wallet.getNetworkParameters();
        this.segWit = segWit;
        boolean hd = wallet.getKeystore() instanceof HDMnemonicKeystore;
        this.account = hd ? wallet.decryptAccountKey(password) : null;
        this.single = hd ? null : wallet.decryptKey(password, null);
    }

    ECKey key(String derivedPath) {
        if (account == null) {
            return single;
        }
        String[] parts = (derivedPath == null || derivedPath.trim().isEmpty() ? "0/0" : derivedPath.trim()).split("/");
        if (parts.length < 2) {
            throw new TokenException("invalid_path");
        }
        String path = parts[parts.length - 2] + "/" + parts[parts.length - 1];
        return keys.computeIfAbsent(path, p -> {
            try {
                DeterministicKey k = HDKeyDerivation.deriveChildKey(account, new ChildNumber(Integer.parseInt(p.split("/")[0])));
                k = HDKeyDerivation.deriveChildKey(k, new ChildNumber(Integer.parseInt(p.split("/")[1])));
                return ECKey.fromPrivate(k.getPrivKeyBytes());
            } catch (NumberFormatException e) {
                throw new TokenException("invalid_path", e);
            }
        });
    }

    Script lockScript(ECKey key) {
        return segWit ? ScriptBuilder.createP2SHOutputScript(ScriptBuilder.createP2WPKHOutputScript(key))
                : ScriptBuilder.createP2PKHOutputScript(key);
    }

    Address parseAddress(String address) {
        try {
            return Address.fromString(params, address);
        } catch (RuntimeException e) {
            throw new TokenException("address_invalid", e);
        }
    }

    static long total(List<BitcoinTransaction.UTXO> utxos) {
        long sum = 0;
        for (BitcoinTransaction.UTXO u : utxos) {
            sum += u.getAmount();
        }
        return sum;
    }

    /** tx has its outputs; adds one input per UTXO, signs them all and serializes the result. */
    TxSignResult sign(Transaction tx, List<BitcoinTransaction.UTXO> utxos) {
        if (utxos.isEmpty()) {
            throw new TokenException("insufficient_funds");
        }
        ECKey[] inputKeys = new ECKey[utxos.size()];
        for (int i = 0; i < utxos.size(); i++) {
            BitcoinTransaction.UTXO u = utxos.get(i);
            inputKeys[i] = key(u.getDerivedPath());
            String given = u.getScriptPubKey();
            if (given != null && !given.isEmpty()
                    && !NumericUtil.cleanHexPrefix(given).equalsIgnoreCase(Utils.HEX.encode(lockScript(inputKeys[i]).getProgram()))) {
                throw new TokenException("utxo_script_mismatch");
            }
            tx.addInput(new TransactionInput(params, tx, new byte[0],
                    new TransactionOutPoint(params, u.getVout(), Sha256Hash.wrap(u.getTxHash()))));
        }
        for (int i = 0; i < utxos.size(); i++) {
            ECKey key = inputKeys[i];
            TransactionInput input = tx.getInput(i);
            if (segWit) {
                TransactionSignature sig = tx.calculateWitnessSignature(i, key, ScriptBuilder.createP2PKHOutputScript(key),
                        Coin.valueOf(utxos.get(i).getAmount()), Transaction.SigHash.ALL, false);
                input.setWitness(TransactionWitness.redeemP2WPKH(sig, key));
                input.setScriptSig(new ScriptBuilder().data(ScriptBuilder.createP2WPKHOutputScript(key).getProgram()).build());
            } else {
                TransactionSignature sig = tx.calculateSignature(i, key, lockScript(key), Transaction.SigHash.ALL, false);
                input.setScriptSig(ScriptBuilder.createInputScript(sig, key));
            }
        }
        return new TxSignResult(Utils.HEX.encode(tx.bitcoinSerialize()), tx.getTxId().toString(), tx.getWTxId().toString());
    }
}
