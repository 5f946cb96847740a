package net.telrario.officereader;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "net.telrario.officereader";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "5.0.8";
    public static final int VERSION_CODE = 11000508;

    public static final String PURCHASE_ID = "office_reader_plus";
    public static final String SUBSCRIPTION_ID = "office_reader_subscription";

    public static final String AD_ID = "YOUR_AD_UNIT_ID";
    public static final String CLOUD_REWARDED_AD_ID = "YOUR_REWARDED_AD_UNIT_ID";
    public static final String AD_BANNER_ID = "YOUR_BANNER_AD_UNIT_ID";
    public static final String ADMOB_APP_ID = "YOUR_ADMOB_APP_ID";


    public static final String PURCHASE_KEY = "YOUR_PURCHASE_LICENSE_KEY";

    public static final String APP_STORE = "play";
}
