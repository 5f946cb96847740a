// The maker's OrientationUtil under the name the office viewer imports.
package unnamed;

import com.ralderen.utils.OrientationUtil;

public final class OrientationUtils extends OrientationUtil {
    private OrientationUtils() {
    }
}
