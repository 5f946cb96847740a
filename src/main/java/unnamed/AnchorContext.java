// The anchor a ViewHolderState is placed against; named only as a type.
package unnamed;

public class AnchorContext {
}
