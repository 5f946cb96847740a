/*
 * Writes an assignments source into a value writer by adding its assignments value under the field
 * named assignments. Both arguments are cast, so a source that is not also AssignmentsData fails
 * with ClassCastException.
 */
package unnamed;

import java.io.IOException;

public final class AssignmentsEncoder implements ValueEncoder {
    public static final AssignmentsEncoder INSTANCE = new AssignmentsEncoder();

    public static final FieldName ASSIGNMENTS = FieldName.of("assignments");

    @Override // unnamed.ValueEncoder
    public final void encode(Object obj, Object obj2) throws IOException {
        AssignmentsSource source = (AssignmentsSource) obj;
        ((ValueWriter) obj2).add(ASSIGNMENTS, ((AssignmentsData) source).assignments);
    }
}
