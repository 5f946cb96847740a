/*
 * Records a view together with a map of named property values. Equality holds when both objects
 * point to the same view instance and have equal maps. hashCode combines the same two parts, so
 * equal objects hash alike. toString lists the view and then each map entry on its own indented
 * line.
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

public final class TransitionValues {

    public final View view;

    public final HashMap<String, Object> values = new HashMap<>();

    /**
     * This list plays no part in equals, hashCode or toString.
     */
    public final ArrayList c = new ArrayList<>();

    public TransitionValues(View view) {
        this.view = view;
    }

    /**
     * Two TransitionValues objects are equal if they are both targeted at the same view
     * and have the same values map.
     */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof TransitionValues)) {
            return false;
        }
        TransitionValues that = (TransitionValues) other;
        // Views are compared by reference, so two distinct but similar views never match.
        return view == that.view && values.equals(that.values);
    }

    @Override
    public int hashCode() {
        int result = view.hashCode();
        // Multiplying by 31 combines the view hash and map hash so that both affect the result.
        result = 31 * result + values.hashCode();
        return result;
    }

    @Override
    public String toString() {
        String returnValue = "TransitionValues@" + Integer.toHexString(hashCode()) + ":\n";
        returnValue = MiscUtils.newBuilderWith(returnValue, "    view = ").append(view).append("\n").toString();
        returnValue = returnValue.concat("    values:");
        // Entries come out in the HashMap's iteration order, which is not insertion order.
        for (String s : this.values.keySet()) {
            returnValue = new StringBuilder(returnValue).append("    ").append(s).append(": ").append(this.values.get(s)).append("\n").toString();
        }
        return returnValue;
    }
}
