/*
 * Checks that a package's parts, whose declared content types may rest on an incomplete default,
 * still carry usable declarations. It walks the relationship graph breadth-first from the package
 * root. For each reached relationship part and internal target that the supplied candidate set
 * contains, and that the content type manager flags, it requires a valid declared type. Each
 * relationship part must be declared as relationships XML. Each target type must fit the Word role
 * of the relationship that points to it. Any unmet declaration raises an OfficePackageException,
 * and a thread interrupt stops the walk with an InvalidFormatException.
 */
package net.telrario.office.fc.openxml4j.opc;

import org.apache.poi.openxml4j.opc.TargetMode;
import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.openxml4j.opc.PackagePartName;
import org.apache.poi.openxml4j.opc.ZipPackage;
import org.apache.poi.openxml4j.opc.PackagingURIHelper;
import org.apache.poi.openxml4j.opc.PackageRelationshipCollection;
import org.apache.poi.openxml4j.opc.PackageRelationship;
import java.io.InterruptedIOException;
import java.net.URI;
import java.util.ArrayDeque;
import java.util.Set;
import java.util.TreeSet;

import net.telrario.office.fc.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.openxml4j.opc.internal.ContentType;
import org.apache.poi.openxml4j.opc.internal.ContentTypeManager;
import net.telrario.office.util.OfficePackageException;

final class DocxDefaultContentTypeProof {

    private DocxDefaultContentTypeProof() {
    }

    /**
     * Reads the interrupt flag without clearing it, so callers further up still see the interrupt;
     * the InterruptedIOException is attached as the cause so the stop can be told apart from a
     * malformed package.
     */
    private static void checkCancelled() throws InvalidFormatException {
        if (Thread.currentThread().isInterrupted()) {
            InterruptedIOException cause = new InterruptedIOException();
            throw new InvalidFormatException("Office package declaration check stopped", cause);
        }
    }

    /**
     * Turns only a plain relative reference into a part name: an absolute URI, or one with an
     * authority, query or fragment, gives null, as does any target the part-name helper rejects,
     * so callers skip it instead of failing.
     */
    private static PackagePartName internalPartName(PackageRelationship relationship) {
        try {
            URI target = relationship.getTargetURI();
            if (target.isAbsolute() || target.getRawAuthority() != null
                    || target.getRawQuery() != null || target.getRawFragment() != null) {
                return null;
            }
            return PackagingURIHelper.createPartName(target);
        } catch (IllegalArgumentException | InvalidFormatException e) {
            return null;
        }
    }

    private static OfficePackageException unresolved() {
        return new OfficePackageException(OfficePackageException.Reason.INVALID_DOCX_DEFAULT_CONTENT_TYPE);
    }

    /**
     * A null type or one containing a wildcard is rejected before parsing; any other string counts
     * as valid only if the ContentType constructor accepts it.
     */
    private static boolean validType(String contentType) {
        if (contentType == null || contentType.indexOf('*') >= 0) {
            return false;
        }
        try {
            new ContentType(contentType);
            return true;
        } catch (org.apache.poi.openxml4j.exceptions.InvalidFormatException e) {
            return false;
        }
    }

    /**
     * The candidate set both triggers the walk and limits it: only relationship parts and targets
     * found in it are checked or followed.
     */
    public static void verify(ZipPackage zp, ContentTypeManager manager, Set<PackagePartName> candidates)
            throws InvalidFormatException {
        for (PackagePartName startPart : candidates) {
            checkCancelled();
            if (!manager.mayDependOnIncompleteDefault(startPart)) {
                continue;
            }

            // Only non-relationship targets enter the visited set; the root is never added, so a
            // relationship back to it cannot re-queue it.
            Set<PackagePartName> visited = new TreeSet<PackagePartName>();
            ArrayDeque<PackagePartName> queue = new ArrayDeque<PackagePartName>();
            queue.add(PackagingURIHelper.PACKAGE_ROOT_PART_NAME);

            while (!queue.isEmpty()) {
                checkCancelled();
                PackagePartName source = queue.removeFirst();
                // Identity comparison works because the root is queued as this same constant, and
                // no target queued later is that object.
                boolean package_root = (source == PackagingURIHelper.PACKAGE_ROOT_PART_NAME);
                PackagePartName relationshipPartName = PackagingURIHelper.getRelationshipPartName(source);
                // A source whose relationship part is not a candidate is not examined at all, so
                // its outgoing relationships are never followed.
                if (relationshipPartName == null || !candidates.contains(relationshipPartName)) {
                    continue;
                }
                PackageRelationshipCollection relationships = null;
                if (package_root) {
                    zp.ensureRelationships();
                    relationships = zp.relationships;
                } else {
                    PackagePart sourcePart = zp.getPart(source);
                    if (sourcePart != null && sourcePart.hasRelationships()) {
                        relationships = sourcePart.getRelationships();
                    }
                }
                // The relationship part's own declaration is checked before the null test below,
                // so a flagged .rels part with the wrong declared type fails even when the source
                // part has no loaded relationships.
                if (manager.mayDependOnIncompleteDefault(relationshipPartName)
                        && !"application/vnd.openxmlformats-package.relationships+xml".equalsIgnoreCase(
                                manager.getDeclaredContentType(relationshipPartName))) {
                    throw unresolved();
                }
                if (relationships == null) {
                    continue;
                }
                for (PackageRelationship relationship : relationships) {
                    checkCancelled();
                    if (relationship.getTargetMode() != TargetMode.INTERNAL) {
                        continue;
                    }
                    PackagePartName target = internalPartName(relationship);
                    if (target == null || !candidates.contains(target)) {
                        continue;
                    }
                    if (manager.mayDependOnIncompleteDefault(target)) {
                        String type = manager.getDeclaredContentType(target);
                        // The role check gets the root flag, since the same relationship type may
                        // call for a different type at package level than from inside a part.
                        if (!validType(type) || !OfficeContentTypesRecovery
                                .matchesDeclaredWordRole(relationship.getRelationshipType(), type, package_root)) {
                            throw unresolved();
                        }
                    }
                    // Relationship parts are checked but never queued, and each other part is
                    // queued once, so cycles in the graph end.
                    if (!target.isRelationshipPartURI() && visited.add(target)) {
                        queue.addLast(target);
                    }
                }
            }
            // The walk never uses startPart, so one pass from the root covers every candidate; the
            // method returns after the first flagged candidate, and returns without walking if
            // none is flagged.
            return;
        }
    }
}
