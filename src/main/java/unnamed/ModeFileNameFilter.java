/*
 * Accepts file names by a rule chosen by a mode byte fixed at construction. Modes 0 to 3 test
 * fixed name prefixes. Any other mode accepts heap-dump names, and on newer platform versions it
 * also requires a profile_trigger- marker.
 */
package unnamed;

import android.os.Build;

import java.io.File;
import java.io.FilenameFilter;

public final class ModeFileNameFilter implements FilenameFilter {
    public final byte mode;

    public ModeFileNameFilter(byte mode) {
        this.mode = mode;
    }

    @Override
    public final boolean accept(File file, String name) {
        switch (mode) {
            case 0: {
                return name.startsWith("aqs.");
            }

            case 1: {
                return name.startsWith(".ae");
            }

            case 2: {
                return name.startsWith("event");
            }

            case 3: {
                // Mode 3 is mode 2 without names that end in an underscore; event1 passes but
                // event1_ does not.
                return name.startsWith("event") && !name.endsWith("_");
            }

            default: {
                boolean hasProfileExt = false;
                // Only the heap-dump checks ignore case; the profile_trigger- check below does
                // not.
                if (name.toLowerCase().endsWith(".hprof") || name.toLowerCase().contains(".perfetto-java-heap-dump")) {
                    hasProfileExt = true;
                }
                int fullApi;
                int sdk = Build.VERSION.SDK_INT;
                // SDK_INT is scaled by 100000 so it can be compared with SDK_INT_FULL, which is
                // read by reflection from API 36. If the field is missing, the scaled value stays.
                fullApi = sdk * 100_000;
                try { if (sdk >= 36) fullApi = Build.VERSION.class.getField("SDK_INT_FULL").getInt(null); } catch (ReflectiveOperationException e) { }
                // At or above this threshold, a heap-dump name must also contain profile_trigger-;
                // below it, every heap-dump name is accepted.
                if (fullApi >= 37_00002) {
                    if (hasProfileExt && name.contains("profile_trigger-")) return true;
                } else {
                    return hasProfileExt;
                }

                return false;
            }
        }
    }
}
