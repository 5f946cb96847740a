/* Serialised form of an enum list: only its values travel; reading it back makes the list again. */
package unnamed;

import java.io.Serializable;

public final class EnumListProxy implements Serializable {
    private static final long serialVersionUID = 0L;
    public final Object[] values;

    public EnumListProxy(Object[] values) {
        this.values = values;
    }

    private Object readResolve() {
        return new EnumList((Enum[]) values);
    }
}
