// Lexer of a parser, as ParserState holds it; it declares no members.
package unnamed;

public class Lexer {
}
