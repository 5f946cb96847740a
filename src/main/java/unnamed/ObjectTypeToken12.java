/*
 * Gson TypeToken subclass whose generic superclass captures the Object type.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

class ObjectTypeToken12 extends TypeToken<Object> {}
