/*
 * Subclasses Gson's TypeToken so that the type argument Object is kept at run time.
 */
package unnamed;

class ObjectTypeToken9 extends com.google.gson.reflect.TypeToken<Object>
{
}
