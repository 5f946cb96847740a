/*
 * A TypeToken subclass whose type argument is Object; it has no members.
 */
package unnamed;

class ObjectResultTask extends TypeToken<Object> {
}
