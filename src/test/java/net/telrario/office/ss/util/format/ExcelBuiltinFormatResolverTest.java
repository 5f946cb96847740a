/*
 * Checks that, in the US locale, built-in formats 42 and 44 contain a currency tag beginning
 * "[$$-", while formats 41 and 43 do not.
 */
package net.telrario.office.ss.util.format;

import java.util.Locale;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class ExcelBuiltinFormatResolverTest {
    @Test
    public void accountingFormats42And44CarryTheCurrencyAnd41And43DoNot() {
        for (int index = 41; index <= 44; index++) {
            String format = ExcelBuiltinFormatResolver.getLocalizedBuiltinFormat(index, null, Locale.US);
            assertTrue(format, format.contains("[$$-") == (index == 42 || index == 44));
        }
    }
}
