/*
 * Single-method interface mapping one StyleState to a resulting StyleState.
 */
package unnamed;

public interface Transformer2 {
    public StyleState transform(StyleState style);
}
