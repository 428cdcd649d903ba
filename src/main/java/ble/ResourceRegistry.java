package ble;

import java.util.LinkedHashMap;

/**
 * Holds registry owners, each with its entries by key and the source it serves; all of them are
 * read and changed under lock. An owner whose device session is done is released.
 */
public final class ResourceRegistry {
    public static final Object lock = new Object();

    public final LinkedHashMap<Object, Owner> owners = new LinkedHashMap<>();

    /** The source an owner serves: third is its device (BleGattDevice). */
    public static final class Source {
        public final Object third;

        public Source(Object third) {
            this.third = third;
        }
    }

    /** One owner: its entries (RegistryEntry) by key and its source. */
    public static final class Owner {
        public final Object key;
        public final LinkedHashMap entries = new LinkedHashMap();
        private final Source uri;

        public Owner(Object key, Source uri) {
            this.key = key;
            this.uri = uri;
        }

        public final Source getUri() {
            return uri;
        }
    }

    public final void release(Owner owner) {
        synchronized (lock) {
            if (owners.get(owner.key) == owner) {
                owners.remove(owner.key);
            }
        }
    }
}
