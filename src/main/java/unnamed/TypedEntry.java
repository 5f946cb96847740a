package unnamed;

import java.io.Serializable;

public final class TypedEntry {

    public final int type;
    public final String key;
    public final Serializable value;

    public TypedEntry(int TYPE_, Serializable value, String key) {
        this.key = key;
        this.value = value;
        this.type = TYPE_;
    }

}
