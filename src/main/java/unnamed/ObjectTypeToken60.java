/*
 * The superclass signature of this TypeToken subclass gives Gson Object.
 */
package unnamed;

class ObjectTypeToken60 extends com.google.gson.reflect.TypeToken<Object>{}
