/*
 * Gson type token subclass that captures the type Object for runtime lookups.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

class ObjectTypeReference2 extends TypeToken<Object> {
}
