/*
 * Body-less subclass that fixes GenericTypeHolder's type argument to Object.
 */
package unnamed;

class EmptyTypeReference extends GenericTypeHolder<Object> {
}
