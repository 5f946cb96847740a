/*
 * An empty subclass that fixes TypeToken's type argument to Object.
 */
package unnamed;

class ObjectTypeToken2 extends TypeToken<Object> {
}
