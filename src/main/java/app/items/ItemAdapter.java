package app.items;

/** An item list adapter with a holder cache and a dirty flag (TaskRunnable kind 26). */
public abstract class ItemAdapter {
    public ItemCache cache;
    public boolean dirty;

    /** Redraws the list from the cache. */
    public abstract void refresh();
}
