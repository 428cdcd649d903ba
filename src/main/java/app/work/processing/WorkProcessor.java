package app.work.processing;

import androidx.work.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The other version's view of the work processor (WorkManager's Processor, whose lock, runner map
 * and listeners are private): what app.tasks.TaskRunnable kind 15, its completion listener, reads.
 * The runner map itself belongs to the processor.
 */
public abstract class WorkProcessor {
    public static final String TAG = Logger.tagWithPrefix("Processor");
    public final Object lock = new Object();
    /** Told, under lock, of each finished work's generational id and whether it needs a reschedule. */
    public final List<WorkCallback> listeners = new ArrayList<>();

    /** The runner registered for a work spec id, or null. */
    public abstract WorkRunner lookup(String workSpecId);

    /** Drops the runner registered for a work spec id. */
    public abstract void remove(String workSpecId);
}
