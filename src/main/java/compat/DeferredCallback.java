package compat;

/**
 * Holds the fallback run when no callback handles a back press (BackPressedCallbackFactory builds
 * it with DispatchTask kind 21).
 */
public class DeferredCallback {
    public final Runnable fallback;

    public DeferredCallback(Runnable fallback) {
        this.fallback = fallback;
    }
}
