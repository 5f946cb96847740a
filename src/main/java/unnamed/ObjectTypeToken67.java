/*
 * A Queue of Object with no members of its own; everything comes from Queue.
 */
package unnamed;

class ObjectTypeToken67 extends com.google.gson.reflect.TypeToken<Object> {
}
