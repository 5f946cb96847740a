package net.telrario.office.res;

import java.util.Locale;

/** The engine's own texts by key, for the frame's getLocalString. */
public final class ResKit {
    private static final ResKit kit = new ResKit();

    public static ResKit instance() {
        return kit;
    }

    /** The text for a key such as "DIALOG_FIND_NOT_FOUND": its words in sentence case. */
    public String getLocalString(String key) {
        if (key == null || key.isEmpty()) return "";
        String words = key.replaceFirst("^(DIALOG|MENU|SYS|TITLE|STR)_", "").replace('_', ' ').toLowerCase(Locale.ROOT);
        return Character.toUpperCase(words.charAt(0)) + words.substring(1);
    }
}
