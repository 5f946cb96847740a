/*
 * Body-less subclass that fixes GenericTypeHolder's type argument to Object.
 */
package unnamed;

class EmptyTypeReference extends com.google.gson.reflect.TypeToken<Object> {
}
