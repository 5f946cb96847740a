/*
 * Value object holding a thread's name, an importance number and a list of frames, with equality,
 * hashing and text all built from those three fields.
 */
package unnamed;

import java.util.List;

public final class ThreadSnapshot extends ReportThread {
    public final String name;
    public final int importance;
    public final List frames;

    public ThreadSnapshot(List frames, int importance, String name) {
        this.name = name;
        this.importance = importance;
        this.frames = frames;
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (object instanceof ThreadSnapshot) {
            ThreadSnapshot snapshot = (ThreadSnapshot) object;
            return this.name.equals(snapshot.name) &&
                    this.importance == snapshot.importance &&
                    this.frames.equals(snapshot.frames);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Mixes the fields in the order name, importance, frames with multiplier 1000003, the same
        // fields equals compares; a null name or frames list throws here and in equals.
        return ((((this.name.hashCode() ^ 1000003) * 1000003) ^ this.importance) * 1000003) ^ this.frames.hashCode();
    }

    @Override
    public final String toString() {
        return "Thread{name=" + this.name + ", importance=" + this.importance + ", frames=" + this.frames + "}";
    }
}
