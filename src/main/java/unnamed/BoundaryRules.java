package unnamed;

/** Word-boundary test between two code points (-1 stands for the start or end of the text). */
public final class BoundaryRules {
    /** 1 when a word boundary lies between before and at, 0 when both sides belong to one word or one gap. */
    public static int between(int before, int at) {
        boolean wordBefore = before >= 0 && (Character.isLetterOrDigit(before) || before == '_' || Character.getType(before) == Character.NON_SPACING_MARK);
        boolean wordAt = at >= 0 && (Character.isLetterOrDigit(at) || at == '_' || Character.getType(at) == Character.NON_SPACING_MARK);
        return wordBefore != wordAt ? 1 : 0;
    }
}
