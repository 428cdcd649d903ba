/*
 * An Action whose kind selects what invoke builds for the owner: kind 0 creates a NavigationInput
 * and registers it with the owner's back dispatcher, and any other kind returns a DeferredCallback
 * wrapping a DispatchTask for the owner.
 */
package compat;

import app.playback.dispatch.DispatchTask;
import function.Action;
import navigation.NavigationInput;

public final class BackPressedCallbackFactory implements Action {
    public final int kind;
    public final BackDispatcherOwner owner;

    public BackPressedCallbackFactory(BackDispatcherOwner owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override // function.Action
    public final Object invoke() {
        // Each call creates a new value; nothing is cached here.
        switch (this.kind) {
            case 0:
                NavigationInput input = new NavigationInput();
                this.owner.getOnBackPressedDispatcher().getEventHost().dispatcher.addInput(input);
                return input;
            default:
                return new DeferredCallback(new DispatchTask(21, this.owner));
        }
    }
}
