/*
 * Immutable value object for Android device, build and locale details that extends ClientInfo. The
 * constructor stores twelve values, and equals, hashCode and toString each cover all twelve in the
 * same order. Equality and hashing call methods on every field, so a null field makes them throw
 * NullPointerException, while toString prints such a field as "null".
 */
package unnamed;

public final class AndroidClientInfo extends ClientInfo {

  public final Integer sdkVersion;
  public final String model;
  public final String hardware;
  public final String device;
  public final String product;
  public final String osBuild;
  public final String manufacturer;
  public final String fingerprint;
  public final String locale;
  public final String country;
  public final String mccMnc;
  public final String applicationBuild;

  public AndroidClientInfo(
      Integer sdkVersion,
      String model,
      String hardware,
      String device,
      String product,
      String osBuild,
      String manufacturer,
      String fingerprint,
      String locale,
      String country,
      String mccMnc,
      String applicationBuild) {
    this.sdkVersion = sdkVersion;
    this.model = model;
    this.hardware = hardware;
    this.device = device;
    this.product = product;
    this.osBuild = osBuild;
    this.manufacturer = manufacturer;
    this.fingerprint = fingerprint;
    this.locale = locale;
    this.country = country;
    this.mccMnc = mccMnc;
    this.applicationBuild = applicationBuild;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof AndroidClientInfo) {
      AndroidClientInfo that = (AndroidClientInfo) o;
      // Fields are compared in declaration order and the check stops at the first mismatch;
      // sdkVersion uses Integer.equals, so two separately boxed values with the same number still
      // match.
      return sdkVersion.equals(that.sdkVersion)
          && model.equals(that.model)
          && hardware.equals(that.hardware)
          && device.equals(that.device)
          && product.equals(that.product)
          && osBuild.equals(that.osBuild)
          && manufacturer.equals(that.manufacturer)
          && fingerprint.equals(that.fingerprint)
          && locale.equals(that.locale)
          && country.equals(that.country)
          && mccMnc.equals(that.mccMnc)
          && applicationBuild.equals(that.applicationBuild);
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field's hash is XORed in and then multiplied by 1000003, and int overflow wraps
    // silently; because the same fields are used as in equals, equal objects always get equal
    // hashes.
    int h = 1000003;
    h ^= sdkVersion.hashCode();
    h *= 1000003;
    h ^= model.hashCode();
    h *= 1000003;
    h ^= hardware.hashCode();
    h *= 1000003;
    h ^= device.hashCode();
    h *= 1000003;
    h ^= product.hashCode();
    h *= 1000003;
    h ^= osBuild.hashCode();
    h *= 1000003;
    h ^= manufacturer.hashCode();
    h *= 1000003;
    h ^= fingerprint.hashCode();
    h *= 1000003;
    h ^= locale.hashCode();
    h *= 1000003;
    h ^= country.hashCode();
    h *= 1000003;
    h ^= mccMnc.hashCode();
    h *= 1000003;
    h ^= applicationBuild.hashCode();
    return h;
  }

  @Override
  public String toString() {
    // The builder, already holding every field up to the applicationBuild label, goes to
    // ExceptionFactory.appendAndBuild together with the last value and the closing brace.
    return ExceptionFactory.appendAndBuild(
        new StringBuilder("AndroidClientInfo{sdkVersion=")
            .append(sdkVersion)
            .append(", model=")
            .append(model)
            .append(", hardware=")
            .append(hardware)
            .append(", device=")
            .append(device)
            .append(", product=")
            .append(product)
            .append(", osBuild=")
            .append(osBuild)
            .append(", manufacturer=")
            .append(manufacturer)
            .append(", fingerprint=")
            .append(fingerprint)
            .append(", locale=")
            .append(locale)
            .append(", country=")
            .append(country)
            .append(", mccMnc=")
            .append(mccMnc)
            .append(", applicationBuild="),
        applicationBuild,
        "}");
  }
}
