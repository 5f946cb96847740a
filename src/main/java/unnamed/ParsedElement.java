// An element as a parser hands it on (ParserState, TextRange); the first commit names none of its members.
package unnamed;

public interface ParsedElement {
}
