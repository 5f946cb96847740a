// State of one parse, handed to the translators and schemas that read the input.
package unnamed;

public class ParseContext {
}
