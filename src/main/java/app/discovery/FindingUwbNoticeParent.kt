package app.discovery

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The search a target's UWB session belongs to, as FindingPlugin.uwbNoticeParent finds it for a
 * binding; the precise-location slot shows the session's notice on that search's notification.
 */
class FindingUwbNoticeParent(@JvmField val record: Any)

typealias FindingUwbScope = PeerRecord

/**
 * The search a target binding belongs to: an active search whose values the binding names as its
 * parent, or null.
 */
fun FindingPlugin.uwbNoticeParent(scope: FindingUwbScope): FindingUwbNoticeParent? {
    val record = searches.values.firstOrNull { it.active.get() && scope.matches(it.values) } ?: return null
    return FindingUwbNoticeParent(record)
}

/**
 * The reference to FindingPlugin.uwbNoticeParent that the precise-location slot is built with;
 * kind tells the call sites apart.
 */
class UwbNoticeParentReference(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    val kind: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (FindingUwbScope) -> Any? {
    override fun invoke(p1: FindingUwbScope): Any? = (boundReceiver as FindingPlugin).uwbNoticeParent(p1)
}
