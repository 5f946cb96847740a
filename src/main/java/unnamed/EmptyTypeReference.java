/*
 * Body-less subclass that fixes TypeToken's type argument to Object.
 */
package unnamed;

class EmptyTypeReference extends com.google.gson.reflect.TypeToken<Object> {
}
