package unnamed;

/** Marks a step that continues with a Result2 once it completes; each implementation names its own step method. */
public interface ResultContinuation {
}
