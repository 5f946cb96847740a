/* Marker values of the copied coroutine helpers. */
package unnamed;

public final class Sentinels {
    /** Stands for "no value yet" in a state field, so that null can be a real value. */
    public static final Object NULL = new Object() {
        @Override
        public String toString() {
            return "NULL";
        }
    };

    private Sentinels() {
    }
}
