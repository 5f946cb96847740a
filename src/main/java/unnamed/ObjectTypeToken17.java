/*
 * Gson type token that captures Object as its generic type.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

class ObjectTypeToken17 extends TypeToken<Object> {
}
