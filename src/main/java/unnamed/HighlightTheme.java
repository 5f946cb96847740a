package unnamed;

// The code viewer's colour themes; id names the highlight.js style sheet.
public enum HighlightTheme {
    GITHUB_GIST("github-gist"),
    DARK("dark");

    public final String id;

    HighlightTheme(String id) {
        this.id = id;
    }
}
