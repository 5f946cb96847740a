/*
 * Subclasses TypeToken with Object as its type argument and adds no members.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

class DefaultObjectSource extends TypeToken<Object> {}
