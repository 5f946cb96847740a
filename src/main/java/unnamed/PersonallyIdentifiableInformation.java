/*
 * Holds a set of optional advertising and app identifiers as a Gson-mappable object, each field
 * bound to its JSON key by SerializedName. Every field is a String or a boxed type and starts as
 * null, so an unset value can be told apart from false or zero, and Gson's default serializer
 * leaves null fields out of its output. equals, hashCode and toString cover all fifteen fields in
 * declaration order, so objects holding the same values compare equal and hash alike.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * Personally identifiable identifiers, serialized under the JSON keys given by {@link SerializedName}.
 */
public final class PersonallyIdentifiableInformation {
  // App set id.
  @SerializedName("pvid") 
  public String appSetId = null;

  @SerializedName("pvid_s") 
  public Integer appSetIdScope = null;

  @SerializedName("paidv1_id_android") 
  public String perAppIdV1 = null;

  /**
   * The version 1 creation time is kept in two fields, milliseconds here and seconds below, under
   * separate keys; this class never derives one from the other.
   */
  @SerializedName("paidv1_creation_time_android") 
  public Long paidV1CreationTimeMilliseconds = null;

  @SerializedName("paidv1_creation_time_android_seconds") 
  public Long paidV1CreationTimeSeconds = null;

  @SerializedName("paidv2_id_android") 
  public String perAppIdV2 = null;

  /**
   * Version 2 has only a milliseconds creation time.
   */
  @SerializedName("paidv2_creation_time_android") 
  public Long paidV2CreationTimeMilliseconds = null;

  @SerializedName("paidv2_user_option_android") 
  public Boolean paidV2UserOption = null;

  /**
   * The value = form is the same as the one-argument form; no alternate keys are given.
   */
  @SerializedName(value = "paidv2_pub_option_android") 
  public Boolean paidV2PubOption = null;

  @SerializedName("rdid") 
  public String adId = null;

  @SerializedName("is_lat") 
  public Boolean isLimitedAdTracking = null;

  @SerializedName("idtype") 
  public String idTypeParameter = null;

  @SerializedName("adsid") 
  public String adsId = null;

  @SerializedName("afai") 
  public String amazonFireAdId = null;

  @SerializedName("is_afai_lat") 
  public Boolean isAmazonFireAdIdLimitAdTracking = null;

  /**
   * Delegates to the int constructor, whose argument is ignored; both leave every field null.
   */
  public PersonallyIdentifiableInformation() {
    this(0);
  }

  public PersonallyIdentifiableInformation(int i) {}

  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Any other type, null included, is unequal.
    if (!(o instanceof PersonallyIdentifiableInformation)) {
      return false;
    }
    PersonallyIdentifiableInformation other = (PersonallyIdentifiableInformation) o;
    // Fields are compared one at a time with Equality.areEqual, returning false at the first
    // difference.
    if (!Equality.areEqual(appSetId, other.appSetId)) {
      return false;
    }
    if (!Equality.areEqual(appSetIdScope, other.appSetIdScope)) {
      return false;
    }
    if (!Equality.areEqual(perAppIdV1, other.perAppIdV1)) {
      return false;
    }
    if (!Equality.areEqual(paidV1CreationTimeMilliseconds, other.paidV1CreationTimeMilliseconds)) {
      return false;
    }
    if (!Equality.areEqual(paidV1CreationTimeSeconds, other.paidV1CreationTimeSeconds)) {
      return false;
    }
    if (!Equality.areEqual(perAppIdV2, other.perAppIdV2)) {
      return false;
    }
    if (!Equality.areEqual(paidV2CreationTimeMilliseconds, other.paidV2CreationTimeMilliseconds)) {
      return false;
    }
    if (!Equality.areEqual(paidV2UserOption, other.paidV2UserOption)) {
      return false;
    }
    if (!Equality.areEqual(paidV2PubOption, other.paidV2PubOption)) {
      return false;
    }
    if (!Equality.areEqual(adId, other.adId)) {
      return false;
    }
    if (!Equality.areEqual(isLimitedAdTracking, other.isLimitedAdTracking)) {
      return false;
    }
    if (!Equality.areEqual(idTypeParameter, other.idTypeParameter)) {
      return false;
    }
    if (!Equality.areEqual(adsId, other.adsId)) {
      return false;
    }
    if (!Equality.areEqual(amazonFireAdId, other.amazonFireAdId)) {
      return false;
    }
    if (!Equality.areEqual(isAmazonFireAdIdLimitAdTracking, other.isAmazonFireAdIdLimitAdTracking)) {
      return false;
    }
    return true;
  }

  @Override
  public final int hashCode() {
    // Each field's hash is added and the sum multiplied by 31 before the next field, with null
    // adding 0; an object with every field null hashes to 0, and one holding only appSetId "a"
    // gives 97 times 31 to the fourteenth power, wrapped in int arithmetic.
    int result = (appSetId == null ? 0 : appSetId.hashCode()) * 31;
    result = (result + (appSetIdScope == null ? 0 : appSetIdScope.hashCode())) * 31;
    result = (result + (perAppIdV1 == null ? 0 : perAppIdV1.hashCode())) * 31;
    result = (result + (paidV1CreationTimeMilliseconds == null ? 0 : paidV1CreationTimeMilliseconds.hashCode())) * 31;
    result = (result + (paidV1CreationTimeSeconds == null ? 0 : paidV1CreationTimeSeconds.hashCode())) * 31;
    result = (result + (perAppIdV2 == null ? 0 : perAppIdV2.hashCode())) * 31;
    result = (result + (paidV2CreationTimeMilliseconds == null ? 0 : paidV2CreationTimeMilliseconds.hashCode())) * 31;
    result = (result + (paidV2UserOption == null ? 0 : paidV2UserOption.hashCode())) * 31;
    result = (result + (paidV2PubOption == null ? 0 : paidV2PubOption.hashCode())) * 31;
    result = (result + (adId == null ? 0 : adId.hashCode())) * 31;
    result = (result + (isLimitedAdTracking == null ? 0 : isLimitedAdTracking.hashCode())) * 31;
    result = (result + (idTypeParameter == null ? 0 : idTypeParameter.hashCode())) * 31;
    result = (result + (adsId == null ? 0 : adsId.hashCode())) * 31;
    result = (result + (amazonFireAdId == null ? 0 : amazonFireAdId.hashCode())) * 31;
    // The last field is added with no trailing multiply.
    return result + (isAmazonFireAdIdLimitAdTracking == null ? 0 : isAmazonFireAdIdLimitAdTracking.hashCode());
  }

  @Override
  public final String toString() {
    // Builds "PersonallyIdentifiableInformation(name=value, ...)"; StringBuilder.append prints
    // null fields as "null".
    StringBuilder builder = new StringBuilder("PersonallyIdentifiableInformation(appSetId=");
    builder.append(appSetId);
    builder.append(", appSetIdScope=");
    builder.append(appSetIdScope);
    builder.append(", perAppIdV1=");
    builder.append(perAppIdV1);
    builder.append(", paidV1CreationTimeMilliseconds=");
    builder.append(paidV1CreationTimeMilliseconds);
    builder.append(", paidV1CreationTimeSeconds=");
    builder.append(paidV1CreationTimeSeconds);
    builder.append(", perAppIdV2=");
    builder.append(perAppIdV2);
    builder.append(", paidV2CreationTimeMilliseconds=");
    builder.append(paidV2CreationTimeMilliseconds);
    builder.append(", paidV2UserOption=");
    builder.append(paidV2UserOption);
    builder.append(", paidV2PubOption=");
    builder.append(paidV2PubOption);
    builder.append(", adId=");
    builder.append(adId);
    builder.append(", isLimitedAdTracking=");
    builder.append(isLimitedAdTracking);
    builder.append(", idTypeParameter=");
    builder.append(idTypeParameter);
    builder.append(", adsId=");
    // The adsId value, the amazonFireAdId label and value, and the last label are passed to
    // StringBuilderHelper.appendAll in print order.
    StringBuilderHelper.appendAll(builder, adsId, ", amazonFireAdId=", amazonFireAdId, ", isAmazonFireAdIdLimitAdTracking=");
    return builder.append(isAmazonFireAdIdLimitAdTracking).append(")").toString();
  }
}
