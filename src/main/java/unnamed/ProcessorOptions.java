// The options a BaseProcessor is made with; no file reads a member of them.
package unnamed;

public class ProcessorOptions {
}
