/*
 * Immutable value object holding one flag, true when the constructor's int is non-zero. Equality,
 * hash code and text form depend only on that flag, and the text form always reports
 * allowAssetPackDeletion as false.
 */
package unnamed;

public final class AppUpdateOptions {

    public final boolean appUpdateType;

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof AppUpdateOptions) {
            AppUpdateOptions that = (AppUpdateOptions) obj;
            return appUpdateType == that.appUpdateType;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return (((appUpdateType?1:0) ^ 1000003) * 1000003) ^ 1237;
    }

    @Override
    public String toString() {
        return CodeUtils.concatIntStrings(appUpdateType?1:0, "AppUpdateOptions{appUpdateType=", ", allowAssetPackDeletion=false}");
    }

    public AppUpdateOptions(final int appUpdateType) {
        // Any non-zero value, such as 1 or -5, stores true.
        this.appUpdateType = appUpdateType != 0;
    }
}
