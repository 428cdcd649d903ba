/*
 * Tracks FindingRecord items bound to one hash in two LinkedHashSets, added and removed. addItem
 * and applySnapshot validate before adding, applyWrite settles the one pending write, and
 * hasChanges says whether another write is needed. The untyped fields hold different types
 * depending on the constructor, and each method casts them to one layout. The set methods
 * therefore need the String constructor, while tryAcquireLock and scheduleWrite need the scope
 * constructor.
 */
package app.discovery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public final class StateSnapshotTracker {
    public final Object hash;
    public final Object added;
    public final Object removed;
    public Object lastSnapshot;
    public Object pendingWrite;
    public boolean scheduled;
    public boolean failed;
    public boolean dirty;

    public StateSnapshotTracker(kotlinx.coroutines.CoroutineScope scope, SnapshotBackend backend, checks.BooleanCheck check, CaptureOptions captureOptions) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(scope, "scope");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(backend, "backend");
        this.hash = backend;
        this.added = check;
        this.removed = captureOptions;
        this.pendingWrite = new scheduling.ScopedTask(scope, new writes.AwareWriteTask(this, null, 1));
    }

    /**
     * Returns the items of added that are absent from removed, walked in insertion order.
     */
    public Set diffNewItems() {
        LinkedHashSet linkedHashSet = (LinkedHashSet) this.added;
        ArrayList arrayList = new ArrayList();
        for (Object obj : linkedHashSet) {
            FindingRecord item = (FindingRecord) obj;
            if (!((LinkedHashSet) this.removed).contains(item)) {
                arrayList.add(obj);
            }
        }
        return kotlin.collections.CollectionsKt.toSet(arrayList);
    }

    public boolean applyWrite(recording.RecordingFileHandle recordingFileHandle, boolean succeeded) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(recordingFileHandle, "write");
        // Only the handle currently stored as pendingWrite is accepted. Any other handle returns
        // false and changes nothing.
        if (((recording.RecordingFileHandle) this.pendingWrite) != recordingFileHandle) {
            return false;
        }
        this.pendingWrite = null;
        // On failure, added and removed are left as they were, so their items stay pending. dirty
        // then forces hasChanges to report true.
        if (!succeeded) {
            this.failed = true;
            this.dirty = true;
            return true;
        }
        this.lastSnapshot = kotlin.collections.CollectionsKt.toSet((List) recordingFileHandle.snapshot);
        // On success, only the items this write covered leave both sets. Items added after the
        // write began stay pending.
        for (FindingRecord findingRecord : (Set<FindingRecord>) recordingFileHandle.items) {
            ((LinkedHashSet) this.added).remove(findingRecord);
            ((LinkedHashSet) this.removed).remove(findingRecord);
        }
        this.failed = false;
        this.dirty = false;
        return true;
    }

    public boolean tryAcquireLock() {
        boolean acquired = false;
        // Once scheduled or dirty, this returns false without scheduling again. Otherwise it
        // acquires only if isWaiting() holds and the check's b() gives TRUE. Any exception counts
        // as not acquired, and a failed attempt calls scheduleWrite, so later calls return false
        // at once.
        if (!this.scheduled && !this.dirty) {
            try {
                if (((CaptureOptions) this.removed).isWaiting() && ((Boolean) ((checks.BooleanCheck) this.added).b()).booleanValue()) {
                    acquired = true;
                }
            } catch (Exception ignored) {
            }
            if (!acquired) {
                scheduleWrite();
            }
        }
        return acquired;
    }

    public boolean hasChanges() {
        // Example: with added {a, b}, removed empty and lastSnapshot {a}, the diff {a, b} differs
        // from {a}, so the result is true.
        return this.dirty || !((LinkedHashSet) this.removed).isEmpty() || !diffNewItems().equals((Set) this.lastSnapshot);
    }

    public void applySnapshot(List list) {
        LinkedHashSet linkedHashSet = (LinkedHashSet) this.added;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(list, "snapshot");
        if (((recording.RecordingFileHandle) this.pendingWrite) == null) {
            // scheduled is cleared during validation and set again only after the merge. A batch
            // that fails validation therefore leaves it false and added unchanged.
            this.scheduled = false;
            validateBatch(list);
            // The snapshot is validated alone and then combined with added, so both must pass
            // before addAll runs.
            validateBatch(kotlin.collections.CollectionsKt.toSet(kotlin.collections.SetsKt.plus(linkedHashSet, list)));
            linkedHashSet.addAll(list);
            this.lastSnapshot = kotlin.collections.CollectionsKt.toSet(list);
            this.scheduled = true;
            this.failed = false;
            return;
        }
        throw new IllegalStateException("Check failed.");
    }

    public void addItem(FindingRecord findingRecord) {
        LinkedHashSet linkedHashSet = (LinkedHashSet) this.added;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(findingRecord, "value");
        // A record with a different digest throws IllegalArgumentException. A record already in
        // added or removed is ignored without validation.
        if (findingRecord.digest.equals((String) this.hash)) {
            if (!linkedHashSet.contains(findingRecord) && !((LinkedHashSet) this.removed).contains(findingRecord)) {
                // The new item is validated on a trial copy, so added changes only when the limits
                // still hold. If validation fails, failed is set and the exception is rethrown.
                LinkedHashSet linkedHashSet2 = new LinkedHashSet(kotlin.collections.MapsKt.mapCapacity(linkedHashSet.size() + 1));
                linkedHashSet2.addAll(linkedHashSet);
                linkedHashSet2.add(findingRecord);
                try {
                    validateBatch(linkedHashSet2);
                } catch (Exception e) {
                    this.failed = true;
                    throw e;
                }
                linkedHashSet.add(findingRecord);
                return;
            }
            return;
        }
        throw new IllegalArgumentException("Failed requirement.");
    }

    public void scheduleWrite() {
        // Guarded by scheduled, so repeated calls clear the capture options and close the backend
        // once. Errors from close are ignored.
        if (!this.scheduled) {
            this.scheduled = true;
            this.failed = false;
            ((CaptureOptions) this.removed).clear();
            try {
                ((SnapshotBackend) this.hash).close();
            } catch (Exception ignored) {
            }
        }
    }

    // At most 1000 items, all bound to this hash, and no group counted more than 100 times.
    public void validateBatch(Collection collection) {
        // Checks run in order: size, then digest, then per-group counts from ItemGrouping(1, ...).
        // An empty collection passes all three checks. 101 records counted in one group are
        // rejected.
        if (collection.size() > 1000) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (!collection.isEmpty()) {
            Iterator items = collection.iterator();
            while (items.hasNext()) {
                if (!((FindingRecord) items.next()).digest.equals((String) this.hash)) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
            }
        }
        Collection values = ((LinkedHashMap) collectionutil.Groupings.countEach(new grouping.ItemGrouping(1, collection))).values();
        if (values == null || !values.isEmpty()) {
            Iterator it = values.iterator();
            while (it.hasNext()) {
                if (((Number) it.next()).intValue() > 100) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
            }
        }
    }

    public StateSnapshotTracker(String hash) {
        this.hash = hash;
        // The hash must be exactly 64 lowercase hex digits. An uppercase digit or a 63-character
        // string throws IllegalArgumentException.
        Pattern compile = Pattern.compile("^[0-9a-f]{64}$");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(compile, "compile(...)");
        if (compile.matcher(hash).matches()) {
            this.added = new LinkedHashSet();
            this.removed = new LinkedHashSet();
            this.lastSnapshot = kotlin.collections.EmptySet.INSTANCE;
            return;
        }
        throw new IllegalArgumentException("Failed requirement.");
    }

    public StateSnapshotTracker(String hash, String added, String removed, entries.EntryState lastSnapshot, boolean scheduled, boolean failed, boolean dirty, Integer pendingWrite) {
        // Every argument is stored unchecked. Here added and removed hold Strings, so methods that
        // cast them to LinkedHashSet cannot be used on such an instance.
        this.hash = hash;
        this.added = added;
        this.removed = removed;
        this.lastSnapshot = lastSnapshot;
        this.scheduled = scheduled;
        this.failed = failed;
        this.dirty = dirty;
        this.pendingWrite = pendingWrite;
    }
}
