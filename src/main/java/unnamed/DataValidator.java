// Checks that a DataBundle fits in the size WorkManager allows once serialized (throws IllegalStateException otherwise).
package unnamed;

import androidx.work.Data;

public final class DataValidator {
    private DataValidator() {
    }

    public static void validate(DataBundle data) {
        Data.toByteArrayInternal(new Data(data.map));
    }
}
