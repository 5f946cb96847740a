/*
 * Subclasses TypeToken with Object as its type argument, adding nothing.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

class ObjectTypeToken72 extends TypeToken<Object> {}
