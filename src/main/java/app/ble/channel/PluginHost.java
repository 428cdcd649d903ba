package app.ble.channel;

/** A ChannelError built from an ErrorCode; it also holds its message as a field. */
public final class PluginHost extends ChannelError {
    public final String message;

    public PluginHost(String code, String message, Object details) {
        super(code, message, details);
        this.message = message;
    }
}
