package unnamed;

public interface ResultCallback2 {
    void onResult(WorkSpec workSpec, boolean needsReschedule);
}
