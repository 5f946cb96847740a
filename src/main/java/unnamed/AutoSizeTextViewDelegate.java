/*
 * Declares the two auto-size text configuration calls that an implementer must provide.
 */
package unnamed;

public interface AutoSizeTextViewDelegate {
    void setAutoSizeTextTypeUniformWithConfiguration(final int p0, final int p1, final int p2, final int p3);
    
    void setAutoSizeTextTypeWithDefaults(final int p0);
}
