/* Told each animation frame how far (0 to 1) a shared animation has run. */
package unnamed;

public interface FractionListener {
    void onFraction(float fraction);
}
