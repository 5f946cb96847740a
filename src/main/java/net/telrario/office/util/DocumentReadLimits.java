package net.telrario.office.util;

/**
 * Shared resource ceilings for reading untrusted documents.
 */
public final class DocumentReadLimits {
    /** Maximum ZIP entries parsed from a central directory. */
    public static final int MAX_ZIP_ENTRIES = 20_000;
    /** Maximum declared uncompressed bytes for one ZIP entry. */
    public static final long MAX_ZIP_ENTRY_BYTES = 256L * 1024L * 1024L;
    /** Maximum declared uncompressed bytes across the package. */
    public static final long MAX_ZIP_TOTAL_BYTES = 512L * 1024L * 1024L;
    /** Maximum bytes of one compound file. */
    public static final long MAX_COMPOUND_FILE_BYTES = 256L * 1024L * 1024L;
    /** Maximum declared bytes for one legacy Office binary stream. */
    public static final int MAX_BINARY_STREAM_BYTES = 64 * 1024 * 1024;
    /** Maximum declared bytes for one binary record body. */
    public static final int MAX_BINARY_RECORD_BYTES = 32 * 1024 * 1024;
    /** Maximum binary record nesting depth. */
    public static final int MAX_BINARY_NESTING_DEPTH = 128;
    /** Maximum child records under one binary record. */
    public static final int MAX_BINARY_CHILD_RECORDS = 100_000;
    /** Maximum HPSF property sets decoded from one binary stream. */
    public static final int MAX_HPSF_SECTIONS = 64;
    /** Maximum HPSF scalar/vector properties decoded from one binary stream. */
    public static final int MAX_HPSF_PROPERTIES = 100_000;

    /** Maximum logical leaves in a Word document model. */
    public static final int MAX_WORD_MODEL_LEAVES = 1_050_000;
    /** Maximum XML elements read into a DOCX document model. */
    public static final long MAX_DOCX_MODEL_XML_ELEMENTS = 5_250_000L;

    /** Maximum bytes of one XLSX worksheet part. */
    public static final long MAX_XLSX_WORKSHEET_BYTES = 300L * 1024L * 1024L;
    /** Maximum all decompressed XLSX viewer parts together. */
    public static final long MAX_XLSX_VIEWER_ZIP_TOTAL_BYTES = 1_024L * 1024L * 1024L;
    /** Maximum bytes pre-scanned from an optional OOXML part. */
    public static final long MAX_OPTIONAL_OOXML_PRESCAN_BYTES = 48L * 1024L * 1024L;

    /** Maximum XML nodes in one XLSX drawing. */
    public static final long MAX_XLSX_DRAWING_XML_NODES = 6_000_000L;

    /** Maximum single contiguous XML text node in a main DOCX part. */
    public static final int MAX_DOCX_MAIN_XML_ELEMENT_TEXT = 12 * 1024 * 1024;

    /** Maximum streaming SAX StartElement events within one XML part. */
    public static final long MAX_XML_STREAMING_ELEMENTS = 8_000_000L;
    /** Maximum retained DOM elements in one XML part. */
    public static final long MAX_XML_ELEMENTS = 4_500_000L;
    /** Maximum single contiguous XML text node retained in memory. */
    public static final int MAX_XML_ELEMENT_TEXT = 8 * 1024 * 1024;
    /** Maximum text retained while parsing one XML part. */
    public static final long MAX_XML_TOTAL_TEXT = 64L * 1024L * 1024L;
    /** Maximum attributes on one XML element. */
    public static final int MAX_XML_ATTRIBUTES = 256;
    /** Maximum simultaneous XML element depth. */
    public static final int MAX_XML_DEPTH = 256;

    /**
     * Holds constants only, so it cannot be instantiated. Byte limits are plain byte counts: 256L
     * * 1024L * 1024L is 268,435,456 bytes (256 MiB), 64 * 1024 * 1024 is 67,108,864, and 1_024L *
     * 1024L * 1024L is 1,073,741,824 (1 GiB). The XLSX viewer total of 1 GiB sits above the
     * generic ZIP total of 512 MiB, and one ZIP entry may take at most half of that total. The
     * streaming SAX element limit is higher than the retained DOM element limit.
     */
    private DocumentReadLimits() {}
}
