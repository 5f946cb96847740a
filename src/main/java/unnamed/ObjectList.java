/*
 * Gson TypeToken subclass whose type argument is captured as plain Object.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

class ObjectList extends TypeToken<Object> {}
