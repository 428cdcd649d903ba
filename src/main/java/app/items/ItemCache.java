package app.items;

import java.util.HashMap;
import java.util.Map;

/** The holders an ItemAdapter keeps, by item key (TaskRunnable kind 26). */
public final class ItemCache {
    public final Store store = new Store();

    /** The cache's store of holders by key. */
    public static final class Store {
        public final Map<Integer, ItemHolder> entries = new HashMap<>();
    }
}
