// Formats a map entry for a text form: "key : value", an array value by its elements.
package unnamed;

import java.util.Arrays;
import java.util.Map;

import kotlin.jvm.functions.Function1;

public final class EntryFormatter implements Function1<Object, CharSequence> {
    public final byte kind;

    public EntryFormatter(byte kind) {
        this.kind = kind;
    }

    @Override
    public CharSequence invoke(Object item) {
        Map.Entry entry = (Map.Entry) item;
        Object value = entry.getValue();
        return entry.getKey() + " : " + (value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
    }
}
