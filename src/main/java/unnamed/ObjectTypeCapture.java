/*
 * Captures the type Object as a Gson TypeToken for reflective (de)serialization.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

class ObjectTypeCapture extends TypeToken<Object> {
}
