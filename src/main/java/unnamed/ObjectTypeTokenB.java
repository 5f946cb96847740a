/*
 * An empty TypeToken subclass whose type argument is fixed to Object.
 */
package unnamed;

class ObjectTypeTokenB extends TypeToken<Object> {
}
