/* Key of one metadata entry of an accessor (AbstractFloatAccessor.getMetadata, getFromMetadata). */
package unnamed;

public final class MetadataKey {
}
