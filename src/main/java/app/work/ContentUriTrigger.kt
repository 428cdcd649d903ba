/*
 * Value type pairing a content URI with a flag; two instances are equal only when both fields
 * match.
 */
package app.work

import android.net.Uri

class ContentUriTrigger(@JvmField val b: Boolean, @JvmField val a: Uri) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (ContentUriTrigger::class.java != other?.javaClass) return false
        other as ContentUriTrigger
        if (a != other.a) return false
        return b == other.b
    }

    /**
     * Combined as a.hashCode() * 31 plus the flag's hash.
     */
    override fun hashCode(): Int {
        val result = a.hashCode() * 31
        return b.hashCode() + result
    }
}
