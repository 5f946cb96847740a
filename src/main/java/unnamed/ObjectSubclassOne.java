/*
 * Declares an empty TypeToken subclass whose captured type argument is Object.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

class ObjectSubclassOne extends TypeToken<Object> {
}
