/* One named metadata value of a session. */
package unnamed;

import java.io.Serializable;

public final class MetadataEntry implements Serializable {
    public final String name;
    public final String value;

    public MetadataEntry(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
