/*
 * Fixes the TypeToken type argument to Object in a named subclass.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

class ObjectTypeToken37 extends TypeToken<Object> {
}
