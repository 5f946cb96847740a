// The type of a cipher name set; it declares no member of its own.
package unnamed;

public interface CipherNameSet {
}
