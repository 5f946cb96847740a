/*
 * Mutable bundle of an execute parameter, an element array, an overlay flag and short flags.
 * createDefault turns the overlay flag on and sets flags to 0, and copy builds a new bundle from
 * the current values.
 */
package unnamed;

public final class ExecuteParams {

    public Object executeParam;

    public Element2[] elements;

    public boolean requiresOverlay;
    public short flags;

    public static ExecuteParams createDefault() {
        ExecuteParams result = new ExecuteParams();
        result.requiresOverlay = true;
        result.flags = 0;

        return result;
    }

    public final ExecuteParams copy() {
        // copy needs a non-null executeParam; the message and the condition are both handed to
        // Checks.checkArgument.
        Checks.checkArgument("execute parameter required", (ExecuteParameter) this.executeParam != null);

        Element2[] elements = this.elements;
        boolean requiresOverlay = this.requiresOverlay;
        short flags = this.flags;

        ExecuteParams result = new ExecuteParams();
        // The copy's executeParam is this object's executeParam.
        result.executeParam = this.executeParam;
        // The same array object is assigned, so any later change to its entries shows in both
        // bundles.
        result.elements = elements;
        // The copy keeps requiresOverlay only when elements is non-null; with null elements it is
        // false even if this bundle's flag was true.
        if (elements != null && requiresOverlay) {
            requiresOverlay = true;
        } else {
            requiresOverlay = false;
        }

        result.requiresOverlay = requiresOverlay;
        result.flags = flags;
        return result;
    }
}
