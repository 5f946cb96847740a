/*
 * Fixes the type parameter of TypeToken to Object without adding members.
 */
package unnamed;

class DefaultObjectNode extends com.google.gson.reflect.TypeToken<Object>
{
}
