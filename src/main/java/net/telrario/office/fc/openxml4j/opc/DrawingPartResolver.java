/*
 * Turns drawing relationships into package parts and reports every failure as an
 * InvalidFormatException wrapping an OfficePackageException that carries a reason.
 * resolveChartInternal checks the chart relationship type and then delegates to resolveInternal,
 * which parses the target URI and looks the part up in the ZipPackage. The three public predicates
 * inspect such an exception afterwards. Each accepts it only when the wrapped failure has the
 * expected reason and no further cause, and the relationship is an internal image link from the
 * given part of the same package. isConfirmedMissingImage and isUnavailableInternalImage then add
 * their own package-level check.
 */
package net.telrario.office.fc.openxml4j.opc;

import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.openxml4j.opc.PackagingURIHelper;
import org.apache.poi.openxml4j.opc.PackagePartName;
import org.apache.poi.openxml4j.opc.ZipPackage;
import org.apache.poi.openxml4j.opc.TargetMode;
import org.apache.poi.openxml4j.opc.PackageRelationship;
import net.telrario.office.fc.openxml4j.exceptions.InvalidFormatException;
import net.telrario.office.util.OfficePackageException;

/**
 * Resolves drawing relationships to package parts and classifies image reference failures.
 */
public final class DrawingPartResolver
{
	/**
	 * Strict-conformance relationship types; the transitional types are compared inline as string
	 * literals.
	 */
	private static final String STRICT_CHART_RELATIONSHIP = "http://purl.oclc.org/ooxml/officeDocument/relationships/chart";
	private static final String STRICT_IMAGE_RELATIONSHIP = "http://purl.oclc.org/ooxml/officeDocument/relationships/image";

	private DrawingPartResolver()
	{
	}

	/**
	 * Every failure gets the same message, so callers must read the reason from the wrapped
	 * OfficePackageException, as isIsolatedImageFailure does.
	 */
	private static InvalidFormatException invalidReference(OfficePackageException.Reason reason)
	{
		return new InvalidFormatException("Invalid internal drawing relationship", new OfficePackageException(reason));
	}

	// True when an image part is missing and the package confirms that the internal target is absent.
	public static boolean isConfirmedMissingImage(ZipPackage zp, PackagePart part, PackageRelationship relationship, InvalidFormatException e)
	{
		// The && short-circuits, so the package is asked about the absent target only after the
		// failure has matched as a missing image part.
		return isIsolatedImageFailure(zp, part, relationship, e, OfficePackageException.Reason.MISSING_DRAWING_PART) && zp.confirmsInternalTargetAbsent(part, relationship);
	}

	/*
	 Checks that the failure has exactly the given reason, that the relationship is internal, belongs to this package
	 and is owned only by the given part, and that it is an image relationship.
	 */
	private static boolean isIsolatedImageFailure(ZipPackage zp, PackagePart part, PackageRelationship relationship, InvalidFormatException e, OfficePackageException.Reason reason)
	{
		if (e == null)
			return false;
		final Throwable cause = e.getCause();
		if (!(cause instanceof OfficePackageException))
			return false;
		final OfficePackageException packageFailure = (OfficePackageException) cause;
		// Returns false when the wrapped failure has a further cause or another reason, when any
		// argument is null, when the part or relationship comes from another package, when the
		// relationship starts elsewhere or is not internal, or when the part does not uniquely own
		// it.
		if (packageFailure.getReason() != reason || packageFailure.getCause() != null || zp == null || part == null || relationship == null || part.getPackage() != zp || relationship.getPackage() != zp || relationship.getSource() != part || relationship.getTargetMode() != TargetMode.INTERNAL || !part.uniquelyOwns(relationship))
			return false;
		final String relationshipType = relationship.getRelationshipType();
		// Transitional and strict image types both count, so a chart relationship that failed the
		// same way still yields false.
		return "http://schemas.openxmlformats.org/officeDocument/2006/relationships/image".equals(relationshipType) || STRICT_IMAGE_RELATIONSHIP.equals(relationshipType);
	}

	// True when an image relationship was rejected because of an invalid target.
	public static boolean isRejectedImageTarget(ZipPackage zp, PackagePart part, PackageRelationship relationship, InvalidFormatException e)
	{
		return isIsolatedImageFailure(zp, part, relationship, e, OfficePackageException.Reason.INVALID_DRAWING_TARGET);
	}

	// True when an image part is missing and the package has a complete read index.
	public static boolean isUnavailableInternalImage(ZipPackage zp, PackagePart part, PackageRelationship relationship, InvalidFormatException e)
	{
		// Unlike isConfirmedMissingImage, the specific target is not checked; the package only
		// needs a complete read index.
		return isIsolatedImageFailure(zp, part, relationship, e, OfficePackageException.Reason.MISSING_DRAWING_PART) && zp.hasCompleteReadIndex();
	}

	// Resolves a chart reference and accepts transitional/strict chart relationships.
	public static PackagePart resolveChartInternal(ZipPackage zp, PackageRelationship relationship) throws InvalidFormatException
	{
		if (relationship == null)
			throw invalidReference(OfficePackageException.Reason.MISSING_DRAWING_RELATIONSHIP);
		// The type is checked only after this, so an external link of any type returns null.
		if (relationship.getTargetMode() == TargetMode.EXTERNAL)
			return null;
		final String relationshipType = relationship.getRelationshipType();
		// A relationship of any other type throws UNSUPPORTED_DRAWING_RELATIONSHIP and is never
		// looked up.
		if (!"http://schemas.openxmlformats.org/officeDocument/2006/relationships/chart".equals(relationshipType) && !STRICT_CHART_RELATIONSHIP.equals(relationshipType))
			throw invalidReference(OfficePackageException.Reason.UNSUPPORTED_DRAWING_RELATIONSHIP);
		return resolveInternal(zp, relationship);
	}

	// Resolves an internal relationship to its target part; external targets yield null.
	public static PackagePart resolveInternal(ZipPackage zp, PackageRelationship relationship) throws InvalidFormatException
	{
		if (relationship == null)
			throw invalidReference(OfficePackageException.Reason.MISSING_DRAWING_RELATIONSHIP);
		if (relationship.getTargetMode() == TargetMode.EXTERNAL)
			return null;
		// Any mode other than INTERNAL and EXTERNAL, or a null package, counts as an invalid
		// target rather than a missing part; a null package with an external link has already
		// returned null.
		if (relationship.getTargetMode() != TargetMode.INTERNAL || zp == null)
			throw invalidReference(OfficePackageException.Reason.INVALID_DRAWING_TARGET);
		final PackagePartName name;
		try {
			// Both parse exceptions collapse into INVALID_DRAWING_TARGET, and the original
			// exception is dropped, so callers see one reason.
			name = PackagingURIHelper.createPartName(relationship.getTargetURI());
		} catch (IllegalArgumentException | InvalidFormatException e) {
			throw invalidReference(OfficePackageException.Reason.INVALID_DRAWING_TARGET);
		}
		// A well-formed name with no part behind it is MISSING_DRAWING_PART, the reason the
		// missing-image predicates test for.
		PackagePart part = zp.getPart(name);
		if (part == null)
			throw invalidReference(OfficePackageException.Reason.MISSING_DRAWING_PART);
		return part;
	}
}
