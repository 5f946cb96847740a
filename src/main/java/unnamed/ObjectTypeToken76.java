/*
 * Fixes TypeToken's type argument to Object and adds no members.
 */
package unnamed;

class ObjectTypeToken76 extends com.google.gson.reflect.TypeToken<Object> {
}
