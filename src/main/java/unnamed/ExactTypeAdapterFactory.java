/*
 * Offers one TypeAdapter for exactly two classes, such as a wrapper type and its unwrapped form,
 * and declines every other type by returning null.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

public final class ExactTypeAdapterFactory implements TypeAdapterFactory {
    public final TypeAdapter adapter;
    public final Class unwrappedType;
    public final Class wrappedType;

    public ExactTypeAdapterFactory(Class unwrappedType, Class wrappedType, TypeAdapter adapter) {
        this.unwrappedType = unwrappedType;
        this.wrappedType = wrappedType;
        this.adapter = adapter;
    }

    @Override
    public final TypeAdapter create(Gson context, TypeToken typeToken) {
        Class rawType = typeToken.getRawType();
        // Matching is by class identity only, so a subclass of either type gets null.
        return rawType != this.unwrappedType && rawType != this.wrappedType ? null : this.adapter;
    }

    @Override
    public final String toString() {
        // With wrappedType Integer and unwrappedType int, this prints
        // Factory[type=java.lang.Integer+int,adapter=...].
        return "Factory[type=" + this.wrappedType.getName() + '+' + this.unwrappedType.getName() + ",adapter=" + this.adapter + "]";
    }
}
