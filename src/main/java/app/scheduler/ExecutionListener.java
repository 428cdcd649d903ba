package app.scheduler;

import app.model.WorkSpecId;

/**
 * Told when a work run has finished (app.dispatch2.DispatchRunnable kind 18): the work's generational
 * id and whether it needs a reschedule.
 */
public interface ExecutionListener {
    void onExecuted(WorkSpecId id, boolean needsReschedule);
}
