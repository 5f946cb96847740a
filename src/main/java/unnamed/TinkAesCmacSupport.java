/*
 * Holds static helpers: registration entries for the AES-CMAC key and key-format protos, two-way
 * conversion between Variant and PrefixType, a Bundle merge for ad extras, and a check for
 * media-store Uris. The four static entries are built once when the class loads. The two URL-based
 * entries share one key type URL. No method keeps state between calls.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.security.GeneralSecurityException;

public abstract class TinkAesCmacSupport implements PrimitiveRegistration {
   public static final KeyTypeEntry aesCmacKeyTypeManager;
   public static final KeyFormatTypeEntry aesCmacKeyFormatTypeManager;
   public static final ClassAdapterPair aesCmacKeyManager;
   public static final KeyFormatAdapterPair aesCmacKeyFormatManager;

   static {
      aesCmacKeyManager = new ClassAdapterPair(AesCmacKeyProto.class, new SerializationFunction((byte) 14));
      aesCmacKeyTypeManager = new KeyTypeEntry("type.googleapis.com/google.crypto.tink.AesCmacKey", new SerializationFunction((byte) 15));
      aesCmacKeyFormatManager = new KeyFormatAdapterPair(AesCmacKeyFormatProto.class, new SerializationFunction((byte) 16));
      aesCmacKeyFormatTypeManager = new KeyFormatTypeEntry("type.googleapis.com/google.crypto.tink.AesCmacKey", new SerializationFunction((byte) 17));
   }

   /**
    * Works on a deep copy of source, or on a new Bundle when source is null, so the caller's
    * bundle is left unchanged; a bundle flagged _newBundle is wrapped in a further new Bundle.
    * mad_hac is copied even when absent, _ad is set only for non-empty adJson, and _noRefresh is
    * always true.
    */
   public static Bundle mergeAdBundle(Bundle source, Bundle adInfo) {
      Bundle copy = source == null ? null : source.deepCopy();
      Bundle merged = copy;
      if (copy == null) {
         merged = new Bundle();
      }

      if (merged.getBoolean("_newBundle")) {
         merged = new Bundle(merged);
      }

      merged.putInt("gw", 1);
      merged.putString("mad_hac", adInfo.getString("mad_hac"));
      if (!TextUtils.isEmpty(adInfo.getString("adJson"))) {
         merged.putString("_ad", adInfo.getString("adJson"));
      }

      merged.putBoolean("_noRefresh", true);
      return merged;
   }

   /**
    * Returns true if the Uri is a content Uri of the media provider.
    *
    * @param uri the Uri to check
    * @return true if the Uri has the content scheme and the media authority
    */
   public static boolean isMediaStoreUri(Uri uri) {
      return uri != null && "content".equals(uri.getScheme()) && "media".equals(uri.getAuthority());
   }

   /**
    * Maps each of the four variants to the prefix type of the same name; any other value raises
    * GeneralSecurityException naming it.
    */
   public static PrefixType variantToPrefixType(Variant variant) throws GeneralSecurityException {
      if (variant.equals(Variant.TINK)) {
         return PrefixType.TINK;
      } else if (variant == Variant.CRUNCHY) {
         return PrefixType.CRUNCHY;
      } else if (variant == Variant.RAW) {
         return PrefixType.RAW;
      } else if (variant == Variant.LEGACY) {
         return PrefixType.LEGACY;
      } else {
         String name = String.valueOf(variant);
         throw new GeneralSecurityException("Unable to serialize variant: ".concat(name));
      }
   }

   /**
    * Inverse of variantToPrefixType, throwing for any prefix type outside the same four.
    */
   public static Variant prefixTypeToVariant(PrefixType prefixType) throws GeneralSecurityException {
      if (prefixType == PrefixType.TINK) {
         return Variant.TINK;
      } else if (prefixType == PrefixType.CRUNCHY) {
         return Variant.CRUNCHY;
      } else if (prefixType == PrefixType.LEGACY) {
         return Variant.LEGACY;
      } else if (prefixType == PrefixType.RAW) {
         return Variant.RAW;
      } else {
         String name = String.valueOf(prefixType);
         throw new GeneralSecurityException("Unable to parse OutputPrefixType: ".concat(name));
      }
   }
}
