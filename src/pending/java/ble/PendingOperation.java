/*
 * Groups a name, a value and a message with the ResultReply that should receive this operation's
 * outcome.
 */
package ble;

public final class PendingOperation {

    public final String name;
    public final String value;
    public final String message;
    public final ResultReply reply;

    public PendingOperation(String name, String value, String message, ResultReply reply) {
        this.name = name;
        this.value = value;
        this.message = message;
        this.reply = reply;
    }
}
