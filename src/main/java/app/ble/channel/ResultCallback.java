package app.ble.channel;

import io.flutter.plugin.common.BasicMessageChannel;

import java.util.Collections;

import kotlin.Result;

import support.HashUtil;

/**
 * Answers one Pigeon host call once its result is known: a success value as a one-element list,
 * a kotlin.Result.Failure as the [code, message, details] error list.
 */
public final class ResultCallback implements ReplyAdapter {
    public final BasicMessageChannel.Reply reply;
    public final int kind;

    public ResultCallback(BasicMessageChannel.Reply reply, int kind) {
        this.reply = reply;
        this.kind = kind;
    }

    public final void complete(Object result) {
        if (result instanceof Result.Failure) {
            reply.reply(wrapError(((Result.Failure) result).exception));
        } else {
            // A Unit result answers a call that returns nothing.
            reply.reply(Collections.singletonList(result instanceof kotlin.Unit ? null : result));
        }
    }

    /** Same as complete. */
    public final void onResult(Object result) {
        complete(result);
    }

    @Override
    public final void deliver(Object outcome) {
        complete(outcome);
    }

    /** The error list of a Pigeon reply: a ChannelError's own fields, else the class name, text and stack. */
    public static java.util.List wrapError(Throwable error) {
        if (error instanceof ChannelError) {
            ChannelError channelError = (ChannelError) error;
            return java.util.Arrays.asList(channelError.code, channelError.getMessage(), channelError.details);
        }
        return java.util.Arrays.asList(error.getClass().getSimpleName(), error.toString(),
                HashUtil.describeCause(error, new StringBuilder("Cause: "), ", Stacktrace: ", error));
    }
}
