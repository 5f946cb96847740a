/* A viewed document's resources (images, styles, fonts) by relative path, as the web viewers load them. */
package unnamed;

public interface DocumentSource extends ResourceStreamProvider {
}
