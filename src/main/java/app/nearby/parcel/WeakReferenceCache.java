/*
 * Looks up values that the map stores as WeakReferences, so a cached object can be
 * garbage-collected while its entry still exists.
 */
package app.nearby.parcel;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

 public final class WeakReferenceCache {


    public final WeakHashMap referents = new WeakHashMap();

    public final Object get(Object obj) {
        Reference weakReference = (WeakReference)this.referents.get(obj);
        // Returns null both when the key has no entry and when the referent has already been
        // collected.
        return weakReference == null ? null : weakReference.get();
    }
}
