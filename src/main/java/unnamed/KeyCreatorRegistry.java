/*
 * Process-wide registry that maps a parameters class to its KeyCreator. It is created in the
 * static initializer with one creator registered for KeyParameters. Registration is synchronized
 * and refuses to replace an existing creator with one that is not equal to it.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.util.HashMap;

public final class KeyCreatorRegistry {
    public static final KeyCreatorRegistry instance;

    public final HashMap creators = new HashMap<>();

    /**
     * Registering an equal creator again is allowed and just overwrites the entry.
     */
    public final synchronized void registerCreator(KeyCreator creator, Class paramsClass) throws GeneralSecurityException {
        KeyCreator existingCreator = (KeyCreator) creators.get(paramsClass);
        if(existingCreator != null && !existingCreator.equals(creator)) {
            throw new GeneralSecurityException(
                    "Different key creator for parameters class " + paramsClass + " already inserted");
        }
        creators.put(paramsClass, creator);
    }

    static {
        KeyCreator kemKeyCreator = new KeyCreator();
        final KeyCreatorRegistry tempInstance = new KeyCreatorRegistry();
        // Only published once registration succeeded.
        KeyCreatorRegistry registered = null;
        try {
            tempInstance.registerCreator(kemKeyCreator, KeyParameters.class);
            registered = tempInstance;
        } catch (GeneralSecurityException e) {
            // On failure the warning is logged and instance stays null.
            AppLogger.logWarning("unexpected error.", e);
        }
        instance = registered;
    }
}
