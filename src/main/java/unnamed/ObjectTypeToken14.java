/*
 * Gson type token whose subclassing captures Object as its type.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

class ObjectTypeToken14 extends TypeToken<Object> {
}
