/*
 * Gson type token that captures the Object type, held separately.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

class ObjectTypeTokenHolder extends TypeToken<Object> {
}
