/*
 * Resolves and checks the package relationships a spreadsheet reader follows from the workbook and
 * its sheets to sheet, drawing and shared parts. Relationship types are given in their
 * TRANSITIONAL form, and matches and byType also accept the same suffix under STRICT. Sheet and
 * drawing ids are read from "id" attributes in DOM or SAX form. An id in a relationship namespace
 * is preferred, and an id with no namespace is the fallback. Targets must be internal, relative
 * part names present in the package with the expected content type. Failures throw
 * OfficePackageException with a Reason, or InvalidFormatException for drawings; all methods are
 * static and keep no state.
 */
package net.telrario.office.fc.xls;

import java.net.URI;
import java.util.LinkedHashSet;
import java.util.Set;

import net.telrario.office.fc.dom4j.Attribute;
import net.telrario.office.fc.dom4j.Element;
import net.telrario.office.fc.openxml4j.exceptions.InvalidFormatException;
import net.telrario.office.fc.openxml4j.opc.DrawingPartResolver;
import net.telrario.office.fc.openxml4j.opc.OoxmlRelationshipId;
import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.openxml4j.opc.PackagePartName;
import org.apache.poi.openxml4j.opc.PackageRelationship;
import org.apache.poi.openxml4j.opc.PackageRelationshipCollection;
import org.apache.poi.openxml4j.opc.PackagingURIHelper;
import org.apache.poi.openxml4j.opc.TargetMode;
import org.apache.poi.openxml4j.opc.ZipPackage;
import net.telrario.office.util.OfficePackageException;

import org.xml.sax.Attributes;

public final class XlsxRelationships {

	public static final String TRANSITIONAL = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/";
	public static final String STRICT = "http://purl.oclc.org/ooxml/officeDocument/relationships/";
	private static final String MS_OFFICE_RELATIONSHIPS =
			"http://schemas.microsoft.com/office/2006/relationships/";
	public static final String WORKSHEET_CONTENT_TYPE =
			"application/vnd.openxmlformats-officedocument.spreadsheetml.worksheet+xml";
	public static final String CHARTSHEET_CONTENT_TYPE =
			"application/vnd.openxmlformats-officedocument.spreadsheetml.chartsheet+xml";
	public static final String DRAWING_CONTENT_TYPE =
			"application/vnd.openxmlformats-officedocument.drawing+xml";

	private XlsxRelationships() {
	}

	/**
	 * Returns the same Reason-only exception that the private failure builds, without throwing it,
	 * so the nested SheetIds can raise it.
	 */
	public static OfficePackageException createFailure(
			OfficePackageException.Reason reason) {
		return failure(reason);
	}

	/**
	 * Only space, tab, CR and LF count as blank, so a value holding other whitespace, such as a
	 * non-breaking space, is not blank.
	 */
	public static boolean isBlank(String value) {
		return xmlBlank(value);
	}

	/**
	 * Returns null when the source has no relationship of the type; otherwise exactly one must
	 * exist and its part must have the exact content type.
	 */
	public static PackagePart optionalSharedPart(ZipPackage zipPackage,
			PackagePart source, String relationshipType, String contentType)
			throws InvalidFormatException {
		PackageRelationship relationship =
				optionalSharedRelationship(source, relationshipType);
		return relationship == null ? null
				: sharedPart(zipPackage, relationship, contentType);
	}

	public static PackageRelationship optionalSharedRelationship(PackagePart source,
			String relationshipType) throws InvalidFormatException {
		PackageRelationshipCollection relationships =
				byType(source, relationshipType);
		// Zero relationships is allowed and means the shared part is absent.
		if (relationships.size() == 0) {
			return null;
		}
		// Strict and transitional matches are counted together, so one of each is already too
		// many.
		if (relationships.size() != 1) {
			throw failure(OfficePackageException.Reason
					.INVALID_SHARED_RELATIONSHIP);
		}
		PackageRelationship relationship = relationships.getRelationship(0);
		if (relationships.isRelationshipIdAmbiguous(relationship.getId())) {
			throw failure(OfficePackageException.Reason
					.INVALID_SHARED_RELATIONSHIP);
		}
		return relationship;
	}

	public static PackagePart sharedPart(ZipPackage zipPackage,
			PackageRelationship relationship, String contentType)
			throws InvalidFormatException {
		// Both reasons are the same, so a bad target and a missing part are reported identically
		// here.
		PackagePart part = internalPart(zipPackage, relationship,
				OfficePackageException.Reason.INVALID_SHARED_RELATIONSHIP,
				OfficePackageException.Reason.INVALID_SHARED_RELATIONSHIP);
		// Exact, case-sensitive comparison, unlike the sheet checks, which ignore case.
		if (!contentType.equals(part.getContentType())) {
			throw failure(OfficePackageException.Reason
					.INVALID_SHARED_RELATIONSHIP);
		}
		return part;
	}

	public static ResolvedSheet sheet(ZipPackage zipPackage, PackagePart workbook,
			String rawRelationshipId) throws InvalidFormatException {
		if (rawRelationshipId == null || rawRelationshipId.trim().isEmpty()) {
			throw failure(
					OfficePackageException.Reason.MISSING_SHEET_RELATIONSHIP);
		}
		return sheetFromWorkbookRelationships(zipPackage,
				workbook.getRelationships(),
				rawRelationshipId);
	}

	public static ResolvedSheet sheetFromWorkbookRelationships(ZipPackage zipPackage,
			PackageRelationshipCollection relationships,
			String rawRelationshipId) throws InvalidFormatException {
		// Checked again because this method is public and can be called directly with a bare
		// collection.
		if (rawRelationshipId == null || rawRelationshipId.trim().isEmpty()) {
			throw failure(
					OfficePackageException.Reason.MISSING_SHEET_RELATIONSHIP);
		}
		// Ambiguity is checked before lookup, so a duplicated id fails instead of silently
		// resolving to one of its relationships.
		if (relationships.isRelationshipIdAmbiguous(rawRelationshipId)) {
			throw failure(
					OfficePackageException.Reason.AMBIGUOUS_SHEET_RELATIONSHIP);
		}
		PackageRelationship relationship =
				relationships.getRelationshipByID(rawRelationshipId);
		if (relationship == null) {
			throw failure(
					OfficePackageException.Reason.MISSING_SHEET_RELATIONSHIP);
		}

		// Sheet type: 0 for a worksheet, 1 for a chart sheet.
		String expectedContentType;
		short sheetType;
		// matches also accepts the strict form, so STRICT + "worksheet" resolves to type 0 as
		// well.
		if (matches(relationship.getRelationshipType(),
				XlsxRelationships.TRANSITIONAL + "worksheet")) {
			expectedContentType = XlsxRelationships.WORKSHEET_CONTENT_TYPE;
			sheetType = 0;
		} else if (matches(relationship.getRelationshipType(), XlsxRelationships.TRANSITIONAL + "chartsheet")) {
			expectedContentType = XlsxRelationships.CHARTSHEET_CONTENT_TYPE;
			sheetType = 1;
		} else {
			throw failure(OfficePackageException.Reason
					.UNSUPPORTED_SHEET_RELATIONSHIP);
		}

		// Unlike sharedPart, this separates an unusable target URI from a target that names no
		// part in the package.
		PackagePart part = internalPart(zipPackage, relationship,
				OfficePackageException.Reason.INVALID_SHEET_TARGET,
				OfficePackageException.Reason.MISSING_SHEET_PART);
		if (!expectedContentType.equalsIgnoreCase(part.getContentType())) {
			throw failure(OfficePackageException.Reason
					.INVALID_SHEET_CONTENT_TYPE);
		}
		return new ResolvedSheet(part, sheetType);
	}

	/**
	 * Returns whether the relationship id points to a dialog sheet or macro
	 * sheet part of this package with the expected content type.
	 */
	public static boolean isKnownNonGridSheet(ZipPackage zipPackage,
			PackageRelationshipCollection relationships, String rawId) {
		// Reports false instead of throwing, so any unusable input simply means the id is not a
		// known non-grid sheet.
		if (zipPackage == null || relationships == null || xmlBlank(rawId)
				|| relationships.isRelationshipIdAmbiguous(rawId)) {
			return false;
		}
		PackageRelationship relationship =
				relationships.getRelationshipByID(rawId);
		// Identity comparison: a relationship that belongs to another package instance is
		// rejected.
		if (relationship == null || relationship.getSource() == null
				|| relationship.getPackage() != zipPackage) {
			return false;
		}
		String relationshipType = relationship.getRelationshipType();
		String expectedContentType;
		if (matches(relationshipType,
				XlsxRelationships.TRANSITIONAL + "dialogsheet")) {
			expectedContentType =
					"application/vnd.openxmlformats-officedocument."
							+ "spreadsheetml.dialogsheet+xml";
		} else if ((XlsxRelationships.MS_OFFICE_RELATIONSHIPS
				+ "xlMacrosheet").equals(relationshipType)) {
			expectedContentType = "application/vnd.ms-excel.macrosheet+xml";
		} else if ((XlsxRelationships.MS_OFFICE_RELATIONSHIPS
				+ "xlIntlMacrosheet").equals(relationshipType)) {
			expectedContentType =
					"application/vnd.ms-excel.intlmacrosheet+xml";
		} else {
			return false;
		}
		// Uses the same internal-target rules as internalPart, but turns a bad target or a missing
		// part into false.
		PackagePartName target = internalPartName(relationship);
		PackagePart part = target == null ? null : zipPackage.getPart(target);
		return part != null && expectedContentType.equalsIgnoreCase(
				part.getContentType());
	}

	/**
	 * Collects every non-blank "id" in a relationship namespace or with no namespace, in attribute
	 * order; the set merges repeated values, so r:id="rId1" with id="rId1" yields one entry.
	 */
	public static Set<String> declaredSheetIds(Element sheet) {
		Set<String> result = new LinkedHashSet<>();
		for (int i = 0, size = sheet.attributeCount(); i < size; i++) {
			Attribute attribute = sheet.attribute(i);
			if (!"id".equals(attribute.getName())) {
				continue;
			}
			String namespace = attribute.getNamespaceURI();
			if ((isRelationshipNamespace(namespace) || namespace == null
					|| namespace.isEmpty())
					&& !xmlBlank(attribute.getValue())) {
				result.add(attribute.getValue());
			}
		}
		return result;
	}

	public static String sheetId(Element sheet) {
		return readSheetIds(sheet).requiredId();
	}

	public static SheetReference sheetReference(Element sheet, ZipPackage zipPackage,
			PackagePart workbook) throws InvalidFormatException {
		// Rejects two relationship-namespace ids before considering recovery.
		SheetIds ids = readSheetIds(sheet);
		ids.rejectAmbiguousNamespaces();
		// Example: r:id="" with id="rId3" gives recognized 1, a blank id and legacy "rId3". rId3
		// must then resolve as a worksheet or chart sheet through sheet, or that exception
		// propagates, and the result is marked recovered.
		if (ids.recognized == 1 && xmlBlank(ids.id)
				&& !xmlBlank(ids.legacy)) {
			sheet(zipPackage, workbook, ids.legacy);
			return new SheetReference(ids.legacy, true);
		}
		return new SheetReference(ids.requiredId(), false);
	}

	/**
	 * For each namespace kind, the last matching attribute's value wins, and the counts record how
	 * many were seen.
	 */
	private static SheetIds readSheetIds(Element sheet) {
		SheetIds result = new SheetIds();
		for (int i = 0, size = sheet.attributeCount(); i < size; i++) {
			Attribute attribute = sheet.attribute(i);
			if (!"id".equals(attribute.getName())) {
				continue;
			}
			String namespace = attribute.getNamespaceURI();
			if (isRelationshipNamespace(namespace)) {
				result.recognized++;
				result.id = attribute.getValue();
			} else if (namespace == null || namespace.isEmpty()) {
				result.legacyCount++;
				result.legacy = attribute.getValue();
			} else {
				result.foreignCount++;
			}
		}
		return result;
	}

	/**
	 * Mutable tally filled only by readSheetIds and read only through its two methods.
	 */
	private static final class SheetIds {
		String id;
		String legacy;
		int recognized;
		int legacyCount;
		int foreignCount;

		void rejectAmbiguousNamespaces() {
			if (recognized > 1) {
				throw XlsxRelationships.createFailure(OfficePackageException
						.Reason.AMBIGUOUS_SHEET_RELATIONSHIP);
			}
		}

		String requiredId() {
			rejectAmbiguousNamespaces();
			// Any relationship-namespace id hides the legacy value, even a blank one, so r:id=" "
			// with id="rId2" fails here as EMPTY.
			String result = recognized == 0 ? legacy : id;
			if (isBlank(result)) {
				OfficePackageException.SheetReferenceKind kind;
				// Kind precedence: a blank recognized or legacy id is EMPTY, only
				// foreign-namespace ids give FOREIGN_NAMESPACE, and no "id" at all gives ABSENT.
				if (recognized > 0 || legacyCount > 0) {
					kind = OfficePackageException.SheetReferenceKind.EMPTY;
				} else if (foreignCount > 0) {
					kind = OfficePackageException.SheetReferenceKind
							.FOREIGN_NAMESPACE;
				} else {
					kind = OfficePackageException.SheetReferenceKind.ABSENT;
				}
				throw new OfficePackageException(
						OfficePackageException.Reason.MISSING_SHEET_RELATIONSHIP,
						kind, recognized, legacyCount, foreignCount);
			}
			return result;
		}
	}

	/**
	 * Same preference as for sheets, but there are no counts; when several no-namespace ids exist,
	 * the last one wins without error.
	 */
	public static String drawingId(Element drawing) throws InvalidFormatException {
		if (drawing == null) {
			throw invalidDrawing();
		}
		int recognized = 0;
		String id = null;
		String legacy = null;
		for (int i = 0, size = drawing.attributeCount(); i < size; i++) {
			Attribute attribute = drawing.attribute(i);
			if (!"id".equals(attribute.getName())) {
				continue;
			}
			String namespace = attribute.getNamespaceURI();
			if (isRelationshipNamespace(namespace)) {
				recognized++;
				id = attribute.getValue();
			} else if (namespace == null || namespace.isEmpty()) {
				legacy = attribute.getValue();
			}
		}
		return checkedDrawingId(recognized, id, legacy);
	}

	public static String drawingId(Element sheet, ZipPackage zipPackage,
			PackagePart sheetPart) throws InvalidFormatException {
		// The id read by OoxmlRelationshipId is passed as the legacy value with zero recognized
		// ids, so checkedDrawingId applies only its blank check.
		return checkedDrawingId(0, null, OoxmlRelationshipId.read(zipPackage,
				sheetPart, sheet, "id", TRANSITIONAL + "drawing", true,
				DRAWING_CONTENT_TYPE));
	}

	public static String drawingId(Attributes sheet, ZipPackage zipPackage,
			PackagePart sheetPart) throws InvalidFormatException {
		return checkedDrawingId(0, null, OoxmlRelationshipId.readAttributes(
				zipPackage, sheetPart, sheet, "id", TRANSITIONAL + "drawing",
				true, DRAWING_CONTENT_TYPE));
	}

	public static String drawingId(Attributes drawing)
			throws InvalidFormatException {
		if (drawing == null) {
			throw invalidDrawing();
		}
		int recognized = 0;
		String id = null;
		String legacy = null;
		for (int i = 0, size = drawing.getLength(); i < size; i++) {
			String local = drawing.getLocalName(i);
			String qualified = drawing.getQName(i);
			// Also matches an attribute whose local name is empty but whose qualified name is
			// "id", as SAX reports for readers that are not namespace-aware.
			if (!"id".equals(local) && !(local.isEmpty()
					&& "id".equals(qualified))) {
				continue;
			}
			String namespace = drawing.getURI(i);
			if (isRelationshipNamespace(namespace)) {
				recognized++;
				id = drawing.getValue(i);
			} else if ((namespace == null || namespace.isEmpty())
					&& "id".equals(qualified)) {
				legacy = drawing.getValue(i);
			}
		}
		return checkedDrawingId(recognized, id, legacy);
	}

	private static String checkedDrawingId(int recognized, String id,
			String legacy) throws InvalidFormatException {
		if (recognized > 1) {
			throw invalidDrawing();
		}
		// Uses trim(), which treats every char up to U+0020 as whitespace, not just the four
		// characters that xmlBlank checks.
		String result = recognized == 0 ? legacy : id;
		if (result == null || result.trim().isEmpty()) {
			throw invalidDrawing();
		}
		return result;
	}

	public static PackagePart internalPart(ZipPackage zipPackage,
			PackageRelationship relationship,
			OfficePackageException.Reason invalidTarget,
			OfficePackageException.Reason missingPart)
			throws InvalidFormatException {
		// A null name covers external, malformed or non-relative targets, and is reported with the
		// caller's invalidTarget reason.
		PackagePartName target = internalPartName(relationship);
		if (target == null) {
			throw failure(invalidTarget);
		}
		PackagePart part = zipPackage.getPart(target);
		if (part == null) {
			throw failure(missingPart);
		}
		return part;
	}

	private static PackagePartName internalPartName(
			PackageRelationship relationship) {
		if (relationship == null || relationship.getTargetMode()
				!= TargetMode.INTERNAL) {
			return null;
		}
		// Exceptions are turned into null, so that internalPart chooses the reported Reason and
		// isKnownNonGridSheet returns false.
		try {
			URI target = relationship.getTargetURI();
			// Only a plain relative path is accepted: any scheme, authority, query or fragment
			// makes the target unusable as a part name.
			if (target == null || target.isAbsolute()
					|| target.getRawAuthority() != null
					|| target.getRawQuery() != null
					|| target.getRawFragment() != null) {
				return null;
			}
			return PackagingURIHelper.createPartName(target);
		} catch (IllegalArgumentException | InvalidFormatException invalid) {
			return null;
		}
	}

	public static PackagePart drawingPart(ZipPackage zipPackage,
			PackagePart owner, String rid) throws InvalidFormatException {
		// A null rid means the owner has no drawing; a blank rid is an error.
		if (rid == null) {
			return null;
		}
		if (zipPackage == null || owner == null || rid.trim().isEmpty()) {
			throw invalidDrawing();
		}
		PackageRelationshipCollection relationships =
				owner.getRelationships();
		if (relationships.isRelationshipIdAmbiguous(rid)) {
			throw invalidDrawing();
		}
		PackageRelationship relationship =
				relationships.getRelationshipByID(rid);
		if (relationship == null || !matches(
				relationship.getRelationshipType(),
				TRANSITIONAL + "drawing")) {
			throw invalidDrawing();
		}
		return DrawingPartResolver.resolveInternal(zipPackage, relationship);
	}

	private static InvalidFormatException invalidDrawing() {
		return new InvalidFormatException(
				"Invalid internal drawing relationship");
	}

	/**
	 * These namespace URIs have no trailing slash, unlike the TRANSITIONAL and STRICT type
	 * prefixes.
	 */
	private static boolean isRelationshipNamespace(String namespace) {
		return "http://schemas.openxmlformats.org/officeDocument/2006/relationships".equals(namespace)
				|| "http://purl.oclc.org/ooxml/officeDocument/relationships".equals(namespace);
	}

	private static OfficePackageException failure(
			OfficePackageException.Reason reason) {
		return new OfficePackageException(reason);
	}

	public static PackageRelationshipCollection mainRelationships(
			ZipPackage zipPackage) throws InvalidFormatException {
		PackageRelationshipCollection result =
				zipPackage.getRelationshipsByType(
						TRANSITIONAL + "officeDocument");
		// Strict officeDocument relationships are appended to the transitional result, so a
		// package using either form yields its main part here.
		for (PackageRelationship relationship
				: zipPackage.getRelationshipsByType(
						STRICT + "officeDocument")) {
			result.addRelationship(relationship);
		}
		return result;
	}

	public static PackageRelationshipCollection byType(PackagePart owner, String type)
			throws InvalidFormatException {
		PackageRelationshipCollection result =
				owner.getRelationshipsByType(type);
		// Example: TRANSITIONAL + "styles" is also looked up as STRICT + "styles". A type outside
		// TRANSITIONAL is looked up only as given.
		if (type.startsWith(TRANSITIONAL)) {
			String strictType = STRICT + type.substring(TRANSITIONAL
					.length());
			for (PackageRelationship relationship
					: owner.getRelationshipsByType(strictType)) {
				result.addRelationship(relationship);
			}
		}
		// An id that occurs more than once in the merged collection fails, including one
		// duplicated across the two forms.
		for (PackageRelationship relationship : result) {
			if (result.isRelationshipIdAmbiguous(relationship.getId())) {
				throw failure(OfficePackageException.Reason
						.INVALID_SHARED_RELATIONSHIP);
			}
		}
		return result;
	}

	public static boolean matches(String actual, String transitionalType) {
		// && binds tighter than ||, so the strict alternative is tried only when the given type
		// starts with TRANSITIONAL; a null actual gives false.
		return transitionalType.equals(actual)
				|| transitionalType.startsWith(TRANSITIONAL)
				&& (STRICT + transitionalType.substring(TRANSITIONAL.length()))
						.equals(actual);
	}

	private static boolean xmlBlank(String value) {
		if (value == null || value.isEmpty()) {
			return true;
		}
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
				return false;
			}
		}
		return true;
	}

	/**
	 * type is 0 for a worksheet part and 1 for a chart sheet part, as set by
	 * sheetFromWorkbookRelationships.
	 */
	public static final class ResolvedSheet {
		public final PackagePart part;
		public final short type;

		private ResolvedSheet(PackagePart part, short type) {
			this.part = part;
			this.type = type;
		}
	}

	public static final class SheetReference {

		public final String id;
		/**
		 * True only when the no-namespace id was used after a blank relationship-namespace id and
		 * was first checked to resolve to a sheet.
		 */
		public final boolean recoveredLegacyId;

		private SheetReference(String id, boolean recoveredLegacyId) {
			this.id = id;
			this.recoveredLegacyId = recoveredLegacyId;
		}
	}
}
