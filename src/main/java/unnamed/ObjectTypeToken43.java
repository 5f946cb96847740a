/*
 * Gson captures Object as the type through this subclass's generic superclass.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

class ObjectTypeToken43 extends TypeToken<Object> {
}
