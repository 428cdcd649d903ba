package runtime;

/** The callbacks (kotlin Function1) waiting on one BLE operation, as an Iterable in value. */
public final class Outcome {
    public Object value;

    public Outcome(Object value) {
        this.value = value;
    }
}
