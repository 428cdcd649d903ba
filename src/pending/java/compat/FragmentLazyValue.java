package compat;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.L_2;
import androidx.lifecycle.P_2;

import function.Action;
import navigation.NavigationInput;
import observer.CallbackObserver;
import task.PostedTask;

public final class FragmentLazyValue implements Action {
    public final int kind;
    public final L_2 fragment;

    public FragmentLazyValue(L_2 fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override // function.Action
    public final Object invoke() {
        // Any kind other than 0 to 3 builds the menu-invalidating callback.
        switch (this.kind) {
            case 0:
                this.fragment.reportFullyDrawn();
                return X4.k_2.a;
            case 1:
                return FragmentHelper.defaultViewModelFactory(this.fragment);
            case 2:
                NavigationInput input = new NavigationInput();
                this.fragment.getNavigationEventDispatcher().addInput(input);
                return input;
            case 3:
                L_2 activity = this.fragment;
                // Extras are null when there is no intent.
                return new P_2(activity.getApplication(), activity, activity.getIntent() != null ? activity.getIntent().getExtras() : null);
            default:
                DeferredCallback callback = new DeferredCallback(new MenuInvalidateTask(this.fragment, 1));
                L_2 fragment = this.fragment;
                // Registration happens only from API 33; below that the callback comes back
                // unregistered. Off the main thread the registration is posted there, so it may
                // not have happened when the callback is returned.
                if (Build.VERSION.SDK_INT >= 33) {
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        new Handler(Looper.getMainLooper()).post(new PostedTask(7, fragment, callback));
                    } else {
                        fragment.getLifecycle().a(new CallbackObserver(1, callback, fragment));
                    }
                }
                return callback;
        }
    }
}
