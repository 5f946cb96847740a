// Stand-in for the docs API client's text answer (its server is not reachable here).
package unnamed;

public final class TextResult {
    private final String text;

    public TextResult(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
