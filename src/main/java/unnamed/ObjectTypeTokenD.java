/*
 * An empty TypeToken subclass whose type argument is fixed to Object.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

class ObjectTypeTokenD extends TypeToken<Object> {
}
