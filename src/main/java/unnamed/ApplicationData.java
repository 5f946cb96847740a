/*
 * Immutable holder for six strings that describe an application, with equals, hashCode and
 * toString all built from the same field set, so equal instances always hash alike. identifier and
 * version are dereferenced directly in equals and hashCode, so they must be non-null. The other
 * four fields may be null and are compared null-safely. toString renders the fields in declaration
 * order, with an extra organization slot in between.
 */
package unnamed;

public final class ApplicationData extends ApplicationDataBase {
    public final String identifier;
    public final String version;
    public final String displayVersion;
    public final String installationUuid;
    public final String developmentPlatform;
    public final String developmentPlatformVersion;

    public ApplicationData(
            String identifier,
            String version,
            String displayVersion,
            String installationUuid,
            String developmentPlatform,
            String developmentPlatformVersion) {
        this.identifier = identifier;
        this.version = version;
        this.displayVersion = displayVersion;
        this.installationUuid = installationUuid;
        this.developmentPlatform = developmentPlatform;
        this.developmentPlatformVersion = developmentPlatformVersion;
    }

    @Override
    public final boolean equals(Object o) {
        // The same reference short-circuits to true at the end, and any object that is not an
        // ApplicationData, including null, yields false.
        if (o != this) {
            if (o instanceof ApplicationData) {
                ApplicationData application = (ApplicationData) o;
                // Fields are compared in declaration order and && stops at the first mismatch. A
                // null identifier or version on this side throws NullPointerException instead of
                // returning false.
                return this.identifier.equals(application.identifier)
                        && this.version.equals(application.version)
                        && (this.displayVersion == null
                                ? application.displayVersion == null
                                : this.displayVersion.equals(application.displayVersion))
                        && (this.installationUuid == null
                                ? application.installationUuid == null
                                : this.installationUuid.equals(application.installationUuid))
                        && (this.developmentPlatform == null
                                ? application.developmentPlatform == null
                                : this.developmentPlatform.equals(application.developmentPlatform))
                        && (this.developmentPlatformVersion == null
                                ? application.developmentPlatformVersion == null
                                : this.developmentPlatformVersion.equals(
                                        application.developmentPlatformVersion));
            }

            return false;
        }

        return true;
    }

    @Override
    public final int hashCode() {
        // The hash is seeded from identifier's hash XOR 1000003, then each later field's hash is
        // XORed in and multiplied by a constant. The multiplier after displayVersion differs from
        // the rest, and all products wrap on int overflow. A null optional field contributes 0, so
        // it mixes in exactly like a string whose hashCode is 0.
        int n = (this.identifier.hashCode() ^ 1000003) * 1000003;
        String displayVersion = this.displayVersion;
        return ((((n ^ this.version.hashCode())
                                        * 1000003
                                ^ (displayVersion == null ? 0 : displayVersion.hashCode()))
                                * -721379959
                        ^ (this.installationUuid == null ? 0 : this.installationUuid.hashCode()))
                        * 1000003
                ^ (this.developmentPlatform == null ? 0 : this.developmentPlatform.hashCode()))
                * 1000003
                ^ (this.developmentPlatformVersion == null
                        ? 0
                        : this.developmentPlatformVersion.hashCode());
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("Application{");
        sb.append("identifier=");
        sb.append(this.identifier);
        sb.append(", version=");
        sb.append(this.version);
        sb.append(", displayVersion=");
        sb.append(this.displayVersion);
        sb.append(", organization=");
        // The organization slot has no backing field and always prints as null.
        sb.append((Object) null);
        sb.append(", installationUuid=");
        sb.append(this.installationUuid);
        sb.append(", developmentPlatform=");
        sb.append(this.developmentPlatform);
        sb.append(", developmentPlatformVersion=");
        return ExceptionFactory.appendAndClose(sb, this.developmentPlatformVersion, "}");
    }
}
