/* Digests of every storage and stream of a compound file by path, to prove that a save changed nothing else. */
package unnamed;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.telrario.officereader.services.officeedit.LegacyWordEditorCodec;

public final class DigestIndex {
    public final byte kind;
    public final Map<String, String> entries = new TreeMap<>();

    public DigestIndex(byte kind) {
        this.kind = kind;
    }

    public void verifyUnchangedExcept(DigestIndex after, Set<String> changed) throws IOException {
        Set<String> paths = new HashSet<>(entries.keySet());
        paths.addAll(after.entries.keySet());
        for (String path : paths) {
            if (!changed.contains(path) && !java.util.Objects.equals(entries.get(path), after.entries.get(path))) {
                throw LegacyWordEditorCodec.unsafeEditError();
            }
        }
    }
}
