/*
 * TypeToken subclass bound to Object, declaring no members of its own.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

class ObjectTypeToken55 extends TypeToken<Object> {
}
