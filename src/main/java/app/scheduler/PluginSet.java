package app.scheduler;

import androidx.work.impl.model.WorkSpec;

/**
 * One work run of the other version's processor (WorkManager's worker wrapper): the spec it runs,
 * which app.dispatch2.DispatchRunnable kind 18 reads.
 */
public class PluginSet {
    public WorkSpec spec;
}
