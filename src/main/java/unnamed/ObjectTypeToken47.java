/*
 * A Queue fixed to Object elements; it adds no members, so all behaviour comes from Queue.
 */
package unnamed;

class ObjectTypeToken47 extends com.google.gson.reflect.TypeToken<Object> {
}
