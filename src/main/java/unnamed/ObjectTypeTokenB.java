/*
 * An empty TypeToken subclass whose type argument is fixed to Object.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

class ObjectTypeTokenB extends TypeToken<Object> {
}
