/*
 * Immutable triple of major and minor version bytes plus an enabled flag, with both numbers
 * narrowed to a byte. The two-argument constructor fixes major at 2.
 */
package unnamed;

public final class VersionFlags
{

    public final byte major;

    public final boolean enabled;

    public final byte minor;

    public VersionFlags(int minor, boolean enabled)
    {
        this.minor = (byte)minor;
        this.enabled = enabled;
        major = 2;
    }

    public VersionFlags(int major, int minor, boolean enabled)
    {
        this.major = (byte)major;
        this.minor = (byte)minor;
        this.enabled = enabled;
    }
}
