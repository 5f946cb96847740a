/*
 * Holds an ad error's code, message and optional response details as an immutable value. Equality
 * and hashing use all three fields. Each toString call builds a new JSON converter with a bundle
 * adapter factory and an error-code adapter registered, then pretty-prints the object.
 */
package unnamed;

import com.google.android.libraries.ads.mobile.sdk.internal.util.AndroidBundleTypeAdapterFactory;

import java.util.Objects;

/**
 * Error code, message and optional response details of an ad error; {@link #toString()} renders
 * them as JSON.
 */
public final class AdErrorInfo extends ErrorBase {
  @JsonName("Code")
  private final ErrorCode code;

  @JsonName("Message")
  private final String message;

  @JsonName("Response Info")
  private final ResponseDetails responseInfo;

  public AdErrorInfo(ErrorCode code, String message, ResponseDetails responseInfo) {
    super();
    this.code = code;
    this.message = message;
    this.responseInfo = responseInfo;
  }

  public final ErrorCode getCode() {
    return code;
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof AdErrorInfo)) {
      return false;
    }
    AdErrorInfo other = (AdErrorInfo) o;
    // Codes are compared with ==, by reference.
    if (code != other.code) {
      return false;
    }
    if (!Equality.areEqual(message, other.message)) {
      return false;
    }
    if (!Equality.areEqual(responseInfo, other.responseInfo)) {
      return false;
    }
    return true;
  }

  @Override
  public final int hashCode() {
    // The code's hash times 31 is combined with the message. A null response adds 0. The code
    // itself must be non-null, or this throws NullPointerException.
    int result = HashCodes.combine(this.code.hashCode() * 31, message);
    ResponseDetails responseInfo = this.responseInfo;
    return result + (responseInfo == null ? 0 : responseInfo.hashCode());
  }

  @Override
  public final String toString() {
    // A new builder and converter are made on every call, so calls share no converter state.
    JsonConverterBuilder builder = new JsonConverterBuilder();
    AndroidBundleTypeAdapterFactory factory = new AndroidBundleTypeAdapterFactory();
    builder.factories.add(factory);
    builder.registerAdapter(new ErrorCodeAdapter(), ErrorCode.class);
    NamingStyle style = NamingStyle.DEFAULT;
    Objects.requireNonNull(style);
    builder.namingStyle = style;
    builder.prettyPrinting = true;
    return new JsonConverter(builder).toJson(this);
  }
}
