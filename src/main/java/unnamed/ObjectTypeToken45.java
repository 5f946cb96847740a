/*
 * Binds TypeToken's type argument to Object and declares nothing else.
 */
package unnamed;

class ObjectTypeToken45 extends com.google.gson.reflect.TypeToken<Object> {
}
