/*
 * Maps Excel built-in number-format indices to format strings that carry a locale directive of the
 * form [$-tag], built from the locale's language tag. getLocalizedBuiltinFormat is the entry
 * point: it replaces a null locale with the default locale and then works per index. It either
 * prefixes the caller's pattern through withLocale, builds currency or accounting layouts from the
 * JDK's currency data, or derives date and time patterns from the locale's short date format or
 * from fixed East Asian patterns for Japanese, Chinese and Korean. Indices without a case return
 * the caller's fallback unchanged, and hasLocaleDirective keeps withLocale from adding a second
 * directive.
 */
package net.telrario.office.ss.util.format;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Locale;
import java.util.regex.Pattern;

import unnamed.CodeUtils;
import unnamed.AppUtils;
import unnamed.ExceptionFactory;

/**
 * Resolves Excel's built-in, locale-dependent number/date format IDs into runtime format patterns
 * that carry a locale directive.
 */
public final class ExcelBuiltinFormatResolver {

    /**
     * Accepts either a hex code of one to eight digits, such as 409, or a hyphenated tag whose
     * alphanumeric segments have up to eight characters each, such as en-US.
     */
    private static final String LOCALE_CODE = "(?:[0-9A-Fa-f]{1,8}|[A-Za-z0-9]{1,8}(?:-[A-Za-z0-9]{1,8})*)";
    /**
     * Matches [$, any text other than a closing bracket, a hyphen, a locale code and ]. Both
     * [$-en-US] from localeDirective and [$$-en-US] from currencyDirective therefore count as
     * directives.
     */
    private static final Pattern LOCALE_DIRECTIVE_PATTERN =
            Pattern.compile("\\[\\$[^\\]]*?-" + LOCALE_CODE + "\\]");

    private ExcelBuiltinFormatResolver() {
    }

    /**
     * Builds an accounting layout from pieces handed to the helper builders: a positive section, a
     * negative section in parentheses, a dash for zero and an @ text section. decimals 0 picks
     * #,##0 and a bare dash; any other value picks #,##0.00 and a dash padded with ??. Without
     * currency, the plain locale directive leads the first section. With currency, the symbol
     * directive goes before or after the number according to isCurrencyPrefix.
     */
    private static String accountingFormat(Locale locale, int decimals, boolean currency) {
        String number = decimals == 0 ? "#,##0" : "#,##0.00";
        String dash = decimals == 0 ? "\"-\"" : "\"-\"??";
        if (!currency) {
            String lcid = localeDirective(locale);
            return CodeUtils.appendThreeStrings(");_(* ", dash, "_);_(@_)",
                    new StringBuilder()
                            .append(lcid).append("_(* ").append(number)
                            .append("_);_(* (").append(number));
        }

        String currencyCode = currencyDirective(locale);
        if (isCurrencyPrefix(locale)) {
            StringBuilder builder = ExceptionFactory.newBuilderFive("_(", currencyCode, "* ", number, "_);_(");
            ExceptionFactory.appendInPlace(builder, currencyCode, "* (", number, ");_(");
            return AppUtils.finishFive(builder, currencyCode, "* ", dash, "_);_(@_)");
        }
        // Suffix placement: each section puts the number, a space, then the symbol directive.
        StringBuilder builder = ExceptionFactory.newBuilderFive("_(* ", number, " ", currencyCode, "_);_(* (");
        ExceptionFactory.appendInPlace(builder, number, ") ", currencyCode, ");_(* ");
        return AppUtils.finishFive(builder, dash, " ", currencyCode, "_);_(@_)");
    }

    /**
     * Yields [$symbol-tag], for example [$$-en-US] for Locale.US. Currency.getInstance throws
     * IllegalArgumentException when the locale has no supported country, such as a language-only
     * locale. The plain locale directive is returned instead, so the result still marks the locale
     * but carries no symbol.
     */
    private static String currencyDirective(Locale locale) {
        try {
            return "[$" + Currency.getInstance(locale).getSymbol(locale)
                    + "-" + locale.toLanguageTag() + "]";
        } catch (IllegalArgumentException ex) {
            return localeDirective(locale);
        }
    }

    /**
     * Produces a positive section and a negative section. The negative section repeats the body in
     * parentheses, and [Red] is inserted before it when accounting is true, which is the case for
     * indices 6 and 8.
     */
    private static String currencyFormat(Locale locale, int decimals, boolean accounting) {
        String number = decimals == 0 ? "#,##0" : "#,##0.00";
        String body = placeCurrency(locale, number);
        return AppUtils.finishFive(
                new StringBuilder(AppUtils.suffixWith(body, ";")),
                accounting ? "[Red]" : "",
                "(", body, ")");
    }

    /**
     * Korean gets Hangul unit markers separated by spaces. Every other locale gets the ideograph
     * markers, including non East Asian locales that reach index 58.
     */
    private static String eastAsianLongDatePattern(Locale locale) {
        return "ko".equals(locale.getLanguage())
                ? "yyyy\"년\" m\"월\" d\"일\""
                : "yyyy\"年\"m\"月\"d\"日\"";
    }

    private static String eastAsianMonthDayPattern(Locale locale) {
        if (!isEastAsian(locale)) {
            return "d-mmm";
        }
        return "ko".equals(locale.getLanguage())
                ? "m\"월\" d\"일\""
                : "m\"月\"d\"日\"";
    }

    /**
     * The caller builds both patterns before this choice is made, so the unused pattern is still
     * computed.
     */
    private static String eastAsianOrDefault(Locale locale, String eastAsianPattern, String fallbackPattern) {
        return ExceptionFactory.buildString(
                new StringBuilder(),
                localeDirective(locale), isEastAsian(locale) ? eastAsianPattern : fallbackPattern);
    }

    /**
     * Chooses by language and, for Chinese, by country. ko comes first; zh with the CN country
     * gets the simplified characters; other zh locales and ja get the traditional forms. Non East
     * Asian locales get plain h:mm or h:mm:ss.
     */
    private static String eastAsianTimePattern(Locale locale, boolean includeSeconds) {
        if (!isEastAsian(locale)) {
            return includeSeconds ? "h:mm:ss" : "h:mm";
        }
        if ("ko".equals(locale.getLanguage())) {
            return includeSeconds ? "h\"시\" mm\"분\" ss\"초\"" : "h\"시\" mm\"분\"";
        }
        if ("zh".equals(locale.getLanguage())
                && Locale.SIMPLIFIED_CHINESE.getCountry().equals(locale.getCountry())) {
            return includeSeconds ? "h\"时\"mm\"分\"ss\"秒\"" : "h\"时\"mm\"分\"";
        }
        return includeSeconds ? "h\"時\"mm\"分\"ss\"秒\"" : "h\"時\"mm\"分\"";
    }

    private static String eastAsianYearMonthPattern(Locale locale) {
        if (!isEastAsian(locale)) {
            return "mmm-yy";
        }
        return "ko".equals(locale.getLanguage())
                ? "yyyy\"년\" m\"월\""
                : "yyyy\"年\"m\"月\"";
    }

    /**
     * formatIndex is the built-in ID. fallbackFormat is used only by the first group of cases, and
     * it is returned as-is for IDs without a case, such as 0, 12, 13, 46 and 49.
     */
    public static String getLocalizedBuiltinFormat(int formatIndex, String fallbackFormat, Locale locale) {
        Locale effectiveLocale = locale != null ? locale : Locale.getDefault();
        // Computed up front for every index, including those that never use it.
        String lcid = localeDirective(effectiveLocale);

        switch (formatIndex) {
            // These keep the given pattern and only gain a locale directive.
            case 1:
            case 2:
            case 3:
            case 4:
            case 9:
            case 10:
            case 11:
            case 37:
            case 38:
            case 39:
            case 40:
            case 45:
            case 47:
            case 48:
                return withLocale(fallbackFormat, effectiveLocale);

            case 5:
                return currencyFormat(effectiveLocale, 0, false);
            case 6:
                return currencyFormat(effectiveLocale, 0, true);
            case 7:
                return currencyFormat(effectiveLocale, 2, false);
            case 8:
                return currencyFormat(effectiveLocale, 2, true);

            // Uses the JDK short date; for example, M/d/yy for Locale.US becomes m/d/yy.
            case 14:
                return ExceptionFactory.newBuilder(lcid).append(shortDatePattern(effectiveLocale)).toString();
            case 15:
                return AppUtils.joinPair(lcid, "d-mmm-yy");
            case 16:
                return AppUtils.joinPair(lcid, "d-mmm");
            case 17:
                return AppUtils.joinPair(lcid, "mmm-yy");
            case 18:
                return AppUtils.joinPair(lcid, "h:mm AM/PM");
            case 19:
                return AppUtils.joinPair(lcid, "h:mm:ss AM/PM");
            case 20:
                return AppUtils.joinPair(lcid, "h:mm");
            case 21:
                return AppUtils.joinPair(lcid, "h:mm:ss");
            case 22:
                return ExceptionFactory.buildString(ExceptionFactory.newBuilder(lcid),
                        shortDatePattern(effectiveLocale), " h:mm");

            // Indices 23 to 26, and 30 below, resolve to the same short date as index 14.
            case 23:
            case 24:
            case 25:
            case 26:
                return ExceptionFactory.newBuilder(lcid).append(shortDatePattern(effectiveLocale)).toString();
            case 27:
                return eastAsianOrDefault(effectiveLocale, "e/m/d", shortDatePattern(effectiveLocale));
            case 28:
            case 29:
                return eastAsianOrDefault(effectiveLocale, eastAsianLongDatePattern(effectiveLocale),
                        shortDatePattern(effectiveLocale));
            case 30:
                return ExceptionFactory.newBuilder(lcid).append(shortDatePattern(effectiveLocale)).toString();
            case 31:
                return eastAsianOrDefault(effectiveLocale, eastAsianLongDatePattern(effectiveLocale),
                        shortDatePattern(effectiveLocale));
            case 32:
                return ExceptionFactory.newBuilder(lcid).append(eastAsianTimePattern(effectiveLocale, false)).toString();
            case 33:
                return ExceptionFactory.newBuilder(lcid).append(eastAsianTimePattern(effectiveLocale, true)).toString();
            case 34:
                return ExceptionFactory.newBuilder(lcid).append(eastAsianYearMonthPattern(effectiveLocale)).toString();
            case 35:
                return ExceptionFactory.newBuilder(lcid).append(eastAsianMonthDayPattern(effectiveLocale)).toString();
            case 36:
                return eastAsianOrDefault(effectiveLocale, "e/m/d", shortDatePattern(effectiveLocale));
            case 41:
                return accountingFormat(effectiveLocale, 0, false);
            case 42:
                return accountingFormat(effectiveLocale, 0, true);
            case 43:
                return accountingFormat(effectiveLocale, 2, false);
            case 44:
                return accountingFormat(effectiveLocale, 2, true);
            case 50:
                return eastAsianOrDefault(effectiveLocale, "e/m/d", shortDatePattern(effectiveLocale));
            case 51:
                return eastAsianOrDefault(effectiveLocale, eastAsianLongDatePattern(effectiveLocale),
                        shortDatePattern(effectiveLocale));
            case 52:
            case 57:
                return ExceptionFactory.newBuilder(lcid).append(eastAsianYearMonthPattern(effectiveLocale)).toString();
            case 53:
            case 54:
                return ExceptionFactory.newBuilder(lcid).append(eastAsianMonthDayPattern(effectiveLocale)).toString();
            case 55:
                return ExceptionFactory.newBuilder(lcid).append(eastAsianTimePattern(effectiveLocale, false)).toString();
            case 56:
                return ExceptionFactory.newBuilder(lcid).append(eastAsianTimePattern(effectiveLocale, true)).toString();
            case 58:
                return ExceptionFactory.buildString(ExceptionFactory.newBuilder(lcid),
                        eastAsianLongDatePattern(effectiveLocale), " AM/PM h:mm:ss");
            case 59:
                // Indices 59 and 60 use fixed patterns for every locale, with no East Asian check.
                return AppUtils.joinPair(lcid, "yyyy. m. d AM/PM h:mm:ss");
            case 60:
                return AppUtils.joinPair(lcid, "AM/PM h:mm:ss");
            default:
                return fallbackFormat;
        }
    }

    /**
     * A null format yields false. find() means the directive can appear anywhere in the format,
     * not only at its start.
     */
    public static boolean hasLocaleDirective(String format) {
        return format != null && LOCALE_DIRECTIVE_PATTERN.matcher(format).find();
    }

    /**
     * The symbol counts as a prefix when the JDK currency pattern has a non-blank positive prefix,
     * or when it has no suffix either. Only a blank prefix together with a non-blank suffix yields
     * false. A currency instance that is not a DecimalFormat also counts as a prefix.
     */
    private static boolean isCurrencyPrefix(Locale locale) {
        NumberFormat probe = NumberFormat.getCurrencyInstance(locale);
        if (probe instanceof DecimalFormat) {
            DecimalFormat decimal = (DecimalFormat) probe;
            return !decimal.getPositivePrefix().trim().isEmpty()
                    || decimal.getPositiveSuffix().trim().isEmpty();
        }
        return true;
    }

    private static boolean isEastAsian(Locale locale) {
        String language = locale.getLanguage();
        return "ja".equals(language) || "zh".equals(language) || "ko".equals(language);
    }

    private static String localeDirective(Locale locale) {
        return "[$-" + locale.toLanguageTag() + "]";
    }

    private static String placeCurrency(Locale locale, String number) {
        String currency = currencyDirective(locale);
        if (isCurrencyPrefix(locale)) {
            return AppUtils.joinPair(currency, number);
        }
        return AppUtils.joinThree(number, " ", currency);
    }

    /**
     * Only uppercase M is lowered, because m is Excel's month letter here; d and y pass through
     * unchanged. A result that is not a SimpleDateFormat yields m/d/yy.
     */
    private static String shortDatePattern(Locale locale) {
        DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT, locale);
        if (format instanceof SimpleDateFormat) {
            String pattern = ((SimpleDateFormat) format).toPattern();
            return pattern.replace('M', 'm');
        }
        return "m/d/yy";
    }

    /**
     * Leaves null, empty, General in any case, the text-only @ and formats that already have a
     * directive unchanged, so repeated calls never stack directives. Otherwise it passes the
     * directive and the format, in that order, to the builder helper.
     */
    public static String withLocale(String format, Locale locale) {
        if (format == null || format.isEmpty() || "General".equalsIgnoreCase(format)
                || "@".equals(format) || hasLocaleDirective(format)) {
            return format;
        }
        Locale effectiveLocale = locale != null ? locale : Locale.getDefault();
        return ExceptionFactory.buildString(
                new StringBuilder(),
                localeDirective(effectiveLocale), format);
    }
}
