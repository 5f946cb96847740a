/*
 * Concrete CollectionTemplate subclass that declares no members of its own.
 */
package unnamed;

public final class EmptyImmutableCollection extends CollectionTemplate
{
}
