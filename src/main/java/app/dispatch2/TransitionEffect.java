package app.dispatch2;

import android.view.View;

import androidx.collection.ArrayMap;
import androidx.fragment.app.SpecialEffectsController;

/**
 * A transition effect between two fragment operations, as DispatchRunnable kind 21 reads it
 * (fragment's own transition effect class is private): whether it runs for a pop, and the shared
 * element views of the entering fragment by name.
 */
public abstract class TransitionEffect extends SpecialEffectsController.Effect {
    public abstract boolean isPop();

    public abstract ArrayMap<String, View> getLastInViews();
}
