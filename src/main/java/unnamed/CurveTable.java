/*
 * Fills the static curves table, which maps a curve key to its opener object, when the class first
 * loads.
 */
package unnamed;

import java.util.Hashtable;

public abstract class CurveTable {
    public static final Hashtable curves;

    static {
        ReselectOpener reselectOpener = new ReselectOpener((byte) 0);
        Hashtable hashtable = new Hashtable();
        curves = new Hashtable();
        Hashtable hashtable2 = new Hashtable();
        Key2 key2 = Frp256v1Curves.CURVE;
        hashtable.put(AlgorithmNames.normalize("FRP256v1"), key2);
        hashtable2.put(key2, "FRP256v1");
        curves.put(key2, reselectOpener);
    }
}
