/*
 * Subclasses TypeToken with Object as its type argument, adding nothing.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

class ObjectSequence extends TypeToken<Object> {}
