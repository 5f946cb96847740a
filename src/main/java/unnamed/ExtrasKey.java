/* A key of CreationExtras' map. */
package unnamed;

public interface ExtrasKey {
}
