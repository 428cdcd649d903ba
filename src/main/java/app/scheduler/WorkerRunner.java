package app.scheduler;

import androidx.work.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The other version's view of the work processor (WorkManager's Processor, whose lock, runner map and
 * listeners are private): what app.dispatch2.DispatchRunnable kind 18, its completion listener,
 * reads. The runner map itself belongs to the processor.
 */
public abstract class WorkerRunner {
    public static final String TAG = Logger.tagWithPrefix("Processor");

    public final Object lock = new Object();
    /** Told, under lock, of each finished work's generational id and whether it needs a reschedule. */
    public final List<ExecutionListener> listeners = new ArrayList<>();

    /** The runner registered for a work spec id, or null. */
    public abstract Object getRunner(String workSpecId);

    /** Drops the runner registered for a work spec id. */
    public abstract void removeRunner(String workSpecId);
}
