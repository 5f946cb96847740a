/* A session: its id (the first value it is made with) and the values that came with it. */
package unnamed;

import android.os.Bundle;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * Bundles a session's id with the values given at construction; the fields are final, and the
 * constructor stores the collections and Bundle it is passed as they are.
 */
public class Session {
    public final String id;
    public final LinkedHashSet deletedBy;
    public final String nativeUrl;
    public final LinkedHashMap properties;
    public final Bundle bundle;
    public final HashSet amenities;
    public final HashSet acceptedPaymentMethods;
    public final Map accessibilityMap;
    public final String onlineUrl;

    /**
     * No argument is checked, so any of them, id included, may be null.
     */
    public Session(String id, LinkedHashSet deletedBy, String nativeUrl, LinkedHashMap properties, Bundle bundle, HashSet amenities, HashSet acceptedPaymentMethods, Map accessibilityMap, String onlineUrl) {
        this.id = id;
        this.deletedBy = deletedBy;
        this.nativeUrl = nativeUrl;
        this.properties = properties;
        this.bundle = bundle;
        this.amenities = amenities;
        this.acceptedPaymentMethods = acceptedPaymentMethods;
        this.accessibilityMap = accessibilityMap;
        this.onlineUrl = onlineUrl;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the same id as getId; there is no separate name.
     */
    public String getName() {
        return id;
    }
}
