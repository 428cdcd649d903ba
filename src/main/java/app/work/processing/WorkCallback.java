package app.work.processing;

import app.work.model.WorkRequest;

/**
 * Told when a work run has finished (app.tasks.TaskRunnable kind 15): the work's generational id and
 * whether it needs a reschedule.
 */
public interface WorkCallback {
    void onExecuted(WorkRequest id, boolean needsReschedule);
}
