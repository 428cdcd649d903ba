/*
 * A type that exists nowhere in the tree and whose library cannot be identified, declared under
 * the name DispatchCallable kind 9 uses (an unconstructed kind), with only the members that kind uses; the
 * behaviour is left abstract.
 */
package holders;

public abstract class WorkerHolder {
    /** The adapter.MultiTaskWorker whose third slot is the check, or null. */
    public Object worker;
}
