/*
 * Fixes the type parameter of sx6 to Object without adding members.
 */
package unnamed;

class DefaultObjectNode extends com.google.gson.reflect.TypeToken<Object>
{
}
