/*
 * Decides whether an HSDP feature can be used by combining three checks: the feature's own flag,
 * the installed Play Store package, and whether the HSDP service intent resolves. isFeatureEnabled
 * picks one flag check by the enum ordinal, then runs the package check and the service query. The
 * public shouldAttempt methods expose only the flag part. No state is kept, so every call asks the
 * flags and the package manager again.
 */
package com.google.android.play.core.hsdp.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

import unnamed.FeatureFlags;
import unnamed.PlayStoreSignatures;
import unnamed.SignatureSet;

public final class HsdpFeatureHelper {

  /**
   * Never instantiated; every member is static.
   */
  private HsdpFeatureHelper() {
  }

  /**
   * Checks whether the given HSDP feature is enabled.
   *
   * <p>To be enabled, the HSDP feature must meet three criteria:</p>
   *
   * <ol>
   *   <li>Its feature flag must be enabled.</li>
   *   <li>An enabled, correctly signed Play Store that supports service based HSDP must be
   *       installed.</li>
   *   <li>The HSDP service must be resolvable.</li>
   * </ol>
   *
   * @param context A {@link Context} to check signatures and access the package manager.
   * @param feature The feature to enable
   */
  public static boolean isFeatureEnabled(Context context, HsdpFeature feature) {
    HsdpFeature serviceBasedHsdp = HsdpFeature.SERVICE_BASED_HSDP;
    boolean isSupportedByFeatureMode;
    // Ordinals follow the declaration order of HsdpFeature.
    switch (feature.ordinal()) {
      // Cases 0 to 3 map, in order, to the service-based HSDP, prewarm, HPOA and service-based
      // HPOA flags.
      case 0:
        isSupportedByFeatureMode = shouldAttemptServiceBasedHsdp(context);
        break;
      case 1:
        isSupportedByFeatureMode = shouldAttemptPrewarm(context);
        break;
      case 2:
        isSupportedByFeatureMode = shouldAttemptHpoa(context);
        break;
      case 3:
        isSupportedByFeatureMode = shouldAttemptServiceBasedHpoa(context);
        break;
      default:
        // An ordinal with no case here throws, so a new enum constant makes every call for it fail
        // until a case is added.
        throw new RuntimeException(null, null);
    }
    // The && chain short-circuits, so the package lookup runs only when the flag is on, and the
    // service query runs only when both earlier checks pass.
    boolean hasValidService = isSupportedByFeatureMode && isServiceBasedHsdpSupported(context);
    return hasValidService && isServiceAvailable(context);
  }

  private static boolean isServiceAvailable(Context context) {
    Intent intent = HsdpDeepLinkServiceFactory.createHsdpServiceIntent();
    List<ResolveInfo> resolveInfoList =
        context.getPackageManager().queryIntentServices(intent, 0 /* flags */);
    // A null or empty result counts as no service, so at least one matching service must resolve.
    return resolveInfoList != null && !resolveInfoList.isEmpty();
  }

  private static boolean isServiceBasedHsdpSupported(Context context) {
    SignatureSet expectedSignatures = PlayStoreSignatures.expected;
    int versionCode;
    try {
      // GET_SIGNATURES is needed so that packageInfo.signatures is filled for the signature
      // comparison below.
      PackageInfo packageInfo =
          context.getPackageManager()
              .getPackageInfo("com.android.vending", PackageManager.GET_SIGNATURES);
      ApplicationInfo applicationInfo = packageInfo.applicationInfo;
      // A missing ApplicationInfo, a disabled package or a signature mismatch all become version
      // 0, which always fails the threshold.
      if (applicationInfo != null
          && applicationInfo.enabled
          && PlayStoreSignatures.matchesExpected(packageInfo.signatures)) {
        versionCode = packageInfo.versionCode;
      } else {
        versionCode = 0;
      }
    } catch (PackageManager.NameNotFoundException e) {
      versionCode = 0;
    }
    // Minimum Play Store version code with service based HSDP.
    return versionCode >= 80512000;
  }

  /**
   * Checks whether the device should attempt to enable HPOA.
   */
  public static boolean shouldAttemptHpoa(Context context) {
    // Reads only the flag; isFeatureEnabled adds the package and service checks on top.
    return FeatureFlags.isEnabled(context, "flag_enable_hpoa");
  }

  /**
   * Checks whether the device should attempt to prewarm the HSDP service.
   */
  public static boolean shouldAttemptPrewarm(Context context) {
    return FeatureFlags.isEnabled(context, "flag_enable_hsdp_service_prewarm");
  }

  /**
   * Checks whether the device should attempt to enable Service Based HPOA.
   */
  public static boolean shouldAttemptServiceBasedHpoa(Context context) {
    return FeatureFlags.isEnabled(context, "flag_enable_hpoa_in_hsdp_service");
  }

  /**
   * Checks whether the device should attempt to enable Service Based HSDP.
   */
  public static boolean shouldAttemptServiceBasedHsdp(Context context) {
    return FeatureFlags.isEnabled(context, "flag_enable_hsdp_service");
  }
}
