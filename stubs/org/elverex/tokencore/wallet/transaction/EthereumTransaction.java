// Part of a working replacement, written for this project, of the wallet core library that the app
// links: Ethereum transactions, legacy (EIP-155 when a chain id is given, plain when it is empty or
// 0) and type 2 (EIP-1559, with an access list of {String address, String[] storageKeys}; a chain id
// is required). An empty `to` creates a contract. The result's signature is the signed raw
// transaction and its txHash the keccak256 of it, both as 0x-prefixed hex (Ethereum's notation).
package org.elverex.tokencore.wallet.transaction;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.elverex.tokencore.foundation.utils.NumericUtil;
import org.elverex.tokencore.wallet.Wallet;
import org.elverex.tokencore.wallet.model.TokenException;
import org.web3j.crypto.AccessListObject;
import org.web3j.crypto.Credentials;
import org.web3j.crypto.ECKeyPair;
import org.web3j.crypto.Hash;
import org.web3j.crypto.RawTransaction;
import org.web3j.crypto.TransactionEncoder;

public class EthereumTransaction {
    private final BigInteger nonce, gasPrice, gasLimit, value, maxFeePerGas, maxPriorityFeePerGas;
    private final String to, data;
    private final byte type;
    private final Object[] accessList;

    public EthereumTransaction(BigInteger nonce, BigInteger gasPrice, BigInteger gasLimit, String to,
                               BigInteger value, String data) {
        this(nonce, gasPrice, gasLimit, to, value, data, (byte) 0, null, null, null);
    }

    public EthereumTransaction(BigInteger nonce, BigInteger gasLimit, String to, BigInteger value, String data,
                               byte type, BigInteger maxFeePerGas, BigInteger maxPriorityFeePerGas, Object[] accessList) {
        this(nonce, null, gasLimit, to, value, data, type, maxFeePerGas, maxPriorityFeePerGas, accessList);
    }

    private EthereumTransaction(BigInteger nonce, BigInteger gasPrice, BigInteger gasLimit, String to, BigInteger value,
                                String data, byte type, BigInteger maxFeePerGas, BigInteger maxPriorityFeePerGas,
                                Object[] accessList) {
        this.nonce = nonce;
        this.gasPrice = gasPrice;
        this.gasLimit = gasLimit;
        this.to = to == null ? "" : to;
        this.value = value;
        this.data = data == null ? "" : data;
        this.type = type;
        this.maxFeePerGas = maxFeePerGas;
        this.maxPriorityFeePerGas = maxPriorityFeePerGas;
        this.accessList = accessList == null ? new Object[0] : accessList;
    }

    public TxSignResult signTransaction(String chainId, String password, Wallet wallet) {
        long chain = parseChainId(chainId);
        RawTransaction raw;
        if (type == 2) {
            if (chain <= 0) {
                throw new TokenException("invalid_chain_id");
            }
            raw = RawTransaction.createTransaction(chain, nonce, gasLimit, to, value, data,
                    maxPriorityFeePerGas, maxFeePerGas, accessObjects());
        } else if (type == 0) {
            raw = RawTransaction.createTransaction(nonce, gasPrice, gasLimit, to, value, data);
        } else {
            throw new TokenException("unsupported_transaction_type");
        }
        Credentials credentials = Credentials.create(ECKeyPair.create(wallet.decryptMainKey(password)));
        byte[] signed = chain > 0 && type == 0
                ? TransactionEncoder.signMessage(raw, chain, credentials)
                : TransactionEncoder.signMessage(raw, credentials);
        return new TxSignResult(NumericUtil.prependHexPrefix(NumericUtil.bytesToHex(signed)),
                NumericUtil.prependHexPrefix(NumericUtil.bytesToHex(Hash.sha3(signed))));
    }

    private List<AccessListObject> accessObjects() {
        List<AccessListObject> list = new ArrayList<>();
        for (Object entry : accessList) {
            Object[] tuple = (Object[]) entry;
            list.add(new AccessListObject((String) tuple[0], Arrays.asList((String[]) tuple[1])));
        }
        return list;
    }

    private static long parseChainId(String chainId) {
        if (chainId == null || chainId.trim().isEmpty()) {
            return 0;
        }
        try {
            String id = chainId.trim();
            return id.startsWith("0x") ? Long.parseLong(id.substring(2), 16) : Long.parseLong(id);
        } catch (NumberFormatException e) {
            throw new TokenException("invalid_chain_id", e);
        }
    }
}
