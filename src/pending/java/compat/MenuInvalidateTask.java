package compat;

import androidx.fragment.app.L_2;

public final class MenuInvalidateTask implements Runnable {
    public final int kind;
    public final L_2 fragment;

    public MenuInvalidateTask(L_2 fragment, int kind) {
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
