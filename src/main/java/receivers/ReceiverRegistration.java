package receivers;

/**
 * A receiver together with the context it was registered on; DispatchTask (app.playback.dispatch)
 * kind 17 unregisters it. Nothing in the tree constructs that kind: this is its payload type only.
 */
public final class ReceiverRegistration {
    public final Object context;
    public final Object receiver;

    public ReceiverRegistration(Object context, Object receiver) {
        this.context = context;
        this.receiver = receiver;
    }
}
