/*
 * Accepts or rejects a file name by a rule picked at construction by kind; the directory argument
 * is never read. Kinds 2 and 3 match names starting with "event", and any kind outside 0 to 3
 * matches heap dump files.
 */
package unnamed;

import android.os.Build;

import java.io.File;
import java.io.FilenameFilter;

public final class DumpFileFilter implements FilenameFilter {
    public final byte kind;

    public DumpFileFilter(byte kind) {
        this.kind = kind;
    }

    @Override
    public final boolean accept(File file, String name) {
        switch (kind) {
            case 0:
                if (name.startsWith("")) {
                    return true;
                }
                return false;
            case 1:
                if (name.startsWith("")) {
                    return true;
                }
                return false;
            case 2:
                return name.startsWith("event");
            case 3:
                // Same prefix as kind 2, but a trailing underscore rejects the name: "event1"
                // passes, "event1_" does not.
                if (name.startsWith("event") && !name.endsWith("_")) {
                    return true;
                }
                return false;
            default:
                boolean isHeapDump;
                // The dump check ignores case, so "Dump.HPROF" counts, as does any name containing
                // the perfetto marker anywhere.
                String lowerCaseFile = name.toLowerCase();
                if (!lowerCaseFile.endsWith(".hprof")) {
                    String lowerCaseLog = name.toLowerCase();
                    isHeapDump = lowerCaseLog.contains(".perfetto-java-heap-dump");
                } else {
                    isHeapDump = true;
                }
                // Full SDK version: major * 100000 + minor
                int sdk = Build.VERSION.SDK_INT;
                // Before API 36 the value is SDK_INT * 100000, so API 35 gives 3500000; a failed
                // reflective read keeps that value.
                int fullVersion = sdk * 100000;
                // SDK_INT_FULL is an API 36 field
                try { if (sdk >= 36) fullVersion = Build.VERSION.class.getField("SDK_INT_FULL").getInt(null); } catch (ReflectiveOperationException e) { }
                // From this threshold on, a dump must also contain "profile_trigger-", matched
                // with case kept; below it the dump check alone decides.
                if (fullVersion >= 3700002) {
                    return isHeapDump && name.contains("profile_trigger-");
                }
                return isHeapDump;
        }
    }
}
