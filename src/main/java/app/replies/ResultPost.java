/*
 * Answers a storage request on the main thread, where RadioPlugin.allocateStorage posts it. Kinds 6
 * and 7 report that the requested bytes are available (6 after the system allocated them, 7 after
 * the free-space check of releases before API 26); kind 8 reports that the request failed.
 */
package app.replies;

import io.flutter.plugin.common.MethodChannel;

public final class ResultPost implements Runnable {
    public final MethodChannel.Result result;
    public final int kind;

    public ResultPost(MethodChannel.Result result, int kind) {
        this.result = result;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 6:
            case 7:
                this.result.success(Boolean.TRUE);
                return;
            default:
                this.result.error("UNAVAILABLE", "Storage unavailable", null);
                return;
        }
    }
}
