package scan;

/**
 * The client of a ScanController: it takes the two flags that CallbackDispatchTask's default kind
 * posts to it.
 */
public interface ScanClient {
    void onFlags(boolean flagA, boolean flagB);
}
