/*
 * An Action whose kind picks one of five results for the activity: reporting fully drawn, the
 * default view-model factory, a NavigationInput added to its navigation dispatcher, a
 * SavedStateViewModelFactory, or a DeferredCallback. Each invoke call builds a new value.
 */
package compat;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.SavedStateViewModelFactory;

import function.Action;
import navigation.NavigationInput;
import observer.CallbackObserver;
import task.PostedTask;

public final class FragmentLazyValue implements Action {
    public final int kind;
    public final FragmentActivity fragment;

    public FragmentLazyValue(FragmentActivity fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override // function.Action
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                this.fragment.reportFullyDrawn();
                return kotlin.Unit.INSTANCE;
            case 1:
                return FragmentHelper.defaultViewModelFactory(this.fragment);
            case 2:
                NavigationInput input = new NavigationInput();
                this.fragment.getNavigationEventDispatcher().addInput(input);
                return input;
            case 3:
                FragmentActivity activity = this.fragment;
                // The intent's extras become the factory's default arguments; with no intent, null
                // is passed.
                return new SavedStateViewModelFactory(activity.getApplication(), activity, activity.getIntent() != null ? activity.getIntent().getExtras() : null);
            default:
                DeferredCallback callback = new DeferredCallback(new MenuInvalidateTask(this.fragment, 1));
                FragmentActivity fragment = this.fragment;
                // On API 33 and later, a CallbackObserver is added to the activity lifecycle when
                // on the main thread, and a PostedTask is posted to the main looper from other
                // threads. Below 33 the callback is returned unregistered.
                if (Build.VERSION.SDK_INT >= 33) {
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        new Handler(Looper.getMainLooper()).post(new PostedTask(7, fragment, callback));
                    } else {
                        fragment.getLifecycle().addObserver(new CallbackObserver(1, callback, fragment));
                    }
                }
                return callback;
        }
    }
}
