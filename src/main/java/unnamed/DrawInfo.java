// The drawing data a ViewHolderState keeps; named only as a type.
package unnamed;

public class DrawInfo {
}
