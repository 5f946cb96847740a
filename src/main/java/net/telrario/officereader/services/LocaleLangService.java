/*
 * Keeps the app's display language in one of two stores and reads it back as a picker code. On API
 * 33 and later the system LocaleManager holds the app locale list, and a one-time migration copies
 * in the value once saved in shared preferences under LEGACY_KEY. Below 33 that preference is the
 * source, and initialize or setLocale pushes it into AppLocaleStore. getSelectedLanguage reduces
 * the first active tag to a picker code, which getLanguageIndex and getLanguageString turn into a
 * position and a label. The Companion converts between saved codes, BCP 47 tags and picker codes,
 * and a shared lock orders framework writes.
 */
package net.telrario.officereader.services;

import android.app.LocaleManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import net.telrario.officereader.R;

import unnamed.CollectionUtils;
import unnamed.StringSearch;
import unnamed.ArrayUtils;
import unnamed.AppLocaleStore;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.LocaleListHelper;
import unnamed.PreferenceHelper;
import unnamed.LocaleListCompat;
import unnamed.LocaleListWrapper;
import unnamed.ErrorReporter2;

/**
 * 앱 내 언어/로케일 설정을 관리하는 서비스.
 *
 * API 33+에서는 framework [LocaleManager]가 로케일을 보관하고,
 * 그 이하에서는 SharedPreferences의 [LEGACY_KEY]에 저장한 값을 복구한다.
 */
public final class LocaleLangService {
    /**
     * API 33+ 전용 마커. true면 [LEGACY_KEY] 값이 이미 framework로 넘겨졌으므로
     * 마이그레이션을 다시 시도하지 않는다.
     */
    public static final String FRAMEWORK_MIGRATED_KEY = "APP_LOCALES_FRAMEWORK_MIGRATED";
    /**
     * Shared-preferences key holding the BCP 47 tag written by setLocale, or "sys" when that tag
     * was empty; readers default to "sys" and pass the value through toLanguageTag, which also
     * accepts picker codes and b+ forms.
     */
    public static final String LEGACY_KEY = "LOCALE_LANGUAGE_KEY";
    public static final Companion Companion = new Companion(null);

    /** [setLocale]과 [migrateLegacyLocaleIfNeeded]의 framework 쓰기를 직렬화하는 락 */
    public static final Object LOCALE_MANAGER_SYNC = new Object();

    /**
     * Language subtags accepted by toLanguageTag; both "id" and "in" are listed so Indonesian
     * passes whichever code Locale reports, and anything else collapses to the empty tag, meaning
     * the system default.
     */
    public static final Set supportedLanguages = ArrayUtils.setOf(new String[]{"ko", "en", "ja", "zh", "de", "fr", "es",
            "pt", "it", "nl", "sv", "da", "pl", "tr", "ru", "uk", "id", "in", "vi", "hi", "el", "hu", "sk", "ku"});

    /**
     * Used for preferences, the LocaleManager lookup, label strings and as the base of the
     * localized context.
     */
    public final Context context;

    public LocaleLangService(Context context) {
        this.context = context;
    }

    /**
     * Static shortcut to Companion.toLanguageTag; returns "" for "sys", blank or unsupported
     * input.
     */
    public static final String toLanguageTag(String languageCode) {
        return Companion.toLanguageTag(languageCode);
    }

    /**
     * Static shortcut to Companion.toPickerCode; returns "sys" whenever the tag conversion yields
     * "".
     */
    public static final String toPickerCode(String languageCode) {
        return Companion.toPickerCode(languageCode);
    }

    /**
     * The callers shown reach this only on API 33 and later; if the service lookup yields null, it
     * is reported through ErrorReporter2.fail and null is returned.
     */
    public final LocaleManager getLocaleManager() {
        Object localeManager = context.getSystemService(LocaleManager.class);
        if (localeManager != null) {
            return (LocaleManager) localeManager;
        }
        ErrorReporter2.fail("Required value was null.");
        return null;
    }

    /**
     * 레거시 값을 framework로 1회 넘기는 진입점 (API 33+ 전용, 단방향).
     * framework에 이미 값이 있으면 덮어쓰지 않는다.
     */
    public final void migrateLegacyLocaleIfNeeded() {
        // Holding the lock across the check and the write keeps setLocale from storing a user
        // choice between the emptiness check and the legacy write, so a stale saved value cannot
        // overwrite it.
        synchronized (LOCALE_MANAGER_SYNC) {
            if (!PreferenceHelper.getPreferences(this.context).getBoolean(FRAMEWORK_MIGRATED_KEY, false)) {
                LocaleManager localeManager = getLocaleManager();
                // A non-empty framework list already reflects a choice, so the legacy value is
                // copied only into an empty one.
                if (localeManager.getApplicationLocales().isEmpty()) {
                    // With nothing saved, the default "sys" converts to "" and nothing is written;
                    // a saved "zh-rTW" becomes "zh-TW".
                    String legacyForMigration = Companion.toLanguageTag(
                            PreferenceHelper.getPreferences(this.context).getString(LEGACY_KEY, "sys"));
                    if (legacyForMigration.length() > 0) {
                        localeManager.setApplicationLocales(LocaleList.forLanguageTags(legacyForMigration));
                    }
                }
                Context context = this.context;
                // The flag is set whether or not anything was copied, so later calls skip the
                // body; commit writes it synchronously rather than in the background.
                if (!PreferenceHelper.getPreferences(context).getBoolean(FRAMEWORK_MIGRATED_KEY, false)) {
                    PreferenceHelper.getPreferences(context).edit().putBoolean(FRAMEWORK_MIGRATED_KEY, true).commit();
                }
            }
        }
    }

    public final Context getContext() {
        return context;
    }

    /**
     * Maps the picker code to a position index, 0 for "sys" or any unmatched code; positions
     * follow this chain rather than alphabetical order, e.g. "zh-rCN" gives 10 and "sk" gives 24.
     * Comparisons ignore case, and "id" or a bare "zh" never arrive here because toPickerCode
     * rewrites them.
     */
    public final int getLanguageIndex() {
        String lang = getSelectedLanguage();
        if ("de".equalsIgnoreCase(lang)) {
            return 1;
        }
        if ("en".equalsIgnoreCase(lang)) {
            return 2;
        }
        if ("fr".equalsIgnoreCase(lang)) {
            return 3;
        }
        if ("ko".equalsIgnoreCase(lang)) {
            return 4;
        }
        if ("sv".equalsIgnoreCase(lang)) {
            return 5;
        }
        if ("es".equalsIgnoreCase(lang)) {
            return 6;
        }
        if ("in".equalsIgnoreCase(lang)) {
            return 7;
        }
        if ("nl".equalsIgnoreCase(lang)) {
            return 8;
        }
        if ("zh-rTW".equalsIgnoreCase(lang)) {
            return 9;
        }
        if ("zh-rCN".equalsIgnoreCase(lang)) {
            return 10;
        }
        if ("ru".equalsIgnoreCase(lang)) {
            return 11;
        }
        if ("uk".equalsIgnoreCase(lang)) {
            return 12;
        }
        if ("it".equalsIgnoreCase(lang)) {
            return 13;
        }
        if ("pt".equalsIgnoreCase(lang)) {
            return 14;
        }
        if ("pl".equalsIgnoreCase(lang)) {
            return 15;
        }
        if ("tr".equalsIgnoreCase(lang)) {
            return 16;
        }
        if ("ku".equalsIgnoreCase(lang)) {
            return 17;
        }
        if ("ja".equalsIgnoreCase(lang)) {
            return 18;
        }
        if ("vi".equalsIgnoreCase(lang)) {
            return 19;
        }
        if ("da".equalsIgnoreCase(lang)) {
            return 20;
        }
        if ("el".equalsIgnoreCase(lang)) {
            return 21;
        }
        if ("hu".equalsIgnoreCase(lang)) {
            return 22;
        }
        if ("hi".equalsIgnoreCase(lang)) {
            return 23;
        }
        if ("sk".equalsIgnoreCase(lang)) {
            return 24;
        }
        return 0;
    }

    /**
     * Returns the localized label for the same picker codes that getLanguageIndex handles, with
     * the system-default label for "sys" or anything unmatched.
     */
    public final String getLanguageString() {
        String lang = getSelectedLanguage();
        if ("ko".equalsIgnoreCase(lang)) {
            return context.getString(R.string.lbl_language_ko);
        }
        if ("fr".equalsIgnoreCase(lang)) {
            return context.getString(R.string.lbl_language_fr);
        }
        if ("de".equalsIgnoreCase(lang)) {
            return context.getString(R.string.lbl_language_de);
        }
        if ("en".equalsIgnoreCase(lang)) {
            return context.getString(R.string.lbl_language_en);
        }
        if ("sv".equalsIgnoreCase(lang)) {
            return context.getString(R.string.lbl_language_sv);
        }
        if ("zh-rTW".equalsIgnoreCase(lang)) {
            return context.getString(R.string.lbl_language_zh_rTW);
        }
        if ("zh-rCN".equalsIgnoreCase(lang)) {
            return context.getString(R.string.lbl_language_zh_rCN);
        }
        if ("es".equalsIgnoreCase(lang)) {
            return context.getString(R.string.lbl_language_es);
        }
        if ("in".equalsIgnoreCase(lang)) {
            return context.getString(R.string.lbl_language_in);
        }
        if ("nl".equalsIgnoreCase(lang)) {
            return context.getString(R.string.lbl_language_nl);
        }
        if ("ru".equalsIgnoreCase(lang)) {
            return context.getString(R.string.lbl_language_ru);
        }
        if ("uk".equalsIgnoreCase(lang)) {
            return context.getString(R.string.lbl_language_uk);
        }
        if ("it".equalsIgnoreCase(lang)) {
            return context.getString(R.string.lbl_language_it);
        }
        if ("pt".equalsIgnoreCase(lang)) {
            return context.getString(R.string.lbl_language_pt);
        }
        if ("pl".equalsIgnoreCase(lang)) {
            return context.getString(R.string.lbl_language_pl);
        }
        if ("tr".equalsIgnoreCase(lang)) {
            return context.getString(R.string.lbl_language_tr);
        }
        if ("ku".equalsIgnoreCase(lang)) {
            return context.getString(R.string.lbl_language_ku);
        }
        if ("ja".equalsIgnoreCase(lang)) {
            return context.getString(R.string.lbl_language_ja);
        }
        if ("vi".equalsIgnoreCase(lang)) {
            return context.getString(R.string.lbl_language_vi);
        }
        if ("da".equalsIgnoreCase(lang)) {
            return context.getString(R.string.lbl_language_da);
        }
        if ("el".equalsIgnoreCase(lang)) {
            return context.getString(R.string.lbl_language_el);
        }
        if ("hu".equalsIgnoreCase(lang)) {
            return context.getString(R.string.lbl_language_hu);
        }
        if ("hi".equalsIgnoreCase(lang)) {
            return context.getString(R.string.lbl_language_hi);
        }
        if ("sk".equalsIgnoreCase(lang)) {
            return context.getString(R.string.lbl_language_sk);
        }
        return context.getString(R.string.lbl_theme_system_default);
    }

    /**
     * 로케일이 적용된 Context 반환.
     * API 33+는 framework가 로케일을 관리하므로 원본 Context를 그대로 반환하고,
     * 그 이하에서는 앱 로케일과 Configuration 로케일을 병합한 새 Context를 만든다.
     */
    public final Context getLocalizedContext() {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 33) {
            return context;
        }
        LocaleListCompat appLocales;
        if (sdk >= 33) {
            migrateLegacyLocaleIfNeeded();
            LocaleList applicationLocales = getLocaleManager().getApplicationLocales();
            appLocales = new LocaleListCompat(new LocaleListWrapper(applicationLocales));
        } else {
            if (sdk >= 33) {
                Object localeManager = AppLocaleStore.getLocaleManager();
                if (localeManager != null) {
                    LocaleList list = LocaleListHelper.getApplicationLocales(localeManager);
                    appLocales = new LocaleListCompat(new LocaleListWrapper(list));
                } else {
                    appLocales = LocaleListCompat.sEmptyLocaleList;
                }
            } else {
                // Below 33 this reads the list stored by initialize or setLocale through
                // AppLocaleStore.set; before either has run it can be null, and an empty list is
                // used.
                appLocales = AppLocaleStore.storedLocales;
                if (appLocales == null) {
                    appLocales = LocaleListCompat.sEmptyLocaleList;
                }
            }
        }
        // Configuration locales are appended after the app's own so the merged list keeps the
        // system languages as fallbacks behind the chosen one.
        LocaleList configLocales = context.getApplicationContext().getResources().getConfiguration().getLocales();

        // LinkedHashSet keeps first-seen order and drops repeats, which LocaleList would reject:
        // app [fr] with configuration [en-US, fr] merges to [fr, en-US].
        LinkedHashSet<Locale> merged = new LinkedHashSet<>();
        int frameworkSize = appLocales.size();
        for (int i = 0; i < frameworkSize; i++) {
            Locale locale = appLocales.get(i);
            // Null entries are skipped because LocaleList throws on null elements.
            if (locale != null) {
                merged.add(locale);
            }
        }
        int configSize = configLocales.size();
        for (int i = 0; i < configSize; i++) {
            merged.add(configLocales.get(i));
        }

        // Copying the current configuration means only the locales and the layout direction
        // change; if the merged list is empty, the copied layout direction stays.
        Configuration overlaid = new Configuration(context.getResources().getConfiguration());
        overlaid.setLocales(new LocaleList(merged.toArray(new Locale[0])));
        // 레이아웃 방향(RTL 등)은 첫 번째 로케일을 따른다
        Locale first = CollectionUtils.firstOrNull(merged);
        if (first != null) {
            overlaid.setLayoutDirection(first);
        }
        return context.createConfigurationContext(overlaid);
    }

    public final String getPersistedData(String defaultValue) {
        return getSelectedLanguage();
    }

    public final String getSelectedLanguage() {
        Companion companion = Companion;
        int sdk = Build.VERSION.SDK_INT;
        LocaleListCompat appLocales;
        // On API 33+ the migration runs first so that any legacy value is already in the framework
        // list before it is read.
        if (sdk >= 33) {
            migrateLegacyLocaleIfNeeded();
            LocaleList applicationLocales = getLocaleManager().getApplicationLocales();
            appLocales = new LocaleListCompat(new LocaleListWrapper(applicationLocales));
        } else {
            if (sdk >= 33) {
                Object localeManager = AppLocaleStore.getLocaleManager();
                if (localeManager != null) {
                    LocaleList list = LocaleListHelper.getApplicationLocales(localeManager);
                    appLocales = new LocaleListCompat(new LocaleListWrapper(list));
                } else {
                    appLocales = LocaleListCompat.sEmptyLocaleList;
                }
            } else {
                appLocales = AppLocaleStore.storedLocales;
                if (appLocales == null) {
                    appLocales = LocaleListCompat.sEmptyLocaleList;
                }
            }
        }
        // For a list [zh-Hant-TW, en] the tags read "zh-Hant-TW,en", and the part before the comma
        // becomes "zh-rTW"; an empty list gives "" and therefore "sys".
        String tags = appLocales.mImpl.localeList.toLanguageTags();
        // 첫 번째 로케일만 picker 코드로 변환
        return companion.toPickerCode(StringSearch.substringBefore(tags, ','));
    }

    /**
     * 저장된 로케일 복구.
     * API 33+: 레거시 값 마이그레이션만 수행, API 32 이하: [LEGACY_KEY] 값을 앱 로케일로 설정.
     */
    public final void initialize() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            migrateLegacyLocaleIfNeeded();
            return;
        }
        // A missing or unsupported saved value converts to "" before parsing, so only supported
        // languages are restored.
        LocaleListCompat savedLocales = LocaleListCompat.forLanguageTags(
                Companion.toLanguageTag(PreferenceHelper.getPreferences(context).getString(LEGACY_KEY, "sys")));
        AppLocaleStore.set(savedLocales);
    }

    /**
     * Restores the saved language before the context is used and returns it unchanged; resources
     * in the chosen language come from getLocalizedContext.
     */
    public final Context onAttach() {
        initialize();
        return context;
    }

    public final Context setLocale(String languageCode) {
        // Normalizing first turns "sys", blank or unsupported codes into "", and on API 33+ an
        // empty list resets the app to the system language.
        String uiCode = Companion.toLanguageTag(languageCode);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            synchronized (LOCALE_MANAGER_SYNC) {
                getLocaleManager().setApplicationLocales(LocaleList.forLanguageTags(uiCode));
                // 사용자가 직접 설정했으므로 이후 레거시 마이그레이션은 하지 않는다
                Context context = this.context;
                if (!PreferenceHelper.getPreferences(context).getBoolean(FRAMEWORK_MIGRATED_KEY, false)) {
                    PreferenceHelper.getPreferences(context).edit().putBoolean(FRAMEWORK_MIGRATED_KEY, true).commit();
                }
            }
        } else {
            // Below 33 the tag is saved with apply, which writes in the background, and an empty
            // tag is saved as "sys" so initialize reads back the same choice.
            PreferenceHelper.getPreferences(this.context).edit()
                    .putString(LEGACY_KEY, uiCode.length() == 0 ? "sys" : uiCode).apply();
            AppLocaleStore.set(LocaleListCompat.forLanguageTags(uiCode));
        }
        // On API 33+ this is the original context; below that, a context whose resources put the
        // new locale first.
        return getLocalizedContext();
    }

    /**
     * Stateless conversions shared by the static wrappers and the instance methods; toPickerCode
     * goes through toLanguageTag, so both accept saved tags, picker codes and b+ forms.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {}

        /**
         * 저장/선택된 언어 코드를 BCP 47 태그로 변환.
         * "sys"나 빈 값, 지원하지 않는 언어는 빈 문자열을 반환한다.
         */
        public final String toLanguageTag(String languageCode) {
            if (languageCode != null && !StringSearch.isBlank(languageCode) && !languageCode.equalsIgnoreCase("sys")) {
                String normalized = StringSearch.trim(languageCode).toString();
                // Saved B+ tag values must map back to Android tags for Locale parsing.
                if (normalized.regionMatches(true, 0, "b+", 0, 2)) {
                    // The prefix check ignores case, so "b+zh+Hant+TW" and "B+zh+Hant+TW" both
                    // become "zh-Hant-TW".
                    normalized = normalized.substring(2).replace('+', '-');
                }
                // 리소스 한정자 형식의 지역 접두사 "-r"을 "-"로 바꾼다 (zh-rTW -> zh-TW)
                Pattern pattern = Pattern.compile("-r(?=[A-Za-z]{2}(?:-|$)|[0-9]{3}(?:-|$))");
                // "-r" is removed only before a two-letter region or a three-digit area code that
                // ends the tag or is followed by a hyphen, so "es-r419" becomes "es-419" and other
                // subtags are untouched.
                String tag = pattern.matcher(normalized).replaceAll("-");
                // "in" and "in-…" are rewritten to start with "id" before parsing, e.g. "in-rID"
                // becomes "in-ID" and then "id-ID".
                Locale locale = Locale.forLanguageTag(tag.equalsIgnoreCase("in") || tag.regionMatches(true, 0, "in-", 0, 3)
                        ? "id".concat(tag.substring(2)) : tag);
                // Only the language subtag is checked, so any region or script on a supported
                // language passes; the result is Locale's canonical tag, e.g. "zh-TW".
                if (LocaleLangService.supportedLanguages.contains(locale.getLanguage())) {
                    return locale.toLanguageTag();
                }
            }
            return "";
        }

        /**
         * 언어 코드를 언어 선택 화면에서 쓰는 코드로 변환 ("sys", "in", "zh-rTW", "zh-rCN" 등).
         */
        public final String toPickerCode(String languageCode) {
            // Because the tag conversion comes first, "sys", blank and unsupported input all yield
            // "sys".
            String tag = toLanguageTag(languageCode);
            if (tag.length() == 0) {
                return "sys";
            }
            Locale locale = Locale.forLanguageTag(tag);
            String language = locale.getLanguage();
            // Chinese is resolved by script first, then by region: Hant or TW, HK or MO gives
            // "zh-rTW", and Hans, any other region or none gives "zh-rCN", so "zh-HK" gives
            // "zh-rTW".
            if ("zh".equals(language)) {
                if ("Hant".equalsIgnoreCase(locale.getScript())) {
                    return "zh-rTW";
                }
                if ("Hans".equalsIgnoreCase(locale.getScript())) {
                    return "zh-rCN";
                }
                if (ArrayUtils.setOf(new String[]{"TW", "HK", "MO"}).contains(locale.getCountry())) {
                    return "zh-rTW";
                }
                return "zh-rCN";
            } else if ("in".equals(language)) {
                return "in";
            } else if ("id".equals(language)) {
                return "in";
            }
            // Other languages drop region and script, so "pt-BR" gives "pt".
            return locale.getLanguage();
        }
    }
}
