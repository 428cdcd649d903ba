/*
 * Wraps a remote binder under the fixed IResultListener descriptor, adding nothing else.
 */
package app.nearby.parcel;

import android.os.IBinder;

public final class ResultListenerProxy2 extends BinderProxy2 implements ResultListenerInterface {
    public ResultListenerProxy2(IBinder binder) {
        super(binder,"com.google.android.gms.nearby.uwb.internal.IResultListener");
    }
}
