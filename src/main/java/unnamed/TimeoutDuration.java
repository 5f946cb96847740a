/* A timeout, held as a duration value made by kotlin.time (DurationKt.toDuration). */
package unnamed;

public final class TimeoutDuration {
    public final long duration;

    public TimeoutDuration(long duration) {
        this.duration = duration;
    }
}
