package unnamed;

/** The observable state of the PDF page export (a MutableState holding the export's State). */
public final class MutableObservableState extends MutableState<Object> {
    public MutableObservableState(Object value) {
        super(value);
    }
}
