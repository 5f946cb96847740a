/*
 * Adds no members; it only fixes TypeToken's type argument to Object.
 */
package unnamed;

class ObjectTypeToken35 extends com.google.gson.reflect.TypeToken<Object> {

}
