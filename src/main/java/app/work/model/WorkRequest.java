package app.work.model;

/**
 * A work spec's generational id (id and generation), under the other version's name of
 * WorkManager's WorkGenerationalId.
 */
public final class WorkRequest {
    public final String id;
    public final int generation;

    public WorkRequest(String id, int generation) {
        this.id = id;
        this.generation = generation;
    }

    @Override
    public String toString() {
        return "WorkGenerationalId(workSpecId=" + id + ", generation=" + generation + ")";
    }
}
