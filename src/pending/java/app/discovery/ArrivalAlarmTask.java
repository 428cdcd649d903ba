/*
 * Runs the deferred work of a broadcast whose result was held open: it calls
 * ArrivalScheduler.onDue with the alarm key and token, then finishes the PendingResult.
 */
package app.discovery;

import android.content.BroadcastReceiver;
import android.content.Context;

import fr.talremex.nonetchat.ArrivalAlarmReceiver;

public final class ArrivalAlarmTask implements kotlin.jvm.functions.Function0 {
    public final int $alarmKey;
    public final BroadcastReceiver.PendingResult $pending;
    public final String $token;
    public final Context $context;

    public ArrivalAlarmTask(Context context, String str, int alarmKey, BroadcastReceiver.PendingResult pendingResult) {
        this.$context = context;
        this.$token = str;
        this.$alarmKey = alarmKey;
        this.$pending = pendingResult;
    }

    @Override
    public final Object invoke() {
        Context context = this.$context;
        String str = this.$token;
        int alarmKey = this.$alarmKey;
        BroadcastReceiver.PendingResult pendingResult = this.$pending;
        int reservedCode = ArrivalAlarmReceiver.RESERVED_CODE;
        try {
            new ArrivalScheduler(context).onDue(alarmKey, str);
        } catch (Exception unused) {
        } finally {
            // finish runs whether onDue returns or throws, so the broadcast is always released.
            // Exceptions from onDue are dropped, while Errors propagate after finish.
            pendingResult.finish();
        }
        return kotlin.Unit.INSTANCE;
    }
}
