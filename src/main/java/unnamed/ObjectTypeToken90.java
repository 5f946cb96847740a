/*
 * Subclassing Gson's TypeToken records Object in its superclass signature.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

class ObjectTypeToken90 extends TypeToken<Object> {}
