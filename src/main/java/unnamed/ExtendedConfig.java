/*
 * Passes every constructor argument to Session unchanged and keeps its own copy of the name.
 */
package unnamed;

import android.os.Bundle;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public class ExtendedConfig extends Session {
    public final String name;

    public ExtendedConfig(String name, LinkedHashSet deletedBy, String nativeUrl, LinkedHashMap properties, Bundle bundle, HashSet amenities, HashSet acceptedPaymentMethods, Map accessibilityMap, String onlineUrl) {
        super(name, deletedBy, nativeUrl, properties, bundle, amenities, acceptedPaymentMethods, accessibilityMap, onlineUrl);
        // getName reads only this field, so whatever Session does with the same name has no effect
        // on what getName returns.
        this.name = name;
    }

    @Override
    public final String getName() {
        return name;
    }
}
