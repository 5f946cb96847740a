/*
 * A TypeToken subclass whose generic superclass records Object for Gson.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

class ObjectTypeToken53 extends TypeToken<Object> {
}
