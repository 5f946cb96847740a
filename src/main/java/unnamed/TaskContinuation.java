package unnamed;

/** Marks a step that continues after a Result2 task completes; each implementation names its own step method. */
public interface TaskContinuation {
}
