/*
 * Tracks notification sends that are still in flight, one PendingNotification per enqueue call,
 * indexed by id and by each of its targets. enqueue refuses new work while any of its targets is
 * still pending, records the entry, then dispatches it at once through the supplied sender.
 * complete removes both index entries and reports to the caller's callback. cancelAll fails every
 * outstanding entry.
 */
package ble;

import ble.bridge.ResultCallback;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public final class NotificationQueue {
    /**
     * Last id handed out; ids start at 1 and only grow, so a finished entry's id is not handed out
     * again.
     */
    public long nextId;

    public final LinkedHashMap pendingById = new LinkedHashMap();

    /**
     * Maps each target to its in-flight notification, so a target belongs to at most one pending
     * send.
     */
    public final LinkedHashMap pendingByValue = new LinkedHashMap();

    public final void dispatch(PendingNotification pendingNotification) {
        // The identity check makes dispatch do nothing once the entry has been completed.
        if (this.pendingById.get(Long.valueOf(pendingNotification.id)) != pendingNotification) {
            return;
        }
        try {
            // The sender gets its own copy of the payload; a false return and an exception both
            // complete the entry with a failure.
            if (!(Boolean) pendingNotification.sender.invoke(pendingNotification.targets.get(pendingNotification.targetIndex), Arrays.copyOf(pendingNotification.value, pendingNotification.value.length))) {
                complete(pendingNotification, kotlin.ResultKt.createFailure(new IllegalStateException("Notification was not accepted")));
            }
        } catch (Exception e) {
            complete(pendingNotification, kotlin.ResultKt.createFailure(e));
        }
    }

    public final Long enqueue(List values, byte[] value, WriteRequestHandler dispatch, ResultCallback completion) {
        Long valueOf;
        if (!values.isEmpty()) {
            Iterator it = values.iterator();
            while (it.hasNext()) {
                if (this.pendingByValue.containsKey(it.next())) {
                    completion.onResult(kotlin.ResultKt.createFailure(new IllegalStateException("A notification is still in flight")));
                    return null;
                }
            }
        }
        // With no targets there is nothing to send: the callback is answered at once and no id is
        // returned.
        if (values.isEmpty()) {
            completion.onResult(kotlin.Unit.INSTANCE);
            valueOf = null;
        } else {
            long id = this.nextId + 1;
            this.nextId = id;
            valueOf = Long.valueOf(id);
            List targets = kotlin.collections.CollectionsKt.toList(values);
            byte[] valueCopy = Arrays.copyOf(value, value.length);
            PendingNotification pendingNotification = new PendingNotification(id, targets, valueCopy, dispatch, completion);
            this.pendingById.put(valueOf, pendingNotification);
            Iterator it2 = targets.iterator();
            while (it2.hasNext()) {
                this.pendingByValue.put(it2.next(), pendingNotification);
            }
            dispatch(pendingNotification);
            // Dispatch may already have completed the entry, for example when the sender returned
            // false; null is then returned instead of an id that no longer tracks anything.
            if (this.pendingById.get(valueOf) != pendingNotification) {
                return null;
            }
        }
        return valueOf;
    }

    public final void cancelAll() {
        // The loop does not walk pendingById's live values view, because complete removes from
        // that map during the loop.
        Iterator it = kotlin.collections.CollectionsKt.toList(this.pendingById.values()).iterator();
        while (it.hasNext()) {
            complete((PendingNotification) it.next(), kotlin.ResultKt.createFailure(new IllegalStateException("Peripheral stopped")));
        }
    }

    public final void complete(PendingNotification pendingNotification, Object result) {
        if (this.pendingById.get(Long.valueOf(pendingNotification.id)) != pendingNotification) {
            return;
        }
        this.pendingById.remove(Long.valueOf(pendingNotification.id));
        for (Object obj : pendingNotification.targets) {
            // Only clears a target that still points at this entry, so a newer send to the same
            // target stays tracked.
            if (this.pendingByValue.get(obj) == pendingNotification) {
                this.pendingByValue.remove(obj);
            }
        }
        pendingNotification.callback.onResult(result);
    }
}
