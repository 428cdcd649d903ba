/*
 * Refreshes an activity's options menu when run, choosing by kind between a direct invalidateMenu
 * call and FragmentHelper.invalidateMenuCompat.
 */
package compat;

import androidx.fragment.app.FragmentActivity;

public final class MenuInvalidateTask implements Runnable {
    /**
     * Set once at construction; FragmentLazyValue builds this task with kind 1, so its menu
     * refresh goes through the compat helper.
     */
    public final int kind;
    public final FragmentActivity fragment;

    public MenuInvalidateTask(FragmentActivity fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Kind 0 invalidates the menu directly; any other kind goes through
        // FragmentHelper.invalidateMenuCompat.
        switch (this.kind) {
            case 0:
                this.fragment.invalidateMenu();
                return;
            default:
                FragmentHelper.invalidateMenuCompat(this.fragment);
                return;
        }
    }
}
