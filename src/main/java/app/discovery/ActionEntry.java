/*
 * Immutable snapshot of one actions row, as findEntry builds it, with equality, hashing and text
 * over all eleven fields.
 */
package app.discovery;

import java.util.Objects;

import org.json.JSONObject;

public final class ActionEntry {
    public final String token;
    public final int notificationId;
    public final String notificationTag;
    /**
     * Parsed JSON of the context column; ActionDatabase reads scope, sos, issuedAt and extensions
     * from it.
     */
    public final JSONObject context;
    public final JSONObject labels;
    /**
     * NULL until acceptAction stores a kind, and NULL again after clearAction.
     */
    public final String kind;
    /**
     * Never null: findEntry turns a NULL column into "".
     */
    public final String input;
    /**
     * 0 when issued, 1 once accepted, 2 after clearAction.
     */
    public final int state;
    /**
     * elapsedRealtime at acceptance; only used when acceptedBoot matches the current boot count.
     */
    public final Long acceptedElapsed;
    public final Integer acceptedBoot;
    /**
     * NULL until getPendingEntries first stamps the row.
     */
    public final Long gestureAt;

    public ActionEntry(String token, int notificationId, String notificationTag, JSONObject context,
            JSONObject labels, String kind, String input, int state, Long acceptedElapsed, Integer acceptedBoot,
            Long gestureAt) {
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

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ActionEntry)) {
            return false;
        }
        ActionEntry other = (ActionEntry) o;
        if (!Objects.equals(token, other.token)) {
            return false;
        }
        if (notificationId != other.notificationId) {
            return false;
        }
        if (!Objects.equals(notificationTag, other.notificationTag)) {
            return false;
        }
        if (!Objects.equals(context, other.context)) {
            return false;
        }
        if (!Objects.equals(labels, other.labels)) {
            return false;
        }
        if (!Objects.equals(kind, other.kind)) {
            return false;
        }
        if (!Objects.equals(input, other.input)) {
            return false;
        }
        if (state != other.state) {
            return false;
        }
        if (!Objects.equals(acceptedElapsed, other.acceptedElapsed)) {
            return false;
        }
        if (!Objects.equals(acceptedBoot, other.acceptedBoot)) {
            return false;
        }
        if (!Objects.equals(gestureAt, other.gestureAt)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // token, notificationTag, context, labels and input are dereferenced directly and throw if
        // null; kind and the boxed fields hash null as 0.
        int result = token.hashCode() * 31;
        result = (Integer.hashCode(notificationId) + result) * 31;
        result = (notificationTag.hashCode() + result) * 31;
        result = (context.hashCode() + result) * 31;
        result = (labels.hashCode() + result) * 31;
        result = (result + (kind == null ? 0 : kind.hashCode())) * 31;
        result = (input.hashCode() + result) * 31;
        result = (Integer.hashCode(state) + result) * 31;
        result = (result + (acceptedElapsed == null ? 0 : acceptedElapsed.hashCode())) * 31;
        result = (result + (acceptedBoot == null ? 0 : acceptedBoot.hashCode())) * 31;
        return result + (gestureAt != null ? gestureAt.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "Entry(token=" + token + ", notificationId=" + notificationId + ", notificationTag=" + notificationTag
                + ", context=" + context + ", labels=" + labels + ", kind=" + kind + ", input=" + input + ", state="
                + state + ", acceptedElapsed=" + acceptedElapsed + ", acceptedBoot=" + acceptedBoot + ", gestureAt="
                + gestureAt + ")";
    }
}
