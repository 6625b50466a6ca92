// Working replacement, written for this project, of the wallet core library that the app links:
// what a wallet is (name, hint, chain type, network, segWit mode, source, creation time).
package org.elverex.tokencore.wallet.model;

public class Metadata {
    public static final String MAINNET = "MAINNET";
    public static final String TESTNET = "TESTNET";
    public static final String NONE = "NONE";
    public static final String P2WPKH = "P2WPKH";

    private String name;
    private String passwordHint;
    private String chainType;
    private String network = MAINNET;
    private String segWit = NONE;
    private String source;
    private long timestamp = System.currentTimeMillis() / 1000;

    public Metadata(String chainType, String network, String name, String passwordHint, String segWit, String source) {
        this.chainType = chainType;
        this.network = network;
        this.name = name;
        this.passwordHint = passwordHint;
        this.segWit = segWit;
        this.source = source;
    }

    public Metadata copy(String chainType, String source) {
        Metadata m = new Metadata(chainType, network, name, passwordHint, segWit, source);
        m.timestamp = timestamp;
        return m;
    }

    public boolean isMainNet() {
        return !TESTNET.equalsIgnoreCase(network);
    }

    public String getChainType() { return chainType; }
    public String getNetwork() { return network; }
    public String getSegWit() { return segWit; }
    public void setSegWit(String segWit) { this.segWit = segWit; }
    public String getSource() { return source; }
    public void setSource(String source) { this.source = source; }
    public long getTimestamp() { return timestamp; }
}
