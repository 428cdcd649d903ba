package app.items;

/** The state of an item list: its adapter and the id of the request it shows (TaskRunnable kind 26). */
public final class ItemState {
    public ItemAdapter adapter;
    public String currentId;
}
