// Start/stop token of one run of a work request, for the WorkKey it was made for.
package unnamed;

public final class WorkToken {
    public final WorkKey id;

    public WorkToken(WorkKey id) {
        this.id = id;
    }
}
