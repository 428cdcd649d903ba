package ble;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of a ResourceRegistry owner: the callbacks waiting for its value and the deliveries
 * still running (pending). It may be dropped once removable and no longer used.
 */
public final class RegistryEntry {
    public final ResourceRegistry.Owner owner;
    public final Object key;
    public final List callbacks = new ArrayList();
    public int pending;
    public boolean removable;
    public boolean closed;

    public RegistryEntry(ResourceRegistry.Owner owner, Object key) {
        this.owner = owner;
        this.key = key;
    }
}
