package unnamed;

// A style sheet that a mail carries as a part: its text, and the location (Content-Location) it
// was sent under, against which its relative links resolve.
public final class InlineResource {
    public final String content;
    public final String url;

    public InlineResource(String content, String url) {
        this.content = content;
        this.url = url;
    }
}
