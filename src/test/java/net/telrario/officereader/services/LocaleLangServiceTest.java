/*
 * Pins both directions of LocaleLangService's static conversions: from saved codes to locale tags,
 * and from tags to the picker's codes.
 */
package net.telrario.officereader.services;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How saved and picked language codes map to locale tags and back to the picker's codes. */
@RunWith(RobolectricTestRunner.class)
public class LocaleLangServiceTest {

    @Test
    public void savedCodesBecomeTagsOfSupportedLanguagesOnly() {
        // The b+ form and the -r region form both become hyphenated tags, the older code in
        // becomes id, and surrounding spaces are trimmed.
        assertEquals("zh-Hant-TW", LocaleLangService.toLanguageTag("b+zh+Hant+TW"));
        assertEquals("zh-TW", LocaleLangService.toLanguageTag("zh-rTW"));
        assertEquals("id-ID", LocaleLangService.toLanguageTag("in-rID"));
        assertEquals("fr-CA", LocaleLangService.toLanguageTag(" fr-CA "));
        // sys, an unsupported code and null all give the empty tag.
        assertEquals("", LocaleLangService.toLanguageTag("sys"));
        assertEquals("", LocaleLangService.toLanguageTag("xx"));
        assertEquals("", LocaleLangService.toLanguageTag(null));
    }

    @Test
    public void pickerCodesKeepOnlyTheLanguageExceptChineseScriptsAndIndonesian() {
        // Chinese is mapped by script or region: Hant or HK gives zh-rTW, while Hans or plain zh
        // gives zh-rCN.
        assertEquals("zh-rTW", LocaleLangService.toPickerCode("zh-Hant"));
        assertEquals("zh-rCN", LocaleLangService.toPickerCode("zh-Hans-TW"));
        assertEquals("zh-rTW", LocaleLangService.toPickerCode("zh-HK"));
        assertEquals("zh-rCN", LocaleLangService.toPickerCode("zh"));
        // id goes back to in, other regions are dropped, and an unknown language falls back to
        // sys.
        assertEquals("in", LocaleLangService.toPickerCode("id"));
        assertEquals("pt", LocaleLangService.toPickerCode("pt-BR"));
        assertEquals("sys", LocaleLangService.toPickerCode("xx"));
    }
}
