/*
 * Picks the workbook stream from a compound-file directory whose entries are fed in one at a time
 * through consider. Names are matched ignoring ASCII case. Workbook and Book entries are counted
 * as candidates. Encryption, Word and PowerPoint stream names raise a conflicting-family flag.
 * Once all entries are seen, selected, recoveryCandidate, hasRecoveryCompanion and
 * readerRejectsConflictingFamily read the accumulated counts and flags.
 */
package net.telrario.office.fc.xls;

public final class BiffRootWorkbookSelection<T> {

	private int candidates;
	private int workbooks;
	private T lastCandidate;
	private T canonicalWorkbook;
	private boolean conflictingFamily;
	private boolean hasNonDocumentCandidate;

	/**
	 * Only ASCII A to Z are folded to lower case, so other letters must match exactly. target must
	 * be non-null, but name may be null.
	 */
	public static boolean asciiEquals(String name, String target) {
		if (name == null || name.length() != target.length()) {
			return false;
		}
		for (int i = 0; i < name.length(); i++) {
			char a = name.charAt(i);
			char b = target.charAt(i);
			if (a >= 'A' && a <= 'Z') {
				a = (char) (a + ('a' - 'A'));
			}
			if (b >= 'A' && b <= 'Z') {
				b = (char) (b + ('a' - 'A'));
			}
			if (a != b) {
				return false;
			}
		}
		return true;
	}

	public int candidateCount() {
		return candidates;
	}

	public void consider(String name, T entry, boolean document) {
		boolean book = asciiEquals(name, "Workbook");
		if (book || asciiEquals(name, "Book")) {
			candidates++;
			lastCandidate = entry;
			hasNonDocumentCandidate |= !document;
			if (book) {
				workbooks++;
				// Only these two exact spellings become canonical, so a lone entry spelled
				// "workbook" counts as a workbook but leaves canonicalWorkbook null.
				if ("Workbook".equals(name) || "WORKBOOK".equals(name)) {
					canonicalWorkbook = entry;
				}
			}
		} else if (asciiEquals(name, "EncryptionInfo")
				|| asciiEquals(name, "EncryptedPackage")
				|| asciiEquals(name, "WordDocument")
				|| asciiEquals(name, "PowerPoint Document")
				|| asciiEquals(name, "Current User")) {
			conflictingFamily = true;
		}
	}

	public boolean hasRecoveryCompanion() {
		return candidates == 2 && recoveryCandidate() != null;
	}

	public boolean readerRejectsConflictingFamily() {
		return conflictingFamily && canonicalWorkbook == null;
	}

	public T recoveryCandidate() {
		return !conflictingFamily && !hasNonDocumentCandidate && candidates <= 2 ? selected() : null;
	}

	/**
	 * Example: entries "Workbook" and "Book" give two candidates and one workbook, so the
	 * canonical Workbook entry is returned. Two Workbook-named entries give null.
	 */
	public T selected() {
		if (candidates == 1) {
			return lastCandidate;
		}
		if (workbooks == 1) {
			return canonicalWorkbook;
		}
		return null;
	}
}
