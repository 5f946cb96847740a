// Stand-in for the app store's update info (not served): there is no store to ask, so no update is ever available.
package unnamed;

public final class UpdateInfo {
    public final boolean updateAvailable;
    public final boolean downloaded;

    public UpdateInfo(boolean updateAvailable, boolean downloaded) {
        this.updateAvailable = updateAvailable;
        this.downloaded = downloaded;
    }
}
