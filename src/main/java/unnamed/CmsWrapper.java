/*
 * Serves as one holder for several unrelated roles, chosen by the constructor and recorded in
 * type: a connection spec (0), an edit handle on a DiskCache entry (1), an LU decomposition of a
 * square matrix (2), a streaming reader over CMS SignedData (3), tablet preview content (4) and a
 * validation state with a message (6). The fields payload and extra and the flags enabled and done
 * change meaning with each role. Methods never check type, so each must be called only on an
 * instance built for its role, or its casts fail. In the SignedData role the getters read
 * successive elements from one shared SequenceReader, so they must be called in element order.
 */
package unnamed;

import java.io.File;
import java.io.IOException;

import net.telrario.officereader.ui.tablet.TabletPreviewContent;

public final class CmsWrapper {
    public final byte type;
    public Object payload;
    public boolean enabled;
    public boolean done;
    public Object extra;


    public CmsWrapper(boolean enabled) {
        this.type = 0;
        this.enabled = enabled;
    }

    public CmsWrapper(ConnectionSettings settings) {
        this.type = 0;
        this.enabled = settings.tls;
        this.payload = settings.cipherSuites;
        this.extra = settings.tlsVersions;
        this.done = settings.supportsTlsExtensions;
    }

    // LU decomposition with partial pivoting; payload holds the factors, extra the row permutation.
    public CmsWrapper(MatrixData matrix) {
        // In this role enabled tracks swap parity, true after an even number of row swaps, and
        // done flags a singular matrix. The factors are built in place in the array from copyData:
        // L below the diagonal with an implied unit diagonal, and U on and above it.
        this.type = 2;
        if (matrix.columnCount() != matrix.rowCount()) {
            throw new MatrixNotSquareException(matrix.rowCount(), matrix.columnCount());
        }
        int size = matrix.columnCount();
        this.payload = matrix.copyData();
        this.extra = new int[size];
        for (int i = 0; i < size; i++) {
            ((int[]) this.extra)[i] = i;
        }
        this.enabled = true;
        this.done = false;
        for (int col = 0; col < size; col++) {
            // Entries above the diagonal become U entries, each being a[row][col] minus the dot
            // product of the row's L part with the U entries already in this column.
            for (int row = 0; row < col; row++) {
                double[] rowData = ((double[][]) this.payload)[row];
                double sum = rowData[col];
                for (int k = 0; k < row; k++) {
                    sum -= rowData[k] * ((double[][]) this.payload)[k][col];
                }
                rowData[col] = sum;
            }
            double largest = Double.NEGATIVE_INFINITY;
            int pivot = col;
            // Entries on and below the diagonal get the same update over k < col. Row col is the
            // first candidate, and a later row becomes the pivot only with a strictly larger
            // magnitude.
            for (int row = col; row < size; row++) {
                double[] rowData = ((double[][]) this.payload)[row];
                double sum = rowData[col];
                for (int k = 0; k < col; k++) {
                    sum -= rowData[k] * ((double[][]) this.payload)[k][col];
                }
                rowData[col] = sum;
                double magnitude = MathUtil.abs(sum);
                if (magnitude > largest) {
                    largest = MathUtil.abs(sum);
                    pivot = row;
                }
            }
            // A pivot below 1e-11 in magnitude marks the matrix singular and stops here, leaving
            // later columns unfactored.
            if (MathUtil.abs(((double[][]) this.payload)[pivot][col]) < 1.0E-11d) {
                this.done = true;
                return;
            }
            // Whole rows are swapped, including the L entries already computed, and the
            // permutation follows so that extra[i] names the original row now at i.
            if (pivot != col) {
                double[] pivotRow = ((double[][]) this.payload)[pivot];
                double[] currentRow = ((double[][]) this.payload)[col];
                for (int k = 0; k < size; k++) {
                    double swap = pivotRow[k];
                    pivotRow[k] = currentRow[k];
                    currentRow[k] = swap;
                }
                int[] permutation = (int[]) this.extra;
                int swapIndex = permutation[pivot];
                permutation[pivot] = permutation[col];
                permutation[col] = swapIndex;
                this.enabled = !this.enabled;
            }
            // Dividing by the pivot turns the entries below it into L multipliers. Example:
            // [[1,2],[3,4]] swaps its rows (extra {1,0}, enabled false), gets multiplier 1/3 and
            // ends with U [[3,4],[0,2/3]].
            double diagonal = ((double[][]) this.payload)[col][col];
            for (int row = col + 1; row < size; row++) {
                ((double[][]) this.payload)[row][col] = ((double[][]) this.payload)[row][col] / diagonal;
            }
        }
    }

    public CmsWrapper(SequenceReader reader) {
        this.type = 3;
        this.payload = reader;
        // The first element read must be an integer, the version, so the digest algorithms come
        // next.
        if (AsnIntegers.fromObject(reader.readObject()) == null) {
            Logger2.error("SignedData missing version");
            throw null;
        }
    }

    /**
     * An AsnSequence is wrapped in a ListSequenceReader over its size elements. Anything that is
     * neither a sequence nor a reader is logged and yields null.
     */
    public static CmsWrapper fromAsn1Object(Provider4 object) {
        if (object instanceof AsnSequence) {
            AsnSequence sequence = (AsnSequence) object;
            int size = sequence.size();
            return new CmsWrapper(new ListSequenceReader(sequence, size));
        }
        if (object instanceof SequenceReader) {
            return new CmsWrapper((SequenceReader) object);
        }
        Logger2.error("unknown object encountered: ".concat(object.getClass().getName()));
        return null;
    }

    /**
     * Only for the DiskCache role, where extra holds the cache.
     */
    public void commit() throws IOException {
        ((DiskCache) this.extra).completeEdit(this, false);
    }

    /**
     * enabled acts as the TLS flag here, so cleartext specs and empty lists are both rejected. The
     * clone keeps later changes to the caller's array out of payload.
     */
    public void setCipherSuites(String... suites) {
        if (this.enabled) {
            if (suites.length != 0) {
                this.payload = (String[]) suites.clone();
                return;
            } else {
                ErrorReporter2.argumentError("At least one cipher suite is required");
                return;
            }
        }
        ErrorReporter2.stateError("no cipher suites for cleartext connections");
    }
    /**
     * Peeks the next element into extra. A value tagged 1 is returned and the lookahead cleared;
     * otherwise the element stays in extra for getSignerInfos. This needs enabled to be set
     * beforehand, and it sets done, which getSignerInfos requires.
     */
    public SetReader getCertificates() throws IOException {
        if (!this.enabled) {
            Logger2.error("getCerts() has not been called.");
            return null;
        }
        this.done = true;
        Provider4 element = (Provider4) this.extra;
        if (element == null) {
            element = ((SequenceReader) this.payload).readObject();
            this.extra = element;
        }
        if (element instanceof TaggedValue) {
            TaggedValue tagged = (TaggedValue) element;
            if (tagged.hasTag(1)) {
                SetReader certificates = (SetReader) tagged.getValue();
                this.extra = null;
                return certificates;
            }
        }
        return null;
    }
    /**
     * Reads the next element directly and ignores any lookahead in extra, so it must come before
     * getCertificates. An AsnSet is wrapped over all of its elements.
     */
    public SetReader getDigestAlgorithms() {
        Provider4 object = ((SequenceReader) this.payload).readObject();
        if (object != null) {
            if (object instanceof AsnSet) {
                AsnSet set = (AsnSet) object;
                return new ListSetReader(set, set.elements.length);
            }
            return (SetReader) object;
        }
        Logger2.error("SignedData missing digestAlgorithms");
        return null;
    }
    public BufferCleaner getEncapContentInfo() {
        SequenceReader reader = (SequenceReader) ((SequenceReader) this.payload).readObject();
        if (reader != null) {
            return new BufferCleaner(reader);
        }
        Logger2.error("SignedData missing encapContentInfo");
        return null;
    }
    public File getFile() {
        File file;
        // The cache lock guards the entry's editor and readable state. Only the entry's current
        // editor may get the file, and mkdirs makes the cache directory exist before the file is
        // used.
        synchronized (((DiskCache) this.extra)) {
            CacheEntry entry = (CacheEntry) this.payload;
            if (entry.currentEditor != this) {
                throw new IllegalStateException();
            }
            if (!entry.readable) {
                this.enabled = true;
            }
            file = entry.editFile();
            ((DiskCache) this.extra).directory.mkdirs();
        }
        return file;
    }
    public SignerInfoReader getSignerInfos() {
        String message;
        SequenceReader reader = (SequenceReader) this.payload;
        // Uses the element that getCertificates left in extra when one is there; otherwise it
        // reads the next element and keeps it in extra.
        if (this.enabled && this.done) {
            Provider4 element = (Provider4) this.extra;
            if (element == null) {
                element = reader.readObject();
                this.extra = element;
            }
            if (element != null) {
                if (element instanceof SetReader) {
                    return new SignerInfoReader((SetReader) element, reader);
                }
                message = "SignedData has an unexpected element where signerInfos is expected";
            } else {
                message = "SignedData missing signerInfos";
            }
        } else {
            message = "getCerts() and/or getCrls() has not been called.";
        }
        Logger2.error(message);
        return null;
    }

    /**
     * Delegates after mapping each protocol to its name, so the same checks and clone apply.
     */
    public void setTlsVersions(TlsProtocol... protocols) {
        if (this.enabled) {
            String[] names = new String[protocols.length];
            for (int i = 0; i < protocols.length; i++) {
                names[i] = protocols[i].protocolName;
            }
            setTlsVersionNames(names);
            return;
        }
        ErrorReporter2.stateError("no TLS versions for cleartext connections");
    }

    public void setTlsVersionNames(String... versions) {
        if (this.enabled) {
            if (versions.length != 0) {
                this.extra = (String[]) versions.clone();
                return;
            } else {
                ErrorReporter2.argumentError("At least one TLS version is required");
                return;
            }
        }
        ErrorReporter2.stateError("no TLS versions for cleartext connections");
    }

    public CmsWrapper(DiskCache cache, CacheEntry entry) {
        this.type = 1;
        this.extra = cache;
        this.payload = entry;
    }

    /**
     * Only code 6 gets initial state, INVALID with an empty message builder; other codes leave
     * payload and extra null.
     */
    public CmsWrapper(byte b) {
        this.type = b;
        switch (b) {
            case 6:
                this.payload = ValidationState.INVALID;
                this.extra = new StringBuilder(50);
                break;
        }
    }

    public CmsWrapper(TabletPreviewContent tabletPreviewContent, byte[] data, boolean enabled, boolean done) {
        this.type = 4;
        this.payload = tabletPreviewContent;
        this.extra = data;
        this.enabled = enabled;
        this.done = done && !enabled;
    }

    public String toString() {
        switch (this.type) {
            case 6:
                return ((ValidationState) this.payload) + " [" + ((StringBuilder) this.extra).toString() + "]";
            default:
                return super.toString();
        }
    }
}
