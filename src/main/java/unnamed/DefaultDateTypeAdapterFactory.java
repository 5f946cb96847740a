/*
 * Adapter factory that supplies a default-style Date adapter and declines every other type.
 */
package unnamed;

import java.util.Date;

public class DefaultDateTypeAdapterFactory implements ValueAdapterFactory
{
    @Override
    public final ValueAdapter create(final JsonMapper gson, final TypeRef typeToken) {
        // The raw-type check is exact, so Date subclasses also get null.
        return (typeToken.rawType == Date.class) ? new DateValueAdapter(DateTypeSpec.DEFAULT, 0) : null;
    }
    
    @Override
    public final String toString() {
        return "DefaultDateTypeAdapter#DEFAULT_STYLE_FACTORY";
    }
}
