/*
 * TypeToken subclass bound to Object, declaring no members of its own.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

class ObjectHolder extends TypeToken<Object> {
}
