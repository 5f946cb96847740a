/*
 * Future that describes its pending state by the tag of the completer reached through a reference
 * held by its handle, or by a notice once that completer has been collected.
 */
package unnamed;

public final class WeakCompleterFuture extends DescribableFuture {
    public final CompleterHandle completer;

    public WeakCompleterFuture(CompleterHandle completer) {
        this.completer = completer;
    }

    @Override
    public final String describePending() {
        Completer current = (Completer)this.completer.completerRef.get();
        if(current == null) {
            return "Completer object has been garbage collected, future will fail soon";
        } else {
            // String.valueOf turns a null tag into "null" rather than throwing.
            String tagText = String.valueOf(current.tag);
            return CodeUtils.concatThree("tag=[", tagText, "]");
        }
    }
}
