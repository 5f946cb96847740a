/* Whether only FIPS-validated crypto may be used (see FipsChecker). */
package unnamed;

public abstract class FipsMode {
    public static boolean isEnabled() {
        return FipsChecker.isFipsOnly();
    }
}
