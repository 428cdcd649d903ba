package app.ble.channel;

/**
 * An error sent back over a Pigeon channel as [code, message, details], or received in that form
 * from the Dart side.
 */
public class ChannelError extends RuntimeException {
    public final String code;
    public final Object details;

    public ChannelError(String code, String message, Object details) {
        super(message);
        this.code = code;
        this.details = details;
    }
}
