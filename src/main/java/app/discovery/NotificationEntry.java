/*
 * Immutable record of one notification-backed request. It holds a token, a notification id and
 * tag, two JSON objects, a kind, an input, an integer state and optional acceptance and gesture
 * values. equals and hashCode cover all eleven fields, so two entries are equal only when every
 * field pairs up.
 */
package app.discovery;

import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class NotificationEntry {
    public final String token;
    public final int notificationId;
    public final String notificationTag;
    public final JSONObject context;
    public final JSONObject labels;
    public final String kind;
    public final String input;
    public final int state;
    /**
     * acceptedElapsed, acceptedBoot and gestureAt may be null. hashCode maps null to 0 for them
     * and for kind.
     */
    public final Long acceptedElapsed;
    public final Integer acceptedBoot;
    public final Long gestureAt;

    public NotificationEntry(String token, int notificationId, String notificationTag, JSONObject context, JSONObject labels, String kind, String input, int state, Long acceptedElapsed, Integer acceptedBoot, Long gestureAt) {
        this.token = token;
        this.notificationId = notificationId;
        this.notificationTag = notificationTag;
        this.context = context;
        this.labels = labels;
        this.kind = kind;
        this.input = input;
        this.state = state;
        this.acceptedElapsed = acceptedElapsed;
        this.acceptedBoot = acceptedBoot;
        this.gestureAt = gestureAt;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NotificationEntry)) {
            return false;
        }
        NotificationEntry entry = (NotificationEntry) obj;
        // The ints are compared directly; every other field goes through the same two-argument
        // check.
        return Intrinsics.areEqual(this.token, entry.token) && this.notificationId == entry.notificationId && Intrinsics.areEqual(this.notificationTag, entry.notificationTag) && Intrinsics.areEqual(this.context, entry.context) && Intrinsics.areEqual(this.labels, entry.labels) && Intrinsics.areEqual(this.kind, entry.kind) && Intrinsics.areEqual(this.input, entry.input) && this.state == entry.state && Intrinsics.areEqual(this.acceptedElapsed, entry.acceptedElapsed) && Intrinsics.areEqual(this.acceptedBoot, entry.acceptedBoot) && Intrinsics.areEqual(this.gestureAt, entry.gestureAt);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // token, context and labels are dereferenced without a null check, so hashing requires
        // them to be non-null.
        int hash = this.token.hashCode() * 31;
        // Integer.hashCode returns the value itself, so a notificationId of 891 adds 891 before
        // the next multiply by 31.
        hash = (Integer.hashCode(this.notificationId) + hash) * 31;
        hash = (hash + this.notificationTag.hashCode()) * 31;
        // JSONObject keeps Object's identity hash. Two entries built from separate JSON objects
        // with identical content therefore hash differently.
        hash = (this.context.hashCode() + hash) * 31;
        hash = (this.labels.hashCode() + hash) * 31;
        String str = this.kind;
        hash = (hash + (str == null ? 0 : str.hashCode())) * 31;
        hash = (hash + this.input.hashCode()) * 31;
        hash = (Integer.hashCode(this.state) + hash) * 31;
        Long l = this.acceptedElapsed;
        hash = (hash + (l == null ? 0 : l.hashCode())) * 31;
        Integer num = this.acceptedBoot;
        hash = (hash + (num == null ? 0 : num.hashCode())) * 31;
        Long l2 = this.gestureAt;
        // A null gestureAt adds 0, the same as a gestureAt of 0L.
        return hash + (l2 != null ? l2.hashCode() : 0);
    }

    @Override // java.lang.Object
    public final String toString() {
        return "Entry(token=" + this.token + ", notificationId=" + this.notificationId + ", notificationTag=" + this.notificationTag + ", context=" + this.context + ", labels=" + this.labels + ", kind=" + this.kind + ", input=" + this.input + ", state=" + this.state + ", acceptedElapsed=" + this.acceptedElapsed + ", acceptedBoot=" + this.acceptedBoot + ", gestureAt=" + this.gestureAt + ")";
    }
}
