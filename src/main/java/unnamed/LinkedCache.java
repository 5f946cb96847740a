/*
 * Extends EditorArgs with a map whose iteration follows insertion order.
 */
package unnamed;

import java.util.LinkedHashMap;

public final class LinkedCache extends EditorArgs
{
	public final LinkedHashMap entries = new LinkedHashMap<>();
}
