/*
 * Looks up services by ServiceKey. Implementations supply holder and provider lookups, and default
 * methods build keys from classes and unwrap holders.
 */
package unnamed;

import java.util.Set;

public interface ServiceLocator {
	ValueWrapper2 getSetHolder(ServiceKey key);

	ValueWrapper2 findHolder(ServiceKey key);

	default Object getByClass(Class type) {
		return getValue(ServiceKey.of(type));
	}

	/**
	 * Returns null when no holder is found, whereas getSet calls get on getSetHolder's result
	 * without a null check.
	 */
	default Object getValue(ServiceKey key) {
		var t = findHolder(key);

		if (t == null) {
			return null;
		}

		return t.get();
	}

	default Set getSet(ServiceKey key) {
		return (Set) getSetHolder(key).get();
	}

	default ValueWrapper2 getHolder(Class type) {
		return findHolder(ServiceKey.of(type));
	}

	DeferredHandle getProvider(ServiceKey key);

	default DeferredHandle getProviderByClass(Class type) {
		return getProvider(ServiceKey.of(type));
	}
}
