/*
 * Pairs a Uri with a descendants flag, and equality and hashing both use the two fields.
 */
package app.work

import android.net.Uri

class UriTrigger(val triggerForDescendants: Boolean, val uri: Uri) {
    override fun hashCode(): Int {
        // The same uri with opposite flags hashes differently, since the Boolean hashes are 1231
        // and 1237.
        return 31 * uri.hashCode() + triggerForDescendants.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as UriTrigger

        if (uri != other.uri) return false
        if (triggerForDescendants != other.triggerForDescendants) return false

        return true
    }
}
