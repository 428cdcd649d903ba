/*
 * Sends one message to a peer address. DispatchTask kind 2 is its only caller, and nothing
 * constructs that kind or implements this yet.
 */
package transport

interface MessageSender {
    fun send(body: String, address: Any?): Any?
}
