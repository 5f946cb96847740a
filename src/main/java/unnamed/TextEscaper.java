// The base that WaiterFieldUpdaters extends (the futures' atomic helper); it declares no member of its own.
// (TextFormatPrinter and TextFormatPrinter2, out of the build, use this name for a text escaper.)
package unnamed;

public abstract class TextEscaper {
}
