/* Progress state of a conversion job. */
package unnamed;

public final class ConversionState {
}
