/*
 * Gson type token for Object, captured through subclassing for runtime lookup.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

class ObjectTypeToken5 extends TypeToken<Object> {}
