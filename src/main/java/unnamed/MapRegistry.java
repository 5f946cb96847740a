/*
 * Builds the default registry maps once at class load, copying their key and value lookups into
 * fresh hash maps.
 */
package unnamed;

import java.util.Collections;
import java.util.HashMap;

public abstract class MapRegistry {
	public static final int ZERO = 0;

	static {
		RegistryMaps parsers = RegistryFactory.create(Collections.singleton(RegistryKey.DEFAULT));

		HashMap<Object, Object> byKey = new HashMap<>();
		HashMap<Object, Object> tokenLookup = new HashMap<>();

		byKey.putAll(parsers.byKey);
		tokenLookup.putAll(parsers.byValue);
	}
}
