// The parameters of a crypto key (algorithm, sizes, output prefix variant), without the key material.
package unnamed;

public abstract class KeyParameters {
}
