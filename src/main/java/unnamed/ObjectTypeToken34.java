/*
 * Adds no members; it only fixes TypeToken's type argument to Object.
 */
package unnamed;

class ObjectTypeToken34 extends com.google.gson.reflect.TypeToken<Object> {

}
