package app.ble.channel;

/** A pending descriptor read: where its value (or failure) goes. */
public final class ReadRequest {
    public final ReplyAdapter reply;

    public ReadRequest(ReplyAdapter reply) {
        this.reply = reply;
    }
}
