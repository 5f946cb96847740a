package unnamed;

// The languages the code viewer highlights; id is highlight.js's name ("" lets it detect).
public enum HighlightLanguage {
    AUTO_DETECT(""),
    ADA("ada"),
    C("c"),
    C_PLUS_PLUS("cpp"),
    CSS("css"),
    DART("dart"),
    HAML("haml"),
    HTML("xml"),
    JAVA("java"),
    JAVA_SCRIPT("javascript"),
    JSON("json"),
    KOTLIN("kotlin"),
    LISP("lisp"),
    MARKDOWN("markdown"),
    PYTHON("python"),
    RUST("rust"),
    SQL("sql"),
    TYPE_SCRIPT("typescript"),
    XML("xml"),
    YAML("yaml");

    public final String id;

    HighlightLanguage(String id) {
        this.id = id;
    }
}
