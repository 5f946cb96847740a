/*
 * An empty subclass that fixes TypeToken's type argument to Object.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

class ObjectTypeToken2 extends TypeToken<Object> {
}
