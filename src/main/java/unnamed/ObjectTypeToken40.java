/*
 * A Gson TypeToken whose captured type, from the superclass, is Object.
 */
package unnamed;

class ObjectTypeToken40 extends com.google.gson.reflect.TypeToken<Object>
{
}
