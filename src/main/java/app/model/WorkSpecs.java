package app.model;

import androidx.work.impl.model.WorkGenerationalId;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.model.WorkSpecKt;

/** Work spec helpers under the other version's names. */
public final class WorkSpecs {
    private WorkSpecs() {
    }

    /** The spec's generational id (its id and generation). */
    public static WorkSpecId generationalIdOf(WorkSpec spec) {
        WorkGenerationalId id = WorkSpecKt.generationalId(spec);
        return new WorkSpecId(id.getWorkSpecId(), id.getGeneration());
    }
}
