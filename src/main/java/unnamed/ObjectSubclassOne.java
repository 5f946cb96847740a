/*
 * Declares an empty TypeToken subclass whose captured type argument is Object.
 */
package unnamed;

class ObjectSubclassOne extends TypeToken<Object> {
}
