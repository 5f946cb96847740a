/* How a weak-reference map holds its keys or values. */
package unnamed;

public enum ReferenceStrength {
    STRONG,
    WEAK
}
