/*
 * Picks the editor UI language from the configuration's locale list: the first full language tag
 * whose primary subtag is supported, or "en" when none match or the configuration is null.
 */
package net.telrario.officereader.ui.edit;

import android.content.res.Configuration;

import java.util.Set;

public final class EditorUiLanguage {
    public static final Set<String> SUPPORTED_LANGUAGES = Set.of(
            "en", "ko", "ja", "zh", "de", "fr", "es", "pt", "it", "nl",
            "sv", "da", "pl", "tr", "ru", "uk", "id", "vi", "hi", "el",
            "hu", "sk", "ku");

    public static String fromConfiguration(Configuration configuration) {
        if (configuration != null) for (int i = 0; i < configuration.getLocales().size(); i++) {
            String language = configuration.getLocales().get(i).toLanguageTag();
            // Only the primary subtag is compared, so "pt-BR" matches "pt" but "pt-BR" itself is
            // returned.
            String primary = language.split("-", 2)[0];
            if (SUPPORTED_LANGUAGES.contains(primary)) return language;
        }
        return "en";
    }
}
