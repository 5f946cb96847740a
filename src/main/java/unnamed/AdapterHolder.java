// The adapter a ViewHolderState belongs to; named only as a type.
package unnamed;

public class AdapterHolder {
}
