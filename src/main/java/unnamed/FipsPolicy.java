/* Whether only FIPS-validated crypto may be used (see FipsChecker). */
package unnamed;

public abstract class FipsPolicy {
    public static boolean onlyFips() {
        return FipsChecker.isFipsOnly();
    }
}
