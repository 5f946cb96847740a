// Identity of one run of a work request: its work id and generation (WorkStartStopTokens keys tokens by it).
package unnamed;

public final class WorkKey {
    public final String workId;
    public final int generation;

    public WorkKey(String workId, int generation) {
        this.workId = workId;
        this.generation = generation;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof WorkKey)) return false;
        WorkKey key = (WorkKey) other;
        return workId.equals(key.workId) && generation == key.generation;
    }

    @Override
    public int hashCode() {
        return workId.hashCode() * 31 + generation;
    }

    @Override
    public String toString() {
        return "WorkKey(workId=" + workId + ", generation=" + generation + ")";
    }
}
