package app.nearby.parcel;

import androidx.work.impl.model.WorkGenerationalId;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.model.WorkSpecKt;

import app.work.model.WorkRequest;

/**
 * Static helpers under one shared name; only what its callers use is here (app.tasks.TaskRunnable
 * kind 15: a work spec's generational id).
 */
public final class CollectionUtil {
    private CollectionUtil() {
    }

    /** The spec's generational id (its id and generation). */
    public static WorkRequest generationalId(WorkSpec spec) {
        WorkGenerationalId id = WorkSpecKt.generationalId(spec);
        return new WorkRequest(id.getWorkSpecId(), id.getGeneration());
    }
}
