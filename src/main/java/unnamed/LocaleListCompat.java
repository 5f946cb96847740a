// The app's per-app locale list (AndroidX LocaleListCompat's role) around a platform LocaleList.
package unnamed;

import android.os.LocaleList;

import java.util.Locale;

public final class LocaleListCompat {
    /**
     * Shared empty instance returned for null or empty tags, so forLanguageTags never returns
     * null.
     */
    public static final LocaleListCompat sEmptyLocaleList = new LocaleListCompat(new LocaleListWrapper(LocaleList.getEmptyLocaleList()));

    public final LocaleListWrapper mImpl;

    public LocaleListCompat(LocaleListWrapper impl) {
        this.mImpl = impl;
    }

    /**
     * Null or an empty string gives the shared empty list; any other string is parsed by the
     * platform's LocaleList.forLanguageTags.
     */
    public static LocaleListCompat forLanguageTags(String tags) {
        return tags == null || tags.isEmpty() ? sEmptyLocaleList
                : new LocaleListCompat(new LocaleListWrapper(LocaleList.forLanguageTags(tags)));
    }

    public int size() {
        return mImpl.localeList.size();
    }

    /**
     * An index below zero or at or past size returns null instead of throwing.
     */
    public Locale get(int index) {
        return index >= 0 && index < size() ? mImpl.localeList.get(index) : null;
    }

    public String toLanguageTags() {
        return mImpl.localeList.toLanguageTags();
    }
}
