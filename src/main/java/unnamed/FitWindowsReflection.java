/* View.computeFitSystemWindows found by reflection on platforms before API 29; looked up once. */
package unnamed;

import java.lang.reflect.Method;

public final class FitWindowsReflection {
    public static boolean lookedUp;
    public static Method computeMethod;

    private FitWindowsReflection() {
    }
}
