package scan;

/**
 * The scan controller whose client CallbackDispatchTask's default kind (which nothing constructs)
 * hands its two flags to.
 */
public final class ScanController {
    public final ScanClient client;

    public ScanController(ScanClient client) {
        this.client = client;
    }
}
