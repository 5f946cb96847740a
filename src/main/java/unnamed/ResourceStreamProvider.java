/* Supplies a viewed document's resources (images, styles) that are not on disk, by relative path. */
package unnamed;

public interface ResourceStreamProvider extends AssetSource {
}
