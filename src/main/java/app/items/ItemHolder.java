package app.items;

/** The view holder of one item (TaskRunnable kind 26 caches it by the item's key). */
public interface ItemHolder {
}
