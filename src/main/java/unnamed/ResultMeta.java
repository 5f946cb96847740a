// Metadata that comes with a JSON result.
package unnamed;

public interface ResultMeta {
}
