package app.playback.dispatch;

/**
 * The count of operations still pending that DispatchTask kind 1 takes one off when an operation
 * completes. Nothing in the tree constructs that kind: this is its payload type only.
 */
public class PendingOperationTracker {
    public int pendingOperations;
}
