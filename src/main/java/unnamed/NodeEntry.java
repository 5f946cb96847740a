// One attribute, child or namespace entry of ParserState; the first commit names none of its members.
package unnamed;

public class NodeEntry {
}
