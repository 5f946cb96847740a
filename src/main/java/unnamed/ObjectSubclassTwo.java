/*
 * Another empty TypeToken subclass capturing Object, separate from ObjectSubclassOne.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

class ObjectSubclassTwo extends TypeToken<Object> {
}
