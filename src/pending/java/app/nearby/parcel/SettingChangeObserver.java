/*
 * Turns any content change notification into a raised flag: onChange sets the AtomicBoolean held
 * in changed to true. This requires that holder's value to be an AtomicBoolean, since the cast
 * fails otherwise.
 */
package app.nearby.parcel;

import android.database.ContentObserver;

import app.state.AtomicHolder;

import java.util.concurrent.atomic.AtomicBoolean;

public final class SettingChangeObserver extends ContentObserver {
    public final AtomicHolder changed;

    public SettingChangeObserver(AtomicHolder changed) {
        super(null);
        this.changed = changed;
    }

    @Override
    public final void onChange(boolean selfChange) {
        ((AtomicBoolean) this.changed.value).set(true);
    }
}
