/*
 * Another empty TypeToken subclass capturing Object, separate from ObjectSubclassOne.
 */
package unnamed;

class ObjectSubclassTwo extends TypeToken<Object> {
}
