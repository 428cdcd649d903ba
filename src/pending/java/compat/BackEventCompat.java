/*
 * Holds a back gesture's touch position, progress, swipe edge and frame time, copied from a
 * GestureEvent, and turns them into a platform BackEvent.
 */
package compat;

import android.os.Build;
import android.window.BackEvent;

import navigation.GestureEvent;
import platform.ProxyBase;

public final class BackEventCompat {
    public final float touchX;
    public final float touchY;
    public final float progress;
    public final int swipeEdge;
    public final long frameTimeMillis;

    public BackEventCompat(GestureEvent navigationEvent) {
        this.touchX = navigationEvent.touchX;
        this.touchY = navigationEvent.touchY;
        this.progress = navigationEvent.progress;
        this.swipeEdge = navigationEvent.swipeEdge;
        this.frameTimeMillis = navigationEvent.frameTimeMillis;
    }

    @Override
    public final String toString() {
        return "BackEventCompat(touchX=" + this.touchX + ", touchY=" + this.touchY + ", progress=" + this.progress + ", swipeEdge=" + this.swipeEdge + ", frameTimeMillis=" + this.frameTimeMillis + ')';
    }

    public final BackEvent toBackEvent() {
        // API 36 and later pass frameTimeMillis as well; earlier levels use the four-argument
        // form, which omits it and takes swipeEdge first.
        if (Build.VERSION.SDK_INT >= 36) {
            BackEventFactory.prepare();
            return ProxyBase.createBackEvent(this.touchX, this.touchY, this.progress, this.swipeEdge, this.frameTimeMillis);
        }
        BackEventFactory.prepare();
        return BackEventFactory.createBackEvent(this.swipeEdge, this.touchX, this.touchY, this.progress);
    }
}
