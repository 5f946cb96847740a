/*
 * Wraps a LocaleList and passes equality, hash code and string form through to it, so two wrappers
 * compare by their lists.
 */
package unnamed;

import android.os.LocaleList;

public final class LocaleListWrapper {
    public final LocaleList localeList;

    public LocaleListWrapper(LocaleList localeList) {
        this.localeList = localeList;
    }

    @Override
    public final boolean equals(Object other) {
        // The argument is cast without a type check, so a null or a different type throws instead
        // of returning false.
        LocaleList instanceOfOther = ((LocaleListWrapper) other).localeList;
        return this.localeList.equals(instanceOfOther);
    }

    @Override
    public final int hashCode() {
        return this.localeList.hashCode();
    }

    @Override
    public final String toString() {
        return this.localeList.toString();
    }
}
