// State of one printing run, handed to the translators that write the output.
package unnamed;

public class PrintContext {
}
