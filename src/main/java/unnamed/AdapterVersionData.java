/*
 * Holds adapter and SDK version strings read from the JSON keys adapter_version and sdk_version,
 * with equality, hashing and toString all based on both fields.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public final class AdapterVersionData {

    @SerializedName("adapter_version")
    public String adapterVersion;

    @SerializedName("sdk_version")
    public String sdkVersion;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AdapterVersionData)) {
            return false;
        }
        AdapterVersionData adapterVersionData = (AdapterVersionData) obj;
        return Equality.areEqual(this.adapterVersion, adapterVersionData.adapterVersion) && Equality.areEqual(this.sdkVersion, adapterVersionData.sdkVersion);
    }

    @Override
    public final int hashCode() {
        String str = this.adapterVersion;
        // Null fields count as 0: with adapterVersion null and sdkVersion hashing to h, the result
        // is 0 * 31 + h = h.
        int iHashCode = (str == null ? 0 : str.hashCode()) * 31;
        String str2 = this.sdkVersion;
        return iHashCode + (str2 != null ? str2.hashCode() : 0);
    }

    @Override
    public final String toString() {
        // Renders as, for example, AdapterVersionData(adapterVersion=1.0, sdkVersion=2.0).
        return CodeUtils.concatFive("AdapterVersionData(adapterVersion=", this.adapterVersion, ", sdkVersion=", this.sdkVersion, ")");
    }
}
