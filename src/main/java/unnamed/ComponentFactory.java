/*
 * Builds VersionEntry component specs marked as multi-binding. One kind holds a pair built from a
 * fixed key and value. The other declares a required Context dependency and gives creation to a
 * handler that holds the key and factory.
 */
package unnamed;

import android.content.Context;

public abstract class ComponentFactory {
    public static ComponentSpec createEntry(String key, String value) {
        // The pair is created once, here, and the supplier keeps that same instance.
        VersionEntry pair = new VersionEntry(key, value);
        ComponentSpecBuilder builder = ComponentSpec.builder(VersionEntry.class);
        builder.multiBinding = true;
        builder.factory = new ConstantSupplier((byte) 0, pair);
        return builder.build();
    }

    public static ComponentSpec createContextEntry(String key, Logger2 factory) {
        ComponentSpecBuilder builder = ComponentSpec.builder(VersionEntry.class);
        builder.multiBinding = true;
        builder.add(DependencySpec.required(Context.class));
        builder.factory = new MultiTaskHandler(key, factory, (byte) 17);
        return builder.build();
    }
}
