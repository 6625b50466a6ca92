// Part of a working replacement, written for this project, of the wallet core library that the app
// links: Omni Layer simple sends (class C). Outputs, in order: the change (when not dust) to the
// wallet's own address (key 0/0, in the signing mode's form), an OP_RETURN of "omni" + version 0 +
// type 0 + propertyId (4 bytes) + amount (8 bytes, in the property's smallest units), and a 546-satoshi
// reference output to `to` (the last output, so Omni takes it as the receiver). `fee` is the BTC
// miner fee; inputs and networks are handled as BitcoinSigner says.
// USDT fee mode (signServerPayFeeOmniTx): the wallet pays the service in the token itself, with two
// chained transactions in the wallet's own segWit mode: the first sends `amount` to `to` and keeps at
// least fee + 546 satoshis of change at index 0; the second spends that change output and sends
// `serverUsdtFee` of the same property to the P2PKH address of serverPubKey (hex, compressed or not)
// on the wallet's network. Each pays `fee` satoshis to miners. Returned in that order.
package org.elverex.tokencore.wallet.transaction;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bitcoinj.core.Address;
import org.bitcoinj.core.Coin;
import org.bitcoinj.core.ECKey;
import org.bitcoinj.core.LegacyAddress;
import org.bitcoinj.core.Transaction;
import org.bitcoinj.core.Utils;
import org.bitcoinj.script.ScriptBuilder;
import org.elverex.tokencore.foundation.utils.NumericUtil;
import org.elverex.tokencore.wallet.Wallet;
import org.elverex.tokencore.wallet.model.Metadata;
import org.elverex.tokencore.wallet.model.TokenException;

public class OmniTransaction {
    private final String to;
    private final long amount;
    private final long fee;
    private final int propertyId;
    private final List<BitcoinTransaction.UTXO> utxos;

    public OmniTransaction(String to, long amount, long fee, int propertyId, List<BitcoinTransaction.UTXO> utxos) {
        this.to = to;
        this.amount = amount;
        this.fee = fee;
        this.propertyId = propertyId;
        this.utxos = utxos;
    }

    public TxSignResult signTransaction(String chainId, String password, Wallet wallet) {
        BitcoinSigner signer = new BitcoinSigner(wallet, password, false);
        return signer.sign(unsigned(signer, signer.parseAddress(to), amount, fee, propertyId, utxos, 0), utxos);
    }

    public TxSignResult signSegWitTransaction(String chainId, String password, Wallet wallet) {
        BitcoinSigner signer = new BitcoinSigner(wallet, password, true);
        return signer.sign(unsigned(signer, signer.parseAddress(to), amount, fee, propertyId, utxos, 0), utxos);
    }

    public static List<TxSignResult> signServerPayFeeOmniTx(String to, long amount, long fee, int propertyId,
                                                            long serverUsdtFee, String serverPubKey,
                                                            List<BitcoinTransaction.UTXO> utxos, String password, Wallet wallet) {
        BitcoinSigner signer = new BitcoinSigner(wallet, password, Metadata.P2WPKH.equalsIgnoreCase(wallet.getMetadata().getSegWit()));
        Address server;
        try {
            server = LegacyAddress.fromKey(signer.params, ECKey.fromPublicOnly(NumericUtil.hexToBytes(serverPubKey)));
        } catch (RuntimeException e) {
            throw new TokenException("server_public_key_invalid", e);
        }
        Transaction first = unsigned(signer, signer.parseAddress(to), amount, fee, propertyId, utxos, fee + BitcoinSigner.DUST);
        TxSignResult firstResult = signer.sign(first, utxos);
        String changeScript = Utils.HEX.encode(first.getOutput(0).getScriptBytes());
        List<BitcoinTransaction.UTXO> change = Collections.singletonList(new BitcoinTransaction.UTXO(
                firstResult.getTxHash(), 0, first.getOutput(0).getValue().value, null, changeScript, "0/0"));
        Transaction second = unsigned(signer, server, serverUsdtFee, fee, propertyId, change, 0);
        return Arrays.asList(firstResult, signer.sign(second, change));
    }

    private static Transaction unsigned(BitcoinSigner signer, Address reference, long amount, long fee, int propertyId,
                                        List<BitcoinTransaction.UTXO> utxos, long minChange) {
        if (amount <= 0) {
            throw new TokenException("amount_invalid");
        }
        long change = BitcoinSigner.total(utxos) - BitcoinSigner.DUST - fee;
        if (fee < 0 || change < minChange) {
            throw new TokenException("insufficient_funds");
        }
        Transaction tx = new Transaction(signer.params);
        if (change >= BitcoinSigner.DUST) {
            tx.addOutput(Coin.valueOf(change), signer.lockScript(signer.key("0/0")));
        }
        byte[] payload = ByteBuffer.allocate(20).put("omni".getBytes(StandardCharsets.US_ASCII))
                .putShort((short) 0).putShort((short) 0).putInt(propertyId).putLong(amount).array();
        tx.addOutput(Coin.ZERO, ScriptBuilder.createOpReturnScript(payload));
        tx.addOutput(Coin.valueOf(BitcoinSigner.DUST), reference);
        return tx;
    }
}
