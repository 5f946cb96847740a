// Lexer of a parser, as ParserState holds it; the first commit names none of its members.
package unnamed;

public class Lexer {
}
