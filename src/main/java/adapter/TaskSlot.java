/*
 * One pending task slot of a MultiTaskWorker: the worker keeps the slot of its current task in
 * third, and a guard built for that task (ForegroundServiceStarter kind 0) holds the same slot, so
 * a slot that was replaced or cancelled marks the guard's task as stale.
 */
package adapter;

public final class TaskSlot {
    /** Set once the slot's task is cancelled; a guard holding the slot then fails. */
    public volatile boolean cancelled;
}
