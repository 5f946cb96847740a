/*
 * An empty TypeToken subclass whose type argument is fixed to Object.
 */
package unnamed;

class ObjectTypeTokenC extends TypeToken<Object> {
}
