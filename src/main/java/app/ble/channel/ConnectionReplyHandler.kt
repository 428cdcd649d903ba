/*
 * Turns a reply received over a channel into a Result for the callback. A list of more than one
 * element is read as code, message and details and becomes a ChannelError failure. A shorter list
 * is a success whatever it holds. Anything else, null included, fails with channel-error naming
 * channelName.
 */
package app.ble.channel

import io.flutter.plugin.common.BasicMessageChannel

// Every variant handles the reply in the same way.
class ConnectionReplyHandler(val callback: (Result<Unit>) -> Unit, val channelName: String, val variant: Int) :
  BasicMessageChannel.Reply<Any?> {
  override fun reply(reply: Any?) {
    when {
      reply is List<*> && reply.size > 1 -> {
        val code = reply[0] as String
        val message = reply[1] as String
        val details = reply[2] as String?
        val wrapped: Result<Unit> = Result.failure(ChannelError(code, message, details))
        callback(wrapped)
      }
      reply is List<*> -> {
        callback(Result.success(Unit))
      }
      else -> {
        val message = "Unable to establish connection on channel: '${channelName}'."
        val wrapped: Result<Unit> = Result.failure(ChannelError("channel-error", message, ""))
        callback(wrapped)
      }
    }
  }
}
