package unnamed;

import com.google.gson.reflect.TypeToken;

/**
 * Concrete TypeToken subclass bound to Object.
 */
class ObjectBinding extends TypeToken<Object> {
}
