/*
 * A TypeToken for Object; the superclass signature carries the type argument.
 */
package unnamed;

class ObjectTypeToken44 extends com.google.gson.reflect.TypeToken<Object> {}
