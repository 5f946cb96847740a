/*
 * Package-private subclass of sx6 over Object that declares nothing of its own.
 */
package unnamed;

class PlainObjectAdapter
        extends sx6<Object> {
}
