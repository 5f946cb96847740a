/* State of the document whose saved reading position is being cleared. */
package unnamed;

public final class DocumentState {
    public boolean clearing;
}
