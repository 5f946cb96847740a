/*
 * Compares, tests equality and hashes by an int version code that the only constructor sets to one
 * constant. As a result, CURRENT and every new instance are equal, hash alike and compare as 0.
 * toString returns a fixed version string rather than the code.
 */
package unnamed;

public final class VersionInfo implements Comparable {
    public static final VersionInfo CURRENT = new VersionInfo();
    public final int versionCode;

    public VersionInfo() {
        this.versionCode = 132116;
    }

    @Override
    public final int compareTo(Object obj) {
        VersionInfo versionInfo = (VersionInfo) obj;
        return this.versionCode - versionInfo.versionCode;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        VersionInfo versionInfo = null;
        if (obj instanceof VersionInfo) {
            versionInfo = (VersionInfo) obj;
        }
        if (versionInfo == null) {
            return false;
        }
        return this.versionCode == versionInfo.versionCode;
    }

    @Override
    public final int hashCode() {
        return this.versionCode;
    }

    @Override
    public final String toString() {
        return "2.4.20";
    }
}
