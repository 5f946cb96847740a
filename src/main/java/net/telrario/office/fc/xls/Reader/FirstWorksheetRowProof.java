package net.telrario.office.fc.xls.Reader;

import org.apache.poi.openxml4j.opc.PackagePart;
import net.telrario.office.util.WorksheetCoordinateException;

import org.xml.sax.Attributes;

/**
 * Tracks the shape of the first row of a worksheet while its XML is being scanned.
 */
final class FirstWorksheetRowProof {

    /**
     * Returned when a part has no proof. It is also the starting column and row, so the first
     * unreferenced cell lands on column 0.
     */
    static final int NONE = -1;

    /**
     * Returned when the first row passes but none of its cells has a reference, so its row index
     * is unknown.
     */
    static final int UNANCHORED = -2;

    private int column = NONE;

    private int row = NONE;

    private String namespace;

    private PackagePart scannedPart;

    private boolean finishedRow;

    private boolean inData;

    private boolean inRow;

    private boolean rejected;

    private boolean sawData;

    private boolean sawRow;

    /**
     * Reports whether any attribute with the local name {@code r} carries a non-empty namespace URI.
     */
    private static boolean hasQualifiedReference(Attributes attributes) {
        for (int index = 0; index < attributes.getLength(); ++index) {
            if ("r".equals(attributes.getLocalName(index))
                && !attributes.getURI(index).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** Binds the finished scan to the part that was read. */
    public void complete(PackagePart part) {

        scannedPart = part;

    }

    /** Closes the first row or the sheet data at the given element depth. */
    public void end(int depth) {

        if (depth == 3 && inRow) {

            inRow = false;

            finishedRow = true;

        }

        if (depth == 2) {

            inData = false;

        }

    }

    /** Requires a complete first row with at least one cell and no rejection. */
    public boolean hasEvidence() {

        return !rejected && finishedRow && column >= 0;

    }

    /** Reports the first row's index, but only for the part that was scanned. */
    public int resultFor(PackagePart part) {

        // Parts are compared by identity, so only the exact part given to complete() yields a
        // result.
        if (part == null || part != scannedPart || !hasEvidence()) {

            return NONE;

        }

        return row == -1 ? UNANCHORED : row;

    }

    /**
     * Checks the first row and its cells: referenced cells must increase in column within one row,
     * and unreferenced cells take the column after the previous one.
     */
    public void start(int depth, String name, String uri, Attributes attributes) {

        // A rejection is final; every later element is ignored.
        if (rejected) {

            return;

        }

        if (depth == 1) {

            rejected = !"worksheet".equals(name)
                    || !WorkbookReader.isStandardSpreadsheetNamespace(uri);

            namespace = uri;

            return;

        }

        if (depth == 2 && "sheetData".equals(name)) {

            rejected = sawData || !namespace.equals(uri);

            inData = true;

            sawData = true;

            return;

        }

        // Only the first row is checked, and it must carry no r attribute of its own.
        if (depth == 3 && inData && !sawRow && "row".equals(name)) {

            rejected = !namespace.equals(uri)
                    || hasQualifiedReference(attributes)
                    || attributes.getValue("", "r") != null;

            inRow = true;

            sawRow = true;

            return;

        }

        if (depth == 4 && inRow && "c".equals(name)) {

            if (!namespace.equals(uri) || hasQualifiedReference(attributes)) {

                rejected = true;

                return;

            }

            String value = attributes.getValue("", "r");

            int previous = column;

            if (value == null) {

                // An unreferenced cell takes the next column; reaching 16384, one past the last
                // column index 16383, rejects.
                rejected = (column = previous + 1) >= 16384;

                return;

            }

            try {

                long coordinates = SheetReader.parseCellCoordinates(value);

                int currentRow = (int) (coordinates >>> 32);

                column = (int) coordinates;

                // Referenced cells must move right and share one row; the first referenced cell
                // fixes that row.
                rejected = column <= previous
                        || (row != -1 && currentRow != row);

                row = currentRow;

            } catch (WorksheetCoordinateException exception) {

                rejected = true;

            }

        }

    }

}
