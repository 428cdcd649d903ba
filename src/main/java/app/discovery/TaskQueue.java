/*
 * A type that exists nowhere in the tree and whose library cannot be identified, declared under
 * the name ResultDispatcher kind 2 uses (an unconstructed kind), with only the members that kind uses; the
 * behaviour is left abstract.
 */
package app.discovery;

public abstract class TaskQueue {
    /** The job that runs now; cleared by the job's completion callback if it is still this one. */
    public kotlinx.coroutines.Deferred current;

    public abstract void scheduleNext();
}
