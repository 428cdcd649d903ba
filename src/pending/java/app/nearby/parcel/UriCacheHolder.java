/*
 * Publishes, as cache, the AtomicHolder kept in CollectionUtil.holder, creating one under the
 * CollectionUtil class lock when that field is still null.
 */
package app.nearby.parcel;

import android.net.Uri;

import app.state.AtomicHolder;

public abstract class UriCacheHolder {
    public static final AtomicHolder cache;

    static {
        // Reading the field makes sure UriConstants is initialized first.
        Uri uri = UriConstants.CONTENT_URI;
        Class<CollectionUtil> lock = CollectionUtil.class;
        AtomicHolder holder;
        synchronized (lock) {
            if (CollectionUtil.holder == null) {
                AtomicHolder created = new AtomicHolder(3);
                synchronized (lock) {
                    if (CollectionUtil.holder != null) {
                        throw new IllegalStateException("init() already called");
                    }
                    CollectionUtil.holder = created;
                }
            }
            // This read happens inside the lock, so if another thread set the holder in the
            // meantime, its instance is the one returned.
            holder = CollectionUtil.holder;
        }
        cache = holder;
    }
}
