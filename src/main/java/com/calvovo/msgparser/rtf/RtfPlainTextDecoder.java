package com.calvovo.msgparser.rtf;

import com.calvovo.msgparser.util.CharsetHelper;
import com.calvovo.msgparser.util.ParseCancellation;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.Set;

import unnamed.ArgumentErrors;
import unnamed.ArrayUtils;

final class RtfPlainTextDecoder {
    /**
     * Destination control words whose group content is dropped; matching one sets hidden on the
     * current group's State until its closing brace.
     */
    private static final Set<String> HIDDEN = ArrayUtils.setOf(new String[]{
            "fonttbl", "colortbl", "stylesheet", "info", "pict", "object", "objdata", "filetbl",
            "listtable", "listoverridetable", "fldinst", "generator", "datastore", "themedata",
            "colorschememapping"});

    public RtfPlainTextDecoder() {
    }

    public static String decode(String rtf) {
        var states = new ArrayDeque<State>();
        var state = new State();
        var output = new StringBuilder(Math.min(rtf.length(), 8_192));
        int index = 0;
        int skipAlternate = 0;
        while (index < rtf.length()) {
            ParseCancellation.check();
            int next = index + 1;
            char ch = rtf.charAt(index);
            if (ch == '{') {
                // Nesting beyond 256 saved states is rejected, which bounds the stack size.
                if (states.size() >= 256) {
                    ArgumentErrors.fail("RTF group nesting is too deep");
                    return null;
                }
                states.push(state);
                state = state.copy();
                skipAlternate = 0;
            } else if (ch == '}') {
                // An unmatched '}' keeps the current state instead of popping an empty stack.
                if (!states.isEmpty()) state = states.pop();
                skipAlternate = 0;
            } else if (ch == '\r' || ch == '\n' || ch == '\0') {
                // Raw line breaks and NUL characters are ignored.
            } else if (ch != '\\') {
                if (skipAlternate > 0) skipAlternate--;
                else if (!state.hidden) output.append(ch);
            } else if (next < rtf.length()) {
                int controlIndex = index + 2;
                char control = rtf.charAt(next);
                if (control == '\'') {
                    var bytes = new ByteArrayOutputStream();
                    // Collects a run of \'hh escapes into one byte buffer, so \'c3\'a9 yields
                    // bytes 0xC3 and 0xA9 decoded together with state.charset. A non-hex digit
                    // ends the run, and the characters after the backslash-quote are then read as
                    // ordinary text.
                    while (controlIndex + 1 < rtf.length()) {
                        int high = Character.digit(rtf.charAt(controlIndex), 16);
                        int low = Character.digit(rtf.charAt(controlIndex + 1), 16);
                        if (high < 0 || low < 0) break;
                        controlIndex += 2;
                        if (skipAlternate > 0) skipAlternate--;
                        else if (!state.hidden) bytes.write(high * 16 + low);
                        // Adjacent hex escapes are collected so multi-byte characters decode together.
                        if (controlIndex + 3 < rtf.length() && rtf.charAt(controlIndex) == '\\'
                                && rtf.charAt(controlIndex + 1) == '\'') {
                            // The controlIndex + 3 test makes sure the next escape still has both
                            // hex digits before its backslash and quote are skipped.
                            controlIndex += 2;
                            ParseCancellation.check();
                            continue;
                        }
                        break;
                    }
                    if (bytes.size() > 0) output.append(new String(bytes.toByteArray(), state.charset));
                } else if (isLetter(control)) {
                    // A control word is a run of letters, an optional '-', optional digits and one
                    // optional space delimiter; \fs-20 gives word fs and number -20.
                    int start = next;
                    while (controlIndex < rtf.length() && isLetter(rtf.charAt(controlIndex))) {
                        controlIndex++;
                    }
                    String word = rtf.substring(start, controlIndex);
                    int sign = 1;
                    if (controlIndex < rtf.length() && rtf.charAt(controlIndex) == '-') {
                        sign = -1;
                        controlIndex++;
                    }
                    long parsed = 0L;
                    boolean any = false;
                    while (controlIndex < rtf.length() && rtf.charAt(controlIndex) >= '0'
                            && rtf.charAt(controlIndex) <= '9') {
                        // Clamping at each step to Integer.MAX_VALUE keeps a long digit run from
                        // overflowing the int cast below.
                        parsed = Math.min(Integer.MAX_VALUE,
                                parsed * 10L + rtf.charAt(controlIndex) - '0');
                        controlIndex++;
                        any = true;
                    }
                    if (controlIndex < rtf.length() && rtf.charAt(controlIndex) == ' ')
                        controlIndex++;
                    int number = sign * (int) parsed;
                    // Only the current group's copy is marked, so hiding ends at that group's '}'.
                    if (HIDDEN.contains(word)) state.hidden = true;
                    if ("bin".equals(word) && any) {
                        // \binN skips N raw characters, clamped to 0 and to the text left, so
                        // \bin4 followed by abcd drops abcd.
                        int binary = Math.min(Math.max(0, number),
                                rtf.length() - controlIndex);
                        index = controlIndex + binary;
                        continue;
                    }
                    if ("uc".equals(word) && any) {
                        state.unicodeFallback = Math.max(0, Math.min(255, number));
                    } else if ("ansicpg".equals(word) && any) {
                        try {
                            // The code page number is looked up as a string; if the lookup throws
                            // IllegalArgumentException, the Windows charset is used.
                            state.charset = CharsetHelper.findCharset(Integer.toString(number));
                        } catch (IllegalArgumentException ignored) {
                            state.charset = CharsetHelper.WINDOWS_CHARSET;
                        }
                    } else if ("u".equals(word) && any) {
                        if (!state.hidden) output.append((char) number);
                        skipAlternate = state.unicodeFallback;
                    } else if (!state.hidden) {
                        switch (word) {
                            case "par", "line", "row" -> output.append('\n');
                            case "tab", "cell" -> output.append('\t');
                            case "emdash" -> output.append('\u2014');
                            case "endash" -> output.append('\u2013');
                            case "lquote" -> output.append('\u2018');
                            case "rquote" -> output.append('\u2019');
                            case "ldblquote" -> output.append('\u201c');
                            case "rdblquote" -> output.append('\u201d');
                            case "bullet" -> output.append('\u2022');
                            default -> {
                            }
                        }
                    }
                    index = controlIndex;
                    continue;
                } else {
                    // \* hides the rest of the group; \~ and \_ become a no-break space and a
                    // non-breaking hyphen; only these two and escaped \\, { and } are written, and
                    // any other symbol still uses up one pending fallback character.
                    index = controlIndex;
                    if (control == '*') state.hidden = true;
                    else {
                        char text = control;
                        if (control == '~') text = '\u00A0';
                        if (control == '_') text = '\u2011';
                        if (skipAlternate > 0) {
                            skipAlternate--;
                        } else if (!state.hidden && (control == '\\' || control == '{'
                                || control == '}' || control == '~' || control == '_')) {
                            output.append(text);
                        }
                    }
                    continue;
                }
                // Reached only after a hex escape, resuming after the last escape consumed.
                index = controlIndex;
                continue;
            }
            // Braces, ignored characters, plain text and a backslash at the very end of the input
            // advance one character.
            index = next;
        }
        return output.toString();
    }

    private static boolean isLetter(char value) {
        return value >= 'a' && value <= 'z' || value >= 'A' && value <= 'Z';
    }

    /**
     * Formatting state for one RTF group; copy() gives a child group its own instance, so its
     * changes never reach the parent.
     */
    public static final class State {
        boolean hidden;
        int unicodeFallback = 1;
        Charset charset = CharsetHelper.WINDOWS_CHARSET;

        private State() {
        }

        public State copy() {
            var result = new State();
            result.hidden = hidden;
            result.unicodeFallback = unicodeFallback;
            result.charset = charset;
            return result;
        }
    }
}
