/*
 * Answers one of two yes/no questions for LocalMediaPlugin, chosen by kind: whether discovery is
 * eligible (kind 0), or, for any other kind, whether the activity is resumed.
 */
package app.discovery;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class EligibilityCheck implements Function0 {

    public final int kind;
    public final LocalMediaPlugin owner;

    public EligibilityCheck(LocalMediaPlugin localMediaPlugin, int kind) {
        this.kind = kind;
        this.owner = localMediaPlugin;
    }

    /** The recording completion's name for invoke. */
    public final Object b() {
        return invoke();
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                boolean eligible = false;
                // True only when the plugin is in normal mode, the eligible flag in the
                // nonet_discovery preferences is set, and neither power save nor airplane mode is
                // on. Any failed check gives false.
                if (this.owner.normalMode) {
                    Context context = this.owner.appContext;
                    if (context == null) {
                        // A missing appContext throws instead of returning false.
                        Intrinsics.throwUninitializedPropertyAccessException("context");
                        throw null;
                    }
                    SharedPreferences sharedPreferences = context.getSharedPreferences("nonet_discovery", 0);
                    if (sharedPreferences.getBoolean("eligible", false)) {
                        if (!DeviceState.isPowerSaveEnabled(context)) {
                            if (!DeviceState.isAirplaneModeOn(context)) {
                                eligible = true;
                            }
                        }
                    }
                }
                return eligible;
            default:
                return this.owner.isActivityResumed();
        }
    }
}
