package app.work.processing;

import androidx.work.impl.model.WorkSpec;

/**
 * One work run of the other version's processor (WorkManager's worker wrapper): the spec it runs,
 * which app.tasks.TaskRunnable kind 15 reads.
 */
public class WorkRunner {
    public WorkSpec spec;
}
