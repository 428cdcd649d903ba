/*
 * A type that exists nowhere in the tree and whose library cannot be identified, declared under
 * the name DispatchCallable kind 0 uses (an unconstructed kind), with only the members that kind uses; the
 * behaviour is left abstract.
 */
package adapter;

public abstract class WorkRecord {
    /** The record's handles.RecordingFileHandle. */
    public Object handle;

    /** Whether this record targets what the given worker targets (MultiTaskWorker.isSameTarget). */
    public abstract boolean isSameTarget(MultiTaskWorker worker);
}
