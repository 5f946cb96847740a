/*
 * Adds no members; it only fixes TypeToken's type argument to Object.
 */
package unnamed;

class EmptyObjectValueA extends com.google.gson.reflect.TypeToken<Object> {

}
