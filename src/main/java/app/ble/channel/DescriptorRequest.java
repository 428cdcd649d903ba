package app.ble.channel;

/** A pending descriptor write: where its outcome goes. */
public final class DescriptorRequest {
    public final ReplyAdapter reply;

    public DescriptorRequest(ReplyAdapter reply) {
        this.reply = reply;
    }
}
