/*
 * Immutable value describing an exception by type, reason, stack frames, optional cause and an
 * overflow count, with field-by-field equality, hashing and a readable string.
 */
package unnamed;

import java.util.List;

public final class ExceptionRecord extends ExceptionBase {
    public final String type;
    public final String reason;
    /**
     * Raw list compared and hashed through the list's own equals and hashCode.
     */
    public final List frames;
    /**
     * Nullable cause; equality treats two null causes as equal, and hashing gives null a hash of
     * 0.
     */
    public final ExceptionBase causedBy;
    public final int overflowCount;

    public ExceptionRecord(
            String type, String reason,
            List frames, ExceptionBase causedBy, int overflowCount) {
        this.type = type;
        this.reason = reason;
        this.frames = frames;
        this.causedBy = causedBy;
        this.overflowCount = overflowCount;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof ExceptionRecord) {
            ExceptionRecord that = (ExceptionRecord) (ExceptionBase) o;
            // type and frames are dereferenced without null checks, so both must be non-null here;
            // reason and causedBy are compared null-safely.
            return this.type.equals(that.type)
                    && (this.reason == null ? that.reason == null : this.reason.equals(that.reason))
                    && this.frames.equals(that.frames)
                    && (this.causedBy == null ? that.causedBy == null : this.causedBy.equals(that.causedBy))
                    && this.overflowCount == that.overflowCount;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Each field's hash is XORed in and the total multiplied by 1000003 before the next field;
        // overflowCount is XORed last with no multiply.
        int result = 1000003;
        result ^= this.type.hashCode();
        result *= 1000003;
        result ^= this.reason == null ? 0 : this.reason.hashCode();
        result *= 1000003;
        result ^= this.frames.hashCode();
        result *= 1000003;
        result ^= this.causedBy == null ? 0 : this.causedBy.hashCode();
        result *= 1000003;
        result ^= this.overflowCount;
        return result;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("Exception{type=").append(type).append(", reason=").append(reason)
                .append(", frames=").append(frames).append(", causedBy=").append(causedBy).append(", overflowCount=");
        return CodeUtils.appendIntAndString(overflowCount, builder, "}");
    }
}
