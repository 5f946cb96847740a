// Marks an authenticated-encryption (AEAD) primitive or its self-check.
package unnamed;

public interface Aead {
}
