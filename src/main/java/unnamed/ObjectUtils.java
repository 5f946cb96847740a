// The maker's ObjectUtil under the name a viewer imports, with the not-null check it uses.
package unnamed;

import com.ralderen.utils.ObjectUtil;

public final class ObjectUtils extends ObjectUtil {
    private ObjectUtils() {
    }

    public static boolean isNotNull(Object value) {
        return value != null;
    }
}
