/*
 * Guards service binding and unbinding for a ServiceConnection. bindService first refuses a target
 * whose installed package is marked stopped. It then binds through the executor overload when one
 * is given on API 29 or later, and otherwise through the flags-and-connection form. unbindQuietly
 * swallows the errors that unbinding can raise.
 */
package app.connection;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.common.wrappers.Wrappers;

import java.util.NoSuchElementException;
import java.util.concurrent.Executor;

public final class ConnectionTracker {
    public static final Object LOCK = new Object();
    public static volatile ConnectionTracker instance;

    /**
     * Unbinding a connection that was never bound, or is already unbound, throws; all three
     * exception kinds are dropped so callers can call this unconditionally.
     */
    public final void unbindQuietly(Context context, ServiceConnection connection) {
        try {
            context.unbindService(connection);
            return;
        }
        catch (IllegalArgumentException illegalArgumentException) {
            return;
        }
        catch (IllegalStateException illegalStateException) {
            return;
        }
        catch (NoSuchElementException noSuchElementException) {
            return;
        }
    }

    /**
     * Returns false without binding when the target package is stopped. An intent without an
     * explicit component skips that check entirely.
     */
    public final boolean bindService(Context context, String caller, Intent intent, ServiceConnection connection, Executor executor) {
        ComponentName componentName = intent.getComponent();
        if (componentName != null) {
            String packageName = componentName.getPackageName();
            "com.google.android.gms".equals(packageName);
            try {
                // 0x200000 is the flag of an application in the stopped state
                if ((Wrappers.packageManager(context).getApplicationInfo(packageName, 0).flags & 0x200000) != 0) {
                    Log.w("ConnectionTracker", "Attempted to bind to a service in a STOPPED package.");
                    return false;
                }
            }
            catch (PackageManager.NameNotFoundException nameNotFoundException) {
                // an unknown package is bound as usual
            }
        }
        if (executor == null) {
            executor = null;
        }
        // The executor overload of Context.bindService exists only from API 29, so older devices
        // fall back to the classic call with the same flags.
        if (Build.VERSION.SDK_INT >= 29 && executor != null) {
            return context.bindService(intent, 4225, executor, connection);
        }
        boolean bound = context.bindService(intent, connection, 4225);
        return bound;
    }
}
