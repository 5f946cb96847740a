// Clears what a password attempt leaves on its worker thread: POI's current legacy-format password.
package unnamed;

import org.apache.poi.hssf.record.crypto.Biff8EncryptionKey;

public final class Wiper {
    public final byte kind;

    public Wiper(byte kind) {
        this.kind = kind;
    }

    public void wipe() {
        Biff8EncryptionKey.setCurrentUserPassword(null);
    }
}
