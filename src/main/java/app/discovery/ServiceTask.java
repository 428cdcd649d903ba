/*
 * Runnable whose constructor-chosen kind selects one main-thread job. Kind 0 is the delayed sleep
 * check that EngineManager.stopIfIdle posts five seconds out. Kind 1 sends pending on
 * NotificationController's channel after setUiVisible(true). Kinds 2, 3 and any other value each
 * make a single static call.
 */
package app.discovery;

import com.valsaza.webrtc.record.RecordingFrameOwner;

import io.flutter.plugin.common.MethodChannel;

import org.webrtc.EglBase10Impl;
import org.webrtc.EglBase14Impl;

public final class ServiceTask implements Runnable {
    public final int kind;

    public ServiceTask(int kind) {
        this.kind = kind;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                // Only sleeps the runtime when nothing holds it.
                OwnerLock ownerLock = EngineManager.engineState;
                // Any one of these counts as a hold and skips the request entirely: acquired,
                // released, a nonzero count, queued waiters or an owner.
                if (ownerLock.acquired || ownerLock.released || ownerLock.count != 0 || ownerLock.waiters != null || ownerLock.owner != null) {
                    break;
                } else if (!EngineManager.sleepPending && EngineManager.engine != null) {
                    EngineManager.sleepPending = true;
                    EngineManager.uiShown = false;
                    // A new stateFlag instance is installed, so setUiVisible and wakeRuntime work
                    // on a fresh one after the sleep request.
                    EngineManager.stateFlag = kotlinx.coroutines.CompletableDeferredKt.CompletableDeferred((kotlinx.coroutines.Job) null);
                    MethodChannel methodChannel = EngineManager.channel;
                    // The channel is null once onEngineWillDestroy has run. In that case the flags
                    // still change but nothing is sent.
                    if (methodChannel != null) {
                        methodChannel.invokeMethod("sleepRuntime", null);
                    }
                }
                break;
            case 1:
                MethodChannel methodChannel2 = NotificationController.methodChannel;
                if (methodChannel2 != null) {
                    methodChannel2.invokeMethod("pending", null);
                }
                break;
            case 2:
                RecordingFrameOwner.a();
                break;
            case 3:
                EglBase10Impl.EglConnection.a();
                break;
            default:
                EglBase14Impl.EglConnection.b();
                break;
        }
    }
}
