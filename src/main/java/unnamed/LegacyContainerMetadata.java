// What a legacy spreadsheet's compound file holds: every storage and stream by path (clsid, or size and SHA-256),
// and the name of its workbook stream.
package unnamed;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public final class LegacyContainerMetadata {
    public final byte kind;
    public final Object entries = new LinkedHashMap<String, String>();
    public Object workbookName;

    public LegacyContainerMetadata(byte kind) {
        this.kind = kind;
    }

    /**
     * Checks a rewritten container against this one: the same workbook stream and the same storages and streams,
     * each unchanged, except the workbook stream itself.
     */
    @SuppressWarnings("unchecked")
    public void merge(LegacyContainerMetadata saved) throws IOException {
        Map<String, String> mine = (Map<String, String>) entries;
        Map<String, String> theirs = (Map<String, String>) saved.entries;
        String workbookPath = "/" + workbookName;
        if (workbookName == null || !workbookName.equals(saved.workbookName) || !mine.keySet().equals(theirs.keySet()))
            throw new IOException("Legacy spreadsheet is not safely editable");
        for (Map.Entry<String, String> entry : mine.entrySet()) {
            if (!entry.getKey().equals(workbookPath) && !entry.getValue().equals(theirs.get(entry.getKey())))
                throw new IOException("Legacy spreadsheet is not safely editable");
        }
    }
}
