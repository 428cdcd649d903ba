/*
 * Keeps a set of RevocationKey entries for one owner. entries is the working set, removed holds
 * keys marked for removal, committed holds what the last successful write stored, and inFlight
 * holds the write still owed. restore and add check every candidate through validate before
 * changing entries, completeWrite settles the batch in flight, and isDirty compares the visible
 * entries with committed to tell whether another write is needed. The constructor taking scope and
 * backend reuses the same untyped fields for a ranging session, availability runner, rate limiter
 * and coroutine slot, which checkAvailable and shutdown use. Methods that read these fields cast
 * them to one role's types, so they work only on an instance built for that role.
 */
package app.discovery;

import app.sqlite.TaskRunner;
import grouping.KeyGrouping;
import lambda.ChecksumSetTask;
import kotlin.jvm.internal.Intrinsics;
import app.storage.PendingBatch;
import kotlinx.coroutines.CoroutineScope;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptySet;
import kotlin.collections.MapsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public final class ChecksumSet {
   public final Object owner;
   public final Object entries;
   public final Object removed;
   public Object committed;
   public boolean settled;
   public boolean failed;
   public boolean pendingRetry;
   public Object inFlight;

   public ChecksumSet(String owner) {
      this.owner = owner;
      // The owner must be exactly 64 lowercase hexadecimal characters; an uppercase letter or a
      // 63-character string fails with IllegalArgumentException before any set is created.
      Pattern pattern = Pattern.compile("^[0-9a-f]{64}$");
      Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
      if (!pattern.matcher(owner).matches()) {
         throw new IllegalArgumentException("Failed requirement.");
      } else {
         this.entries = new LinkedHashSet();
         this.removed = new LinkedHashSet();
         // Starting committed empty makes a fresh set clean: with no entries, currentEntries is
         // empty and equals it, so isDirty is false.
         this.committed = EmptySet.INSTANCE;
      }
   }

   public ChecksumSet(CoroutineScope scope, PlaylistRangingSession backend, TaskRunner availability, RateLimiter config) {
      // Only scope and backend are null-checked; a null availability or config fails only later,
      // when checkAvailable or shutdown uses it.
      Intrinsics.checkNotNullParameter(scope, "scope");
      Intrinsics.checkNotNullParameter(backend, "backend");
      this.owner = backend;
      this.entries = availability;
      this.removed = config;
      this.inFlight = new concurrency.CoroutineSlot(new ChecksumSetTask(this, null, 1), scope);
   }

   public final void restore(List snapshot) {
      LinkedHashSet entries = (LinkedHashSet)this.entries;
      Intrinsics.checkNotNullParameter(snapshot, "snapshot");
      // A restore is refused with IllegalStateException while a write is in flight, since
      // completeWrite would then replace committed with that write's entries.
      if ((PendingBatch)this.inFlight != null) {
         throw new IllegalStateException("Check failed.");
      } else {
         // settled is cleared before validating, so a snapshot that throws leaves the set marked
         // unsettled.
         this.settled = false;
         this.validate(snapshot);
         // The union is checked too, so the merged set must stay within the limits: 600 existing
         // entries plus a valid 500-entry snapshot with no overlap fails the 1000 cap.
         this.validate(CollectionsKt.toSet(kotlin.collections.SetsKt.plus(entries, snapshot)));
         // Existing entries are kept, not replaced, while committed takes only the snapshot;
         // entries {a} restored with [b] give entries {a, b} against committed {b}, so isDirty
         // turns true.
         entries.addAll(snapshot);
         this.committed = CollectionsKt.toSet(snapshot);
         this.settled = true;
         this.failed = false;
      }
   }

   /** Entries that are present and not marked as removed. */
   public final Set currentEntries() {
      // Walks entries in insertion order and returns a separate set, so changes to entries later
      // do not alter a result already handed out.
      Iterable entries = (LinkedHashSet)this.entries;
      ArrayList kept = new ArrayList();
      Iterator iterator = entries.iterator();

      while (iterator.hasNext()) {
         Object entry = iterator.next();
         RevocationKey key = (RevocationKey)entry;
         if (!((LinkedHashSet)this.removed).contains(key)) {
            kept.add(entry);
         }
      }

      return CollectionsKt.toSet(kept);
   }

   public final boolean completeWrite(PendingBatch write, boolean succeeded) {
      Intrinsics.checkNotNullParameter(write, "write");
      // Compared by identity: a completion for any batch other than the one in inFlight, such as a
      // stale one, returns false and changes nothing.
      if ((PendingBatch)this.inFlight != write) {
         return false;
      } else {
         this.inFlight = null;
         // A failed write leaves entries and removed as they are and sets pendingRetry, which
         // keeps isDirty true until a later write succeeds.
         if (!succeeded) {
            this.failed = true;
            this.pendingRetry = true;
            return true;
         } else {
            // Only the keys the batch carried in removed are dropped, from both sets; a key marked
            // after the batch was built stays marked. Example: batch entries [a, b] with removed
            // {c} give committed {a, b} and drop c everywhere.
            this.committed = CollectionsKt.toSet((List)write.entries);
            Iterator iterator = ((Set)write.removed).iterator();

            while (iterator.hasNext()) {
               RevocationKey key = (RevocationKey)iterator.next();
               ((LinkedHashSet)this.entries).remove(key);
               ((LinkedHashSet)this.removed).remove(key);
            }

            this.failed = false;
            this.pendingRetry = false;
            return true;
         }
      }
   }

   public final void add(RevocationKey value) {
      LinkedHashSet entries = (LinkedHashSet)this.entries;
      Intrinsics.checkNotNullParameter(value, "value");
      // A key of another owner is rejected outright; a key already present or already marked
      // removed is ignored without validation.
      if (!value.ownerId.equals((String)this.owner)) {
         throw new IllegalArgumentException("Failed requirement.");
      } else if (!entries.contains(value) && !((LinkedHashSet)this.removed).contains(value)) {
         // The candidate copy is sized for one more key and validated first, so a rejected key
         // never reaches entries; failed is set before the exception is rethrown.
         LinkedHashSet candidate = new LinkedHashSet(MapsKt.mapCapacity(entries.size() + 1));
         candidate.addAll(entries);
         candidate.add(value);

         try {
            this.validate(candidate);
         } catch (Exception e) {
            this.failed = true;
            throw e;
         }

         entries.add(value);
      }
   }

   public final void shutdown() {
      // settled is set first, so a second call, or one reached again through checkAvailable, does
      // nothing; only the first call locks out the rate limiter and closes the session.
      if (!this.settled) {
         this.settled = true;
         this.failed = false;
         ((RateLimiter)this.removed).lockOut();

         // An exception from close is dropped, so shutdown still finishes with settled true.
         try {
            ((PlaylistRangingSession)this.owner).close();
         } catch (Exception e) {
         }
      }
   }

   /** Requires at most 1000 entries, all of this owner, and no group of more than 100 entries. */
   public final void validate(Collection candidate) {
      // The checks run in order and the first failure throws: 1001 entries fail on size before
      // ownership is looked at. An empty collection passes all three.
      if (candidate.size() > 1000) {
         throw new IllegalArgumentException("Failed requirement.");
      }

      Iterator iterator = candidate.iterator();

      while (iterator.hasNext()) {
         if (!((RevocationKey)iterator.next()).ownerId.equals((String)this.owner)) {
            throw new IllegalArgumentException("Failed requirement.");
         }
      }

      // eachCount tallies entries per key produced by KeyGrouping over the candidate; any tally
      // above 100 fails.
      Iterator counts = ((LinkedHashMap)kotlin.collections.GroupingKt.eachCount(new KeyGrouping(1, candidate))).values().iterator();

      while (counts.hasNext()) {
         if (((Number)counts.next()).intValue() > 100) {
            throw new IllegalArgumentException("Failed requirement.");
         }
      }
   }

   // The UWB ranging role (second constructor): owner is the ranging session, entries the
   // participant's readiness, removed its rate limiter and inFlight the release runner. The
   // handshake starts ranging once and keeps that job here.
   public kotlinx.coroutines.Deferred activeJob;

   public final boolean isOpen() {
      return checkAvailable();
   }

   /**
    * A reading is passed on only while the job is still available (else it shuts down) and its
    * ranging has started: failed is set once startRanging returned and cleared by shutdown.
    */
   public final boolean tryLoad() {
      return checkAvailable();
   }

   /** The participant closing: the job stops, and its release runs through inFlight. */
   public final void load() {
      shutdown();
   }

   public final boolean checkAvailable() {
      boolean settled = this.settled;
      boolean available = false;
      // Once settled, or while a retry is owed, this returns false at once without another
      // shutdown.
      if (!settled && !this.pendingRetry) {
         try {
            // Availability needs an open rate-limit window and a true answer from the runner; any
            // exception, including unboxing a null answer, counts as unavailable. Example: window
            // open but runner false shuts down and returns false, and every later call returns
            // false because settled is now true.
            if (((RateLimiter)this.removed).isWindowOpen() && (Boolean)((TaskRunner)this.entries).invoke()) {
               available = true;
            }
         } catch (Exception e) {
         }

         if (!available) {
            this.shutdown();
         }
      }

      return available;
   }

   // The names the revocation journal uses: its account, the entries it keeps (pending
   // revocations) and the keys marked for removal (acknowledged), whether a load has settled, what
   // storage holds, and the write that is still owed.
   public final String getAccount() {
      return (String)this.owner;
   }

   public final String getKind() {
      return (String)this.owner;
   }

   /**
    * These getters hand out the live sets, not copies; a key added to removed through
    * getAcknowledged or getQueued drops out of currentEntries and makes isDirty true.
    */
   public final LinkedHashSet<RevocationKey> getPending() {
      return (LinkedHashSet<RevocationKey>)this.entries;
   }

   public final LinkedHashSet<RevocationKey> getAcknowledged() {
      return (LinkedHashSet<RevocationKey>)this.removed;
   }

   public final boolean getLoaded() {
      return this.settled;
   }

   public final Set getOwned() {
      return (Set)this.committed;
   }

   public final void load(List snapshot) {
      this.restore(snapshot);
   }

   public final boolean hasWork() {
      return this.isDirty();
   }

   public final List snapshot() {
      // A list copy of the visible entries, in insertion order.
      return new ArrayList(this.currentEntries());
   }

   public final Set getQueued() {
      return (Set)this.removed;
   }

   public final boolean complete(PendingBatch write, boolean succeeded) {
      return this.completeWrite(write, succeeded);
   }

   public final boolean isDirty() {
      // Example: committed {a} with entries {a, b} is dirty, and a successful write of [a, b] with
      // nothing removed makes it clean again.
      return this.pendingRetry || !((LinkedHashSet)this.removed).isEmpty() || !this.currentEntries().equals((Set)this.committed);
   }

   /**
    * Assigns every field as given, with none of the owner or size checks the other constructors
    * make.
    */
   public ChecksumSet(String owner, String entries, String removed, Object committed, boolean settled, boolean failed, boolean pendingRetry, Integer inFlight) {
      this.owner = owner;
      this.entries = entries;
      this.removed = removed;
      this.committed = committed;
      this.settled = settled;
      this.failed = failed;
      this.pendingRetry = pendingRetry;
      this.inFlight = inFlight;
   }
}
