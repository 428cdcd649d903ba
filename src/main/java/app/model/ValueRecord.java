/*
 * Plain mutable record with public count, timestamp, flag and untyped payload fields.
 */
package app.model;

public final class ValueRecord {
    public int count;
    public long timestamp;
    public int flags;
    public Object payload;
}
