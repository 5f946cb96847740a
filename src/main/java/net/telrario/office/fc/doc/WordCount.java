package net.telrario.office.fc.doc;

/** The word and character counts of a document's text. */
public class WordCount {
    public long wordCount;
    public long characterCount;
    public long characterCountWithSpace;

    /** Counts words (runs of non-space), characters without spaces, and characters with spaces. */
    public static WordCount of(CharSequence text) {
        WordCount count = new WordCount();
        boolean inWord = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n' || c == '\r' || c == '\uFFFC') {
                inWord = false;
                continue;
            }
            count.characterCountWithSpace++;
            if (Character.isWhitespace(c)) {
                inWord = false;
            } else {
                count.characterCount++;
                if (!inWord) count.wordCount++;
                inWord = true;
            }
        }
        return count;
    }
}
