/* Stand-in, written for this project, for the imKey SDK (not served): see README. */
package im.imkey.imkeylibrary.bluetooth;

/** What Ble reports when a scan, a connect or an APDU exchange cannot go on. */
public enum ErrorCode {
    ALREADY_CONNECTED("already_connected"),
    /** The device did not answer the connect in time. */
    CONNECT_TIMEOUT("connect_timeout"),
    /** The link failed (bad address, GATT error) before it was up. */
    CONNECT_FAILED("connect_failed"),
    /** Bluetooth is missing, off, refused to the app, or Ble was not initialised. */
    BLUETOOTH_OFF("bluetooth_off"),
    /** An APDU was sent with no device connected. */
    NOT_CONNECTED("not_connected");

    private final String desc;

    ErrorCode(String desc) {
        this.desc = desc;
    }

    public String get_desc() {
        return desc;
    }
}
