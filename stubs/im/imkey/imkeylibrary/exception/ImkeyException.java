/* Stand-in, written for this project, for the imKey SDK (not served): see README. */
package im.imkey.imkeylibrary.exception;

public class ImkeyException extends RuntimeException {

    public ImkeyException(String message) {
        super(message);
    }
}
