/* Identifies one run of a piece of work: its id and generation. */
package unnamed;

import java.util.Objects;

public final class Key {
    public final String id;
    public final int generation;

    public Key(String id, int generation) {
        this.id = id;
        this.generation = generation;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Key)) return false;
        Key other = (Key) o;
        // Keys match only when generation and id both agree; Objects.equals lets two null ids
        // match.
        return generation == other.generation && Objects.equals(id, other.id);
    }

    @Override
    public int hashCode() {
        // Agrees with equals; a null id hashes as 0, so Key(null, 3) hashes to 3.
        return Objects.hashCode(id) * 31 + generation;
    }

    @Override
    public String toString() {
        return "Key(id=" + id + ", generation=" + generation + ")";
    }
}
