package app.ble.channel;

import io.flutter.plugin.common.BasicMessageChannel;

import app.dispatch.Callback;
import kotlin.Unit;

/** The callback form of ResultCallback, for host methods that finish later. */
public final class ReplyCallback implements Callback {
    public final ResultCallback result;

    public ReplyCallback(BasicMessageChannel.Reply reply, int kind) {
        this.result = new ResultCallback(reply, kind);
    }

    @Override
    public Object invoke(Object outcome) {
        result.complete(outcome);
        return Unit.INSTANCE;
    }
}
