/*
 * A TypeToken subclass whose type argument is Object; it has no members.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

class ObjectTypeToken71 extends TypeToken<Object> {
}
