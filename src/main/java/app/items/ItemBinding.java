package app.items;

/** A binding of an item list to its owner, whose state is an ItemState (TaskRunnable kind 26). */
public final class ItemBinding {
    public Owner owner;

    /** The owner of the binding; state holds its ItemState. */
    public static final class Owner {
        public Object state;
    }
}
