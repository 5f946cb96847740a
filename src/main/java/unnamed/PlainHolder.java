/*
 * Package-private CapturedType bound to Object that adds no members of its own.
 */
package unnamed;

class PlainHolder extends com.google.gson.reflect.TypeToken<Object> {
}
