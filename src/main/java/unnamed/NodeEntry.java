// One attribute, child or namespace entry of ParserState; it declares no members.
package unnamed;

public class NodeEntry {
}
