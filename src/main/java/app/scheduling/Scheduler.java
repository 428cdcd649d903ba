/*
 * The BLE advertising scheduler that app.discovery.ActionTask kind 1 hands an advertising operation
 * to. Nothing constructs that kind or implements this yet, so it holds only the call that kind makes.
 */
package app.scheduling;

import android.os.Handler;

import app.ble.channel.AdvertisingOperation;
import app.discovery.NoNetTaskRunner;

public interface Scheduler {
    void schedule(NoNetTaskRunner runner, String key, Handler handler, AdvertisingOperation operation);

    /**
     * The form kind 1 calls, with the scheduler passed beside the runner; it runs that scheduler's
     * own schedule.
     */
    static void schedule(NoNetTaskRunner runner, Scheduler scheduler, String key, Handler handler, AdvertisingOperation operation) {
        scheduler.schedule(runner, key, handler, operation);
    }
}
