/* A serializer that also takes null: its descriptor is the nullable form of the wrapped one; null values are not written. */
package unnamed;

import android.content.res.Resources;

import java.io.IOException;

public final class NullableValueSerializer implements ValueSerializer {
    public final ValueSerializer delegate;
    public final TypeDescriptor descriptor;

    public NullableValueSerializer(ValueSerializer delegate) {
        this.delegate = delegate;
        this.descriptor = new NullableDescriptor(delegate.getDescriptor());
    }

    @Override
    public TypeDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public Class getValueClass() {
        return delegate.getValueClass();
    }

    @Override
    public void writeValue(Object value) throws IOException {
        if (value != null) {
            delegate.writeValue(value);
        }
    }

    @Override
    public Object readValue(int id, Resources.Theme theme, Resources resources) {
        return delegate.readValue(id, theme, resources);
    }
}
