package app.items;

/** One item of a list: its holder, if any, and its key (TaskRunnable kind 26). */
public interface ItemEntry {
    ItemHolder holder();

    int key();
}
