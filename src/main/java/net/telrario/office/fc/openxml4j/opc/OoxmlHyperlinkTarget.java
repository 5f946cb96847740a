/*
 * Reads a relationship's target URI, giving null instead of throwing when there is no relationship
 * or the target cannot be read.
 */
package net.telrario.office.fc.openxml4j.opc;

import org.apache.poi.openxml4j.opc.PackageRelationship;
import java.net.URI;

public final class OoxmlHyperlinkTarget {
    private OoxmlHyperlinkTarget() {
    }

    public static URI resolve(PackageRelationship relationship) {
        if (relationship == null) {
            return null;
        }
        // Only IllegalArgumentException is mapped to null; any other runtime failure from the
        // target lookup still propagates.
        try {
            return relationship.getTargetURI();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
