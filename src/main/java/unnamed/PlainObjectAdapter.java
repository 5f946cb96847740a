/*
 * Package-private subclass of sx6 over Object that declares nothing of its own.
 */
package unnamed;

class PlainObjectAdapter
        extends com.google.gson.reflect.TypeToken<Object> {
}
