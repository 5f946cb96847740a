/* Owner of a held resource (ResourceHolder.owner). */
package unnamed;

public interface ResourceOwner {
}
