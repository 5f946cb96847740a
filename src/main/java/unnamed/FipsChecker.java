/* Whether only FIPS-validated crypto may be used. This build does not restrict itself to FIPS mode. */
package unnamed;

import java.util.logging.Logger;

public abstract class FipsChecker {
    public static final Logger logger = Logger.getLogger(FipsChecker.class.getName());

    public static boolean isFipsOnly() {
        return false;
    }
}
