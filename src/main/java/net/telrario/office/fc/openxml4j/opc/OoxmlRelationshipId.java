/*
 * Reads a relationship-id attribute such as r:id or r:embed from a dom4j element or a SAX
 * attribute list. Attributes in the transitional or strict relationships namespace count as exact
 * matches; for image relationships the VML relid attribute also counts. Without an exact match, an
 * unqualified attribute of the same name may be used when the caller allows it. A single shared
 * step picks the result. It rejects more than one exact match, and before falling back from a
 * blank exact value it checks the unqualified id against the source part's relationships.
 */
package net.telrario.office.fc.openxml4j.opc;

import org.apache.poi.openxml4j.opc.TargetMode;
import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.openxml4j.opc.PackagingURIHelper;
import org.apache.poi.openxml4j.opc.PackagePartName;
import org.apache.poi.openxml4j.opc.ZipPackage;
import org.apache.poi.openxml4j.opc.PackageRelationshipCollection;
import org.apache.poi.openxml4j.opc.PackageRelationship;
import java.net.URI;

import net.telrario.office.fc.dom4j.Attribute;
import net.telrario.office.fc.dom4j.Element;
import net.telrario.office.fc.openxml4j.exceptions.InvalidFormatException;
import net.telrario.office.util.OfficePackageException;

import org.xml.sax.Attributes;

public final class OoxmlRelationshipId {
    /**
     * The two namespaces in which a relationship-id attribute is accepted as exact: the
     * transitional form and its strict counterpart.
     */
    private static final String TRANSITIONAL =
            "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
    private static final String STRICT =
            "http://purl.oclc.org/ooxml/officeDocument/relationships";

    private OoxmlRelationshipId() {
    }

    private static OfficePackageException failure(OfficePackageException.Reason reason) {
        return new OfficePackageException(reason);
    }

    /**
     * The first argument is the target part's actual content type. An empty or absent allowed list
     * accepts any type, including null. An allowed entry of exactly "image/" acts as a prefix, so
     * "image/png" passes, while every other entry must match exactly.
     */
    private static boolean matchesContentType(String expected, String[] allowed) {
        if (allowed == null || allowed.length == 0) {
            return true;
        }
        if (expected == null) {
            return false;
        }
        for (String value : allowed) {
            if (value != null && (value.equals(expected)
                    || "image/".equals(value) && expected.startsWith(value))) {
                return true;
            }
        }
        return false;
    }

    private static boolean matchesType(String actual, String expected) {
        if (expected.equals(actual)) {
            return true;
        }
        String prefix = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/";
        return expected.startsWith(prefix)
                && (STRICT + "/").concat(expected.substring(prefix.length())).equals(actual);
    }

    /**
     * When several attributes match, the last exact one and the last unqualified one win, and the
     * exact count lets select detect duplicates. A null element gives null.
     */
    public static String read(ZipPackage zp, PackagePart source, Element element, String localName,
            String relationshipType, boolean allowUnqualified, String... allowedContentTypes) {
        if (element == null) {
            return null;
        }
        int exact = 0;
        String exactValue = null;
        String alternate = null;
        for (int index = 0; index < element.attributeCount(); index++) {
            Attribute attribute = element.attribute(index);
            if (!localName.equals(attribute.getName())) {
                continue;
            }
            String namespace = attribute.getNamespaceURI();
            // The VML relid attribute lives in the Office namespace, not the relationships one. It
            // is accepted only when both the name and the requested type are those of an image
            // relationship.
            boolean imageRelId = "relid".equals(localName)
                    && "http://schemas.openxmlformats.org/officeDocument/2006/relationships/image".equals(relationshipType)
                    && "urn:schemas-microsoft-com:office:office".equals(namespace);
            if (TRANSITIONAL.equals(namespace) || STRICT.equals(namespace) || imageRelId) {
                exact++;
                exactValue = attribute.getValue();
            } else if (allowUnqualified && (namespace == null || namespace.isEmpty())) {
                alternate = attribute.getValue();
            }
        }
        return select(zp, source, exactValue, alternate, exact, relationshipType, allowedContentTypes);
    }

    public static String readAttributes(ZipPackage zp, PackagePart source, Attributes attributes, String localName,
            String relationshipType, boolean allowUnqualified, String... allowedContentTypes) {
        if (attributes == null) {
            return null;
        }
        int exact = 0;
        String exactValue = null;
        String alternate = null;
        for (int index = 0; index < attributes.getLength(); index++) {
            String attributeLocal = attributes.getLocalName(index);
            String qualified = attributes.getQName(index);
            // An attribute matches by local name or, when the parser reports an empty local name
            // as non-namespace-aware SAX does, by its qualified name; "r:id" therefore never
            // matches "id" in that mode.
            if (!localName.equals(attributeLocal)
                    && (!attributeLocal.isEmpty() || !localName.equals(qualified))) {
                continue;
            }
            String namespace = attributes.getURI(index);
            boolean imageRelId = "relid".equals(localName)
                    && "http://schemas.openxmlformats.org/officeDocument/2006/relationships/image".equals(relationshipType)
                    && "urn:schemas-microsoft-com:office:office".equals(namespace);
            if (TRANSITIONAL.equals(namespace) || STRICT.equals(namespace) || imageRelId) {
                exact++;
                exactValue = attributes.getValue(index);
            } else if (allowUnqualified && (namespace == null || namespace.isEmpty())
                    && localName.equals(qualified)) {
                alternate = attributes.getValue(index);
            }
        }
        return select(zp, source, exactValue, alternate, exact, relationshipType, allowedContentTypes);
    }

    /**
     * With two or more exact attributes it fails. With none it returns the unqualified value,
     * possibly null. With a blank exact value and a non-blank unqualified one, the unqualified id
     * is returned only after validation. Otherwise the exact value is returned as is, even when
     * blank.
     */
    private static String select(ZipPackage zp, PackagePart source, String exactValue, String alternate,
            int exactCount, String relationshipType, String[] allowedContentTypes) {
        if (exactCount > 1) {
            throw failure(OfficePackageException.Reason.INVALID_RELATIONSHIPS_PART);
        }
        if (exactCount == 0) {
            return alternate;
        }
        if (xmlBlank(exactValue) && !xmlBlank(alternate)) {
            validateAlternative(zp, source, alternate, relationshipType, allowedContentTypes);
            return alternate;
        }
        return exactValue;
    }

    /**
     * Every requirement fails with an exception; it has no return value. The checks run in order:
     * inputs present, id unambiguous and present, relationship type matching, internal mode, a
     * plain relative target, an existing part, and then its content type. The first failure
     * decides the reported reason.
     */
    private static void validateAlternative(ZipPackage zp, PackagePart source, String id,
            String relationshipType, String[] allowedContentTypes) {
        if (zp == null || source == null || relationshipType == null || relationshipType.isEmpty()) {
            throw failure(OfficePackageException.Reason.INVALID_RELATIONSHIPS_PART);
        }
        PackageRelationshipCollection relationships;
        try {
            relationships = source.getRelationships();
        } catch (InvalidFormatException e) {
            throw new OfficePackageException(OfficePackageException.Reason.INVALID_RELATIONSHIPS_PART, e);
        }
        // An id shared by several relationships is rejected instead of guessing which one the
        // attribute means.
        if (relationships.isRelationshipIdAmbiguous(id)) {
            throw failure(OfficePackageException.Reason.INVALID_RELATIONSHIPS_PART);
        }
        PackageRelationship relationship = relationships.getRelationshipByID(id);
        if (relationship == null) {
            throw failure(OfficePackageException.Reason.MISSING_DRAWING_RELATIONSHIP);
        }
        if (!matchesType(relationship.getRelationshipType(), relationshipType)) {
            throw failure(OfficePackageException.Reason.UNSUPPORTED_DRAWING_RELATIONSHIP);
        }
        if (relationship.getTargetMode() != TargetMode.INTERNAL) {
            throw failure(OfficePackageException.Reason.INVALID_DRAWING_TARGET);
        }
        PackagePartName partName;
        try {
            URI target = relationship.getTargetURI();
            // Only a plain relative reference can name a part inside the package; any URI with a
            // scheme, authority, query or fragment is refused.
            if (target == null || target.isAbsolute() || target.getRawAuthority() != null
                    || target.getRawQuery() != null || target.getRawFragment() != null) {
                throw failure(OfficePackageException.Reason.INVALID_DRAWING_TARGET);
            }
            partName = PackagingURIHelper.createPartName(target);
        } catch (InvalidFormatException | IllegalArgumentException e) {
            throw failure(OfficePackageException.Reason.INVALID_DRAWING_TARGET);
        }
        PackagePart target = zp.getPart(partName);
        if (target == null) {
            throw failure(OfficePackageException.Reason.MISSING_DRAWING_PART);
        }
        // A null or empty allowed list skips this check, so any target type is accepted.
        if (!matchesContentType(target.getContentType(), allowedContentTypes)) {
            throw failure(OfficePackageException.Reason.INVALID_RELATIONSHIPS_PART);
        }
    }

    /**
     * Only space, tab, carriage return and line feed count as blank; other Unicode whitespace
     * makes the value non-blank.
     */
    private static boolean xmlBlank(String value) {
        if (value == null || value.isEmpty()) {
            return true;
        }
        for (int index = 0; index < value.length(); index++) {
            char character = value.charAt(index);
            if (character != ' ' && character != '\t' && character != '\r' && character != '\n') {
                return false;
            }
        }
        return true;
    }
}
