// The layout data a ViewHolderState keeps; named only as a type.
package unnamed;

public class LayoutInfo {
}
