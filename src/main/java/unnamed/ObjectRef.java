/*
 * An empty subclass that fixes TypeToken's type argument to Object.
 */
package unnamed;

class ObjectRef extends TypeToken<Object> {
}
