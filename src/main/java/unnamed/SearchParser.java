/*
 * Parses string-test specifications into StringTest values and matches them against a line of
 * input. parse splits the type spec into optional length and flag parts and reads an optional
 * leading operator from the value. matchPrefix compares the test's text with the input at a start
 * position, returning the matched slice and storing its end in the context's budget.
 */
package unnamed;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchParser implements ValueMatcher {
    /**
     * For "string/20/Bc" group 1 is "/20" and group 2 is "/Bc"; w, W and t are accepted but set
     * nothing.
     */
    public static final Pattern SEARCH_PATTERN = Pattern.compile("[^/]+(/\\d+)?(/[BbcwWt]*)?");

    @Override
    public final void appendValue(StringBuilder sb, Object key, ValueWriter resolver) {
        resolver.write(sb, key);
    }

	@Override
	public Object emptyValue(int phase, byte[] b, boolean complete) {
		return "";
	}
	
	@Override
    public Object readValue(Object text, Long start, boolean initialShaping, Object indexes, ViewThemeHelper matchContext, byte[] lineLevels) {
        // Matches at the context's budget position over the whole byte line.
        return matchPrefix((StringTest) text, matchContext.budget, matchContext, lineLevels, null, lineLevels.length);
    }

	@Override
	public final byte[] prefixBytes(Object string) {
		// Each of the first four chars is narrowed to its low byte; null input or text under four
		// chars gives null.
		if (string != null) {
            String text = ((StringTest) string).text;
            if (text.length() >= 4) {
                byte[] result = new byte[4];
                result[0] = (byte) text.charAt(0);
                result[1] = (byte) text.charAt(1);
                result[2] = (byte) text.charAt(2);
                result[3] = (byte) text.charAt(3);
                return result;
            }
        }
        return null;
	}

	/**
     * Parses a string test.
     *
     * @param typeSpec the type specification with optional length and flag suffixes
     * @param value the value to match, optionally starting with an operator character
     */
	@Override
    public final Object parse(String typeSpec, String value) {
        Matcher structure = SEARCH_PATTERN.matcher(typeSpec);
        boolean matches = structure.matches();
        int mode = MiscUtils.LEGACY_MODE;
        // A spec that doesn't fit the pattern still gives a legacy-mode test over the raw value,
        // with no flags or length.
        if (!matches) {
            return new StringTest(mode, value, false, false, false, 0);
        }

        String text = value;
        String lengthStr = structure.group(1);
        int length = 0;
        if (lengthStr != null && lengthStr.length() > 1) {
            try {
                // Integer.decode reads a leading 0 as octal, so "/010" gives 8 and "/08" throws; a
                // bad or overflowing length makes parse return null.
                length = Integer.decode(lengthStr.substring(1));
            } catch (NumberFormatException e) {
                ErrorReporter2.report("Invalid format for search length: ".concat(value));
                return null;
            }
        }
        String searchFlags = structure.group(2);
        boolean wholeWord = false, boundsCaseSensitive = false, matchCase = false;
        if (searchFlags != null) {
            for (char chr : searchFlags.toCharArray()) {
                switch (chr) {
					case 'B':
					    wholeWord = true;
					    break;
					case 'b':
					    boundsCaseSensitive = true;
					    break;
					case 'c':
					    matchCase = true;
					    break;
					// other characters simply ignored
                }
            }
        }

        // A leading '=', '!', '>' or '<' selects the comparison operator.
        int match = 0;
        if (value.length() != 0) {
            char flag = value.charAt(0);
            // Each k maps to its operator's character code; for "!abc" the match is k = 2, so mode
            // becomes 2 and the text "abc".
            for (int k : IntEnums.values(4)) {
                int m;

                switch (k) {
					case 1:
					    m = 61;
					    break;
					case 2:
					    m = 33;
					    break;
					case 3:
					    m = 62;
					    break;
					case 4:
					    m = 60;
					    break;
					default:
					    throw null;
                }

                if (m == flag) {
                    match = k;
                    break;
                }
            }
        }

        if (match != 0) {
            text = value.substring(1);
            mode = match;
        }

        String normalized = StringEscapes.decode(text);
        return new StringTest(mode, normalized, wholeWord, boundsCaseSensitive, matchCase, length);
    }

    /**
     * Reads lineLevels as unsigned bytes when non-null, otherwise lineChars, never past lineLimit;
     * a negative start, running out of input or an unmatched character gives null.
     */
    public static String matchPrefix(StringTest expr, int matchStart, ViewThemeHelper matchContext, byte[] lineLevels, char[] lineChars, int lineLimit) {
        int mode = expr.mode;
        String text = expr.text;
        boolean containsSpaces = expr.compactBlanks;
        boolean ignoreBounds = expr.optionalBlanks;
        boolean boundsCaseSensitive = expr.ignoreCase;
        if (matchStart < 0) {
            return null;
        }
        int offset = matchStart;
        int j = 0;
        boolean allowNextWhitespace = false;
        while (j < text.length()) {
            char reference = text.charAt(j);
            boolean lastWindowCharacter = j == text.length() - 1;
            char targetChar;
            if (offset >= lineLimit) {
                return null;
            }
            if (lineLevels == null) {
                targetChar = lineChars[offset];
            } else {
                targetChar = (char) (lineLevels[offset] & 0xff);
            }
            offset++;
            if (MiscUtils.compareChars(mode, targetChar, reference, lastWindowCharacter)) {
                if (containsSpaces) allowNextWhitespace = Character.isWhitespace(reference);
                j++;
                continue;
            }
            // Example with compactBlanks set, text "a b" and input "a   b" from 0: once the space
            // has matched, the extra spaces are skipped and 'b' matches at index 4, giving "a   b"
            // with budget 5, provided compareChars accepts equal characters.
            if ((allowNextWhitespace || ignoreBounds) && Character.isWhitespace(targetChar)) {
                // Skip a run of whitespace in the input and retry with the next character.
                while (offset < lineLimit) {
                    if (lineLevels == null) {
                        targetChar = lineChars[offset];
                    } else {
                        targetChar = (char) (lineLevels[offset] & 0xff);
                    }
                    offset++;
                    if (!Character.isWhitespace(targetChar)) break;
                }
                if (MiscUtils.compareChars(mode, targetChar, reference, lastWindowCharacter)) {
                    if (containsSpaces) allowNextWhitespace = Character.isWhitespace(reference);
                    j++;
                    continue;
                }
            }
            // With ignoreCase set, a lowercase text character is retried against the lowercased
            // input, so 'a' can match 'A'; an uppercase text character gets no retry.
            if (!boundsCaseSensitive || !Character.isLowerCase(reference) || !MiscUtils.compareChars(mode, Character.toLowerCase(targetChar), reference, lastWindowCharacter)) {
                return null;
            }
            j++;
        }
        char[] matchedChars;
        if (lineLevels == null) {
            matchedChars = Arrays.copyOfRange(lineChars, matchStart, offset);
        } else {
            matchedChars = new char[offset - matchStart];
            for (int k = 0; k < matchedChars.length; k++) {
                matchedChars[k] = (char) (lineLevels[matchStart + k] & 0xff);
            }
        }
        matchContext.budget = offset;
        return new String(matchedChars);
    }
}
