/*
 * Receives a boolean result over binder and completes the held TaskCompletion with it.
 */
package app.nearby.parcel;

import android.os.Parcel;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class BooleanResultListenerStub extends BinderStub implements BinderService {
    public final TaskCompletionSource callback;

    public BooleanResultListenerStub(TaskCompletionSource taskCompletion) {
        super("com.google.android.gms.nearby.uwb.internal.IBooleanResultListener");
        this.callback = taskCompletion;
    }

    @Override
    public final boolean handleTransact(int i, Parcel parcel, Parcel parcel2, int i2) {
        // Only transaction code 1 is handled. Its int is read as true when nonzero, the parcel is
        // finished, and the task gets the result; other codes return false.
        if (i == 1) {
            int sentinel = FragmentWriter.SENTINEL;
            boolean readInt = parcel.readInt() != 0;
            FragmentWriter.finishRead(parcel);
            this.callback.setResult(readInt);
            return true;
        }
        return false;
    }
}
