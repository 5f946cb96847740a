/*
 * Adds no members; it only fixes sx6's type argument to Object.
 */
package unnamed;

class EmptyObjectValueA extends sx6<Object> {

}
