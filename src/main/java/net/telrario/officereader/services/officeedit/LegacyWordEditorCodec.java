package net.telrario.officereader.services.officeedit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import net.telrario.office.util.DocumentMemoryGuardException;
import net.telrario.office.util.DocumentReadMemoryGuard;

import org.apache.poi.hssf.record.crypto.Biff8EncryptionKey;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.model.CHPBinTable;
import org.apache.poi.hwpf.model.CHPX;
import org.apache.poi.hwpf.model.Colorref;
import org.apache.poi.hwpf.model.PAPX;
import org.apache.poi.hwpf.model.ParagraphHeight;
import org.apache.poi.hwpf.model.SEPX;
import org.apache.poi.hwpf.model.SubdocumentType;
import org.apache.poi.hwpf.model.types.CHPAbstractType;
import org.apache.poi.hwpf.model.types.DOPAbstractType;
import org.apache.poi.hwpf.model.types.PAPAbstractType;
import org.apache.poi.hwpf.model.types.SHDAbstractType;
import org.apache.poi.hwpf.model.types.TAPAbstractType;
import org.apache.poi.hwpf.model.types.TCAbstractType;
import org.apache.poi.hwpf.sprm.SprmBuffer;
import org.apache.poi.hwpf.sprm.SprmIterator;
import org.apache.poi.hwpf.sprm.SprmOperation;
import org.apache.poi.hwpf.sprm.TableSprmUncompressor;
import org.apache.poi.hwpf.usermodel.BorderCode;
import org.apache.poi.hwpf.usermodel.CharacterRun;
import org.apache.poi.hwpf.usermodel.LineSpacingDescriptor;
import org.apache.poi.hwpf.usermodel.Paragraph;
import org.apache.poi.hwpf.usermodel.Range;
import org.apache.poi.hwpf.usermodel.ShadingDescriptor;
import org.apache.poi.hwpf.usermodel.Table;
import org.apache.poi.hwpf.usermodel.TableCell;
import org.apache.poi.hwpf.usermodel.TableIterator;
import org.apache.poi.hwpf.usermodel.TableRow;
import org.apache.logging.log4j.LogManager;
import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DirectoryNode;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;
import org.apache.poi.poifs.filesystem.Entry;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.util.LittleEndian;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BorderCell;
import unnamed.BorderUtil;
import unnamed.CellEntry;
import unnamed.CompoundFileSanitizer;
import unnamed.CrashReportController;
import unnamed.DigestIndex;
import unnamed.TextRangeIndex;
import unnamed.LegacyTextSnapshot;
import unnamed.LegacyFlowBuilder;
import unnamed.ListUtils;
import unnamed.OfficeDocumentJson;
import unnamed.PendingEdit;
import unnamed.PositionComparator;
import unnamed.RecordSink;
import unnamed.SerializedParameters;
import unnamed.LimitedByteArrayOutputStream;
import unnamed.TableCellRange;
import unnamed.TextMove;
import unnamed.TextRun;
import unnamed.WordDocumentLayouts;
import unnamed.WordDocumentParts;
import unnamed.WordTextRanges;

public final class LegacyWordEditorCodec {
    public static final Set<String> EDIT_KEYS = Set.of("id", "text", "bold", "italic", "underline", "size", "align");
    public static final Set<Integer> CHECKED_FIB_ENTRIES = Set.of(33, 12, 13, 6);
    public static final Set<Integer> KNOWN_FIB_ENTRIES = Set.of(
            0, 1, 6, 12, 13, 15, 31, 32, 33, 51, 52, 53, 60, 61, 71, 72, 73, 74);

    public static void setParagraphAlignment(HWPFDocument document, int paragraphIndex, byte alignment)
            throws IOException {
        Paragraph paragraph = document.getRange().getParagraph(paragraphIndex);
        if (paragraph.getJustification() == alignment) {
            return;
        }
        int start = paragraph.getStartOffset();
        int end = paragraph.getEndOffset();
        List<PAPX> paragraphStyles = document.getParagraphTable().getParagraphs();
        List<PAPX> replacement = new ArrayList<>();
        PAPX target = null;
        for (PAPX style : paragraphStyles) {
            if (style.getEnd() > start && style.getStart() < end) {
                if (target != null || style.getStart() > start || style.getEnd() < end) {
                    throw unsafeEditError();
                }
                guardAllocation(style.getGrpprl().length * 3L);
                if (style.getStart() < start) {
                    replacement.add(clonePapxRange(style, style.getStart(), start));
                }
                target = clonePapxRange(style, start, end);
                replacement.add(target);
                if (style.getEnd() > end) {
                    replacement.add(clonePapxRange(style, end, style.getEnd()));
                }
                continue;
            }
            replacement.add(style);
        }
        if (target == null || replacement.size() > 100000) {
            throw unsafeEditError();
        }
        // Appends the justification sprm to the split paragraph's properties.
        SprmBuffer sprms = target.getSprmBuf();
        int operation = sprms.findSprm((short) 9313) == null ? 9219 : 9313;
        sprms.addSprm((short) operation, alignment);
        paragraphStyles.clear();
        paragraphStyles.addAll(replacement);
    }

    public static DigestIndex buildDigestIndex(POIFSFileSystem poifs) throws IOException {
        DigestIndex index = new DigestIndex((byte) 0);
        collectDigests(poifs.getRoot(), "", index, 0, new int[] {0}, new long[] {0L});
        return index;
    }

    public static boolean hasStyleChange(TextRun run, JSONObject requested) throws IOException, JSONException {
        if (requested.has("bold") && requested.getBoolean("bold") != run.bold
                || requested.has("italic") && requested.getBoolean("italic") != run.italic
                || requested.has("underline") && requested.getBoolean("underline") != run.underline
                || requested.has("size") && requested.getDouble("size") != run.size) {
            return true;
        }
        if (requested.has("align")) {
            int alignment;
            switch (requested.getString("align")) {
                case "distribute":
                case "distributed":
                    alignment = 4;
                    break;
                case "center":
                    alignment = 1;
                    break;
                case "justify":
                case "both":
                    alignment = 3;
                    break;
                case "left":
                    alignment = 0;
                    break;
                case "right":
                    alignment = 2;
                    break;
                default:
                    throw unsafeEditError();
            }
            return alignment != run.align;
        }
        return false;
    }

    public static int readUInt16(byte[] input, int offset) {
        return (input[offset] & 0xFF) | ((input[offset + 1] & 0xFF) << 8);
    }

    public static long readUInt32(int offset, byte[] input) {
        return (input[offset] & 0xFFL)
                | ((input[offset + 1] & 0xFFL) << 8)
                | ((input[offset + 2] & 0xFFL) << 16)
                | ((input[offset + 3] & 0xFFL) << 24);
    }

    public static void validateText(String value) throws IOException {
        if (value.length() > 67108864L) {
            throw unsafeEditError();
        }
        for (int index = 0; index < value.length(); index++) {
            char character = value.charAt(index);
            if (character < 0x20 || character == 0x7F) {
                throw unsafeEditError();
            }
            if (Character.isHighSurrogate(character)) {
                if (index + 1 >= value.length()
                        || !Character.isLowSurrogate(value.charAt(index + 1))) {
                    throw unsafeEditError();
                }
                index++;
            } else if (Character.isLowSurrogate(character)) {
                throw unsafeEditError();
            }
        }
    }

    public static void verifyFormattingUnchanged(String before, String after) throws IOException {
        if (!filterEntriesByPrefix(before, 'C').equals(filterEntriesByPrefix(after, 'C'))) {
            throw unsafeEditError();
        }
        if (!filterEntriesByPrefix(before, 'P').equals(filterEntriesByPrefix(after, 'P'))) {
            throw unsafeEditError();
        }
        if (!filterEntriesByPrefix(before, 'S').equals(filterEntriesByPrefix(after, 'S'))) {
            throw unsafeEditError();
        }
    }

    public static void verifyEdits(
            HWPFDocument document,
            List<PendingEdit> edits,
            Map<Integer, Byte> paragraphAlignments
    ) throws IOException, JSONException {
        String documentText = document.getDocumentText();
        for (PendingEdit edit : edits) {
            TextRun run = edit.run;
            String replacement = edit.text;
            int paragraphIndex = run.paragraphIndex;
            // Shift the run start by the length changes of every edit before it.
            long position = run.start;
            for (PendingEdit other : edits) {
                if (other.run.end <= run.start) {
                    int length = other.text.length();
                    TextRun otherRun = other.run;
                    position += (long) (length - (otherRun.end - otherRun.start));
                }
            }
            if (position < 0L || position > documentText.length()
                    || replacement.length() > documentText.length() - position) {
                throw unsafeEditError();
            }
            int start = (int) position;
            int end = replacement.length() + start;
            if (!documentText.substring(start, end).equals(replacement)) {
                throw unsafeEditError();
            }
            byte expectedAlignment = paragraphAlignments.getOrDefault(paragraphIndex, run.align);
            if (document.getRange().getParagraph(paragraphIndex).getJustification() != expectedAlignment) {
                throw unsafeEditError();
            }
            if (start != end) {
                CharacterRun characterRun = new Range(start, end, document).getCharacterRun(0);
                JSONObject requested = edit.edit;
                CharacterRun properties = characterRun;
                if (characterRun.getStartOffset() > start || characterRun.getEndOffset() < end) {
                    throw unsafeEditError();
                }
                if (properties.isBold() != (requested.has("bold") ? requested.getBoolean("bold") : run.bold)
                        || properties.isItalic() != (requested.has("italic") ? requested.getBoolean("italic") : run.italic)
                        || (properties.getUnderlineCode() != 0)
                        != (requested.has("underline") ? requested.getBoolean("underline") : run.underline)
                        || properties.getFontSize() / 2.0 != (requested.has("size") ? requested.getDouble("size") : run.size)) {
                    throw unsafeEditError();
                }
            }
        }
    }

    public static void collectDigests(
            DirectoryEntry directory,
            String path,
            DigestIndex index,
            int depth,
            int[] entryCount,
            long[] byteCount
    ) throws IOException {
        Map<String, String> digests = index.entries;
        if (depth > 128) {
            throw unsafeEditError();
        }
        digests.put(path, "D:" + directory.getStorageClsid());
        Set<String> names = new HashSet<>();
        for (Entry entry : directory) {
            String lowerName = entry.getName().toLowerCase(Locale.ROOT);
            String entryPath = path + '/' + entry.getName();
            if (!names.add(lowerName)
                    || ++entryCount[0] > 100000
                    || lowerName.contains("signature")
                    || lowerName.equals("encryptedpackage")
                    || lowerName.equals("encryptioninfo")) {
                throw unsafeEditError();
            }
            if (entry.isDirectoryEntry()) {
                collectDigests(
                        (DirectoryEntry) entry,
                        entryPath,
                        index,
                        depth + 1,
                        entryCount,
                        byteCount
                );
                continue;
            }

            DocumentEntry document = (DocumentEntry) entry;
            if (document.getSize() < 0
                    || (byteCount[0] += (long) document.getSize()) > 50331648L) {
                throw unsafeEditError();
            }
            try (DocumentInputStream input = new DocumentInputStream(document)) {
                MessageDigest digest;
                try {
                    digest = MessageDigest.getInstance("SHA-256");
                } catch (Exception exception) {
                    throw unsafeEditError();
                }
                byte[] buffer = new byte[8192];
                int read;
                while ((read = input.read(buffer, 0, 8192)) != -1) {
                    digest.update(buffer, 0, read);
                }
                digests.put(
                        entryPath,
                        "S:" + document.getSize() + ":" + encodeBase64(digest.digest())
                );
            }
        }
    }

    public static HWPFDocument createDocument(WordDocumentParts parts) throws IOException {
        POIFSFileSystem poifs = new POIFSFileSystem();
        try {
            addStream("WordDocument", poifs, parts.wordStream);
            addStream(parts.tableName, poifs, parts.tableStream);
            byte[] dataStream = parts.dataStream;
            if (dataStream != null) {
                addStream("Data", poifs, dataStream);
            }
            return new HWPFDocument(poifs.getRoot());
        } catch (IOException | RuntimeException exception) {
            poifs.close();
            throw exception;
        }
    }

    public static String alignmentToString(byte alignment) {
        return switch (alignment) {
            case 0 -> "left";
            case 1 -> "center";
            case 2 -> "right";
            case 3 -> "justify";
            case 4 -> "distribute";
            default -> "";
        };
    }

    public static void updateDigest(
            MessageDigest digest,
            char kind,
            int start,
            int end,
            byte[] content
    ) {
        byte[] descriptor = new byte[13];
        descriptor[0] = (byte) kind;
        writeInt32(descriptor, 1, start);
        writeInt32(descriptor, 5, end);
        writeInt32(descriptor, 9, content.length);
        digest.update(descriptor);
        digest.update(content);
    }

    public static String formattingDigestAfter(HWPFDocument document, int position) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (Exception exception) {
            throw unsafeEditError();
        }
        List<CHPX> characterRuns = document.getCharacterTable().getTextRuns();
        for (CHPX run : characterRuns) {
            if (run.getEnd() > position) {
                updateDigest(digest, 'C', Math.max(0, run.getStart() - position), run.getEnd() - position, run.getGrpprl());
            }
        }
        List<PAPX> paragraphStyles = document.getParagraphTable().getParagraphs();
        for (PAPX paragraph : paragraphStyles) {
            if (paragraph.getEnd() > position) {
                updateDigest(digest, 'P', Math.max(0, paragraph.getStart() - position), paragraph.getEnd() - position,
                        paragraph.getGrpprl());
            }
        }
        return encodeBase64(digest.digest());
    }

    public static String encodeBase64(byte[] input) {
        return Base64.getEncoder().encodeToString(input);
    }

    public static Loaded decode(byte[] bytes) throws IOException {
        preloadPoiClasses();
        CompoundFileSanitizer.validate(bytes);
        guardAllocation((long) bytes.length << 3);
        try (POIFSFileSystem poifs = openFileSystem(bytes)) {
            buildDigestIndex(poifs);
            WordDocumentParts parts = readDocumentParts(poifs);
            try (HWPFDocument document = createDocument(parts)) {
                SerializedParameters model = buildDocumentModel(document);
                boolean complete = parts.allowsDirectTextEdits(document);
                JSONObject pageLayout = null;
                TextRangeIndex packageRanges = complete ? null : WordTextRanges.buildTables(
                        parts.fibEntries,
                        document
                );
                JSONObject description = (JSONObject) model.first;
                List<?> runs = (List<?>) model.second;
                JSONArray blocks = description.getJSONArray("blocks");
                for (int index = 0; index < blocks.length(); index++) {
                    JSONObject block = blocks.getJSONObject(index);
                    boolean formatEditable = block.getBoolean("editable");
                    TextRun run = (TextRun) runs.get(index);
                    block.put(
                            "textEditable",
                            formatEditable && (complete
                                    || packageRanges != null && packageRanges.canEdit(run.start, run.end))
                    ).put("formatEditable", formatEditable);
                }
                try {
                    pageLayout = WordDocumentLayouts.getPageLayout(document);
                } catch (DocumentMemoryGuardException exception) {
                    throw exception;
                } catch (RuntimeException ignored) {
                    // The page layout is optional.
                }
                if (pageLayout != null) {
                    description.put("pageLayout", pageLayout);
                }
                JSONObject storyPreview = OfficeDocumentJson.storyPreview(parts.fibEntries, document);
                if (storyPreview != null) {
                    description.put("storyPreview", storyPreview);
                }
                JSONArray pageBreaks = WordDocumentLayouts.collectSectionBreaks(document);
                if (pageBreaks != null) {
                    description.put("pageBreaks", pageBreaks);
                }
                JSONArray legacyFlow = LegacyFlowBuilder.build(document);
                if (legacyFlow != null) {
                    description.put("legacyFlow", legacyFlow);
                }
                return new Loaded(bytes.clone(), description);
            }
        } catch (DocumentMemoryGuardException exception) {
            throw exception;
        } catch (IOException exception) {
            if ("Legacy Word document is not safely editable".equals(exception.getMessage())
                    && exception.getCause() == null) {
                throw exception;
            }
            IOException error = unsafeEditError();
            error.setStackTrace(exception.getStackTrace());
            throw error;
        } catch (Exception exception) {
            IOException error = unsafeEditError();
            error.setStackTrace(exception.getStackTrace());
            throw error;
        }
    }

    public static CHPX cloneCharacterRun(CHPX source, int start, int end, boolean dropEmptyProperties) {
        byte[] properties = source.getGrpprl().clone();
        if (dropEmptyProperties) {
            boolean empty = true;
            for (byte value : properties) {
                if (value != 0) {
                    empty = false;
                    break;
                }
            }
            if (empty) {
                properties = new byte[0];
            }
        }
        CHPBinTable table = new CHPBinTable();
        SprmBuffer buffer = new SprmBuffer(properties, false, 0);
        table.insert(0, start, buffer);
        CHPX result = table.getTextRuns().get(0);
        result.setEnd(end);
        return result;
    }

    public static void copyDirectory(
            DirectoryEntry source,
            DirectoryEntry target,
            WordDocumentParts originalParts,
            WordDocumentParts patchedParts,
            boolean patchPackage
    ) throws IOException {
        target.setStorageClsid(source.getStorageClsid());
        for (Entry entry : source) {
            if (entry.isDirectoryEntry()) {
                copyDirectory(
                        (DirectoryEntry) entry,
                        target.createDirectory(entry.getName()),
                        originalParts,
                        patchedParts,
                        false
                );
                continue;
            }
            byte[] patched = null;
            if (patchPackage) {
                if ("WordDocument".equals(entry.getName())) {
                    patched = patchedParts.wordStream;
                } else if (originalParts.tableName.equals(entry.getName())) {
                    patched = patchedParts.tableStream;
                } else if ("Data".equals(entry.getName())) {
                    patched = patchedParts.dataStream;
                    if (patched == null) {
                        patched = new byte[0];
                    }
                }
            }
            if (patched != null) {
                String name = entry.getName();
                target.createDocument(name, new ByteArrayInputStream(patched));
            } else {
                try (DocumentInputStream input = new DocumentInputStream((DocumentEntry) entry)) {
                    target.createDocument(entry.getName(), input);
                }
            }
        }
    }

    public static PAPX clonePapxRange(PAPX source, int start, int end) throws IOException {
        byte[] grpprl = source.getGrpprl().clone();
        ParagraphHeight height = source.getParagraphHeight() != null
                ? source.getParagraphHeight()
                : new ParagraphHeight();
        PAPX clone = new PAPX(start, end, grpprl, height, null);
        if (!Arrays.equals(grpprl, clone.getGrpprl())) {
            throw unsafeEditError();
        }
        return clone;
    }

    public static WordDocumentParts readDocumentParts(POIFSFileSystem poifs) throws IOException {
        byte[] wordStream = readDocumentBytes(poifs.getRoot(), "WordDocument");
        if (wordStream.length < 154 || readUInt16(wordStream, 0) != 0xA5EC) {
            throw unsafeEditError();
        }
        int nFib = readUInt16(wordStream, 2);
        int flags = readUInt16(wordStream, 10);
        if (!Set.of(193, 217, 257, 268, 274).contains(nFib) || (flags & 0x8900) != 0) {
            throw unsafeEditError();
        }
        int shortCount = readUInt16(wordStream, 32);
        if (shortCount != 14) {
            throw unsafeEditError();
        }
        int shortBytes = shortCount << 1;
        if (shortBytes + 36 > wordStream.length || readUInt16(wordStream, shortBytes + 34) != 22) {
            throw unsafeEditError();
        }
        int pairCountOffset = shortBytes + 124;
        int pairsOffset = shortBytes + 126;
        if (pairsOffset > wordStream.length) {
            throw unsafeEditError();
        }
        int pairCount = readUInt16(wordStream, pairCountOffset);
        if (pairCount < 93
                || pairCount > 256
                || pairsOffset + ((long) pairCount << 3) + 2L > wordStream.length) {
            throw unsafeEditError();
        }
        String tableName = (flags & 0x200) != 0 ? "1Table" : "0Table";
        byte[] tableStream = readDocumentBytes(poifs.getRoot(), tableName);
        byte[] dataStream = poifs.getRoot().hasEntry("Data")
                ? readDocumentBytes(poifs.getRoot(), "Data") : null;
        WordDocumentParts parts = new WordDocumentParts(
                wordStream,
                tableStream,
                dataStream,
                tableName,
                pairsOffset,
                pairCount
        );
        Map<Integer, byte[]> entries = parts.fibEntries;
        for (int index = 0; index < pairCount; index++) {
            int offset = pairsOffset + (index << 3);
            long fc = readUInt32(offset, wordStream);
            long lcb = readUInt32(offset + 4, wordStream);
            if (index == 87) {
                entries.put(index, Arrays.copyOfRange(wordStream, offset, offset + 8));
            } else if (lcb == 0L) {
                entries.put(index, new byte[0]);
            } else {
                if (lcb > 33554432L
                        || fc > tableStream.length
                        || lcb > tableStream.length - fc) {
                    throw unsafeEditError();
                }
                entries.put(index, Arrays.copyOfRange(tableStream, (int) fc, (int) (fc + lcb)));
            }
        }

        byte[] clx = entries.get(33);
        if (clx == null || clx.length == 0) {
            throw unsafeEditError();
        }
        int clxOffset = 0;
        while (clxOffset < clx.length && (clx[clxOffset] & 0xFF) == 1) {
            if (clx.length - clxOffset < 3
                    || readUInt16(clx, clxOffset + 1) > clx.length - (clxOffset + 3)) {
                throw unsafeEditError();
            }
            clxOffset += 3 + readUInt16(clx, clxOffset + 1);
        }
        if (clx.length - clxOffset < 5 || (clx[clxOffset] & 0xFF) != 2) {
            throw unsafeEditError();
        }
        long pieceTableBytes = readUInt32(clxOffset + 1, clx);
        int pieceTableOffset = clxOffset + 5;
        if (pieceTableBytes != clx.length - pieceTableOffset
                || pieceTableBytes < 4L || (pieceTableBytes - 4L) % 12L != 0L) {
            throw unsafeEditError();
        }
        int pieceCount = (int) ((pieceTableBytes - 4L) / 12L);
        if (pieceCount > 100000) {
            throw unsafeEditError();
        }
        long previousEnd = 0L;
        for (int index = 0; index < pieceCount; index++) {
            long start = readUInt32(pieceTableOffset + (index << 2), clx);
            long end = readUInt32(pieceTableOffset + ((index + 1) << 2), clx);
            if (start != previousEnd
                    || end < start
                    || end > 67108864L) {
                throw unsafeEditError();
            }
            int descriptor = pieceTableOffset + ((pieceCount + 1) << 2) + (index << 3);
            long encoded = readUInt32(descriptor + 2, clx);
            boolean compressed = (encoded & 0x40000000L) != 0L;
            long fileOffset = encoded & 0x3FFFFFFFL;
            if (compressed) {
                if ((encoded & 1L) != 0L) {
                    throw unsafeEditError();
                }
                fileOffset /= 2L;
            }
            long byteLength = (end - start) * (compressed ? 1 : 2);
            if (fileOffset > wordStream.length
                    || byteLength > wordStream.length - fileOffset) {
                throw unsafeEditError();
            }
            previousEnd = end;
        }
        guardAllocation((previousEnd << 4) + ((long) pieceCount << 8));

        for (int entryIndex : new int[] {12, 13, 6}) {
            int recordLength = entryIndex == 6 ? 16 : 8;
            int byteCount = entries.get(entryIndex).length;
            if (byteCount > 0
                    && (byteCount < 4
                    || ((byteCount - 4) % recordLength) != 0
                    || (byteCount - 4) / recordLength > 100000)) {
                throw unsafeEditError();
            }
        }
        byte[] drawingGroup = entries.get(50);
        if (drawingGroup != null && drawingGroup.length > 0) {
            DocumentReadMemoryGuard drawingMemoryGuard = new DocumentReadMemoryGuard();
            if (drawingGroup.length < 8
                    || drawingGroup.length > 67108864
                    || RecordSink.readUShort(drawingGroup, 2) != 61440) {
                throw RecordSink.malformed();
            }
            RecordSink record = new RecordSink(drawingMemoryGuard);
            int recordOffset = record.readRecord(0, drawingGroup.length, drawingGroup, 0);
            int seenMask = 0;
            while (recordOffset < drawingGroup.length) {
                int dataIndex = recordOffset++;
                int bit = drawingGroup[dataIndex] & 0xFF;
                if (bit > 1
                        || (seenMask & (1 << bit)) != 0
                        || drawingGroup.length - recordOffset < 8
                        || RecordSink.readUShort(drawingGroup, recordOffset + 2) != 61442) {
                    throw RecordSink.malformed();
                }
                seenMask |= 1 << bit;
                recordOffset = record.readRecord(recordOffset, drawingGroup.length, drawingGroup, 0);
            }
        }
        return parts;
    }

    public static void putRunStyle(
            JSONObject json,
            CharacterRun run,
            Paragraph paragraph
    ) throws JSONException {
        int color = run.getIco24();
        CharacterRun properties = run;
        json.put(
                "color",
                String.format(
                        Locale.ROOT,
                        "#%02X%02X%02X",
                        color & 0xFF,
                        color >>> 8 & 0xFF,
                        color >>> 16 & 0xFF
                )
        );
        try {
            String fontName = CrashReportController.cleanFontName(run.getFontName());
            if (!fontName.isEmpty()) {
                json.put("fontFamily", fontName);
            }
        } catch (RuntimeException ignored) {
            // Font information is an optional appearance property.
        }
        String[] highlightColors = {
                null, "#000000", "#0000FF", "#00FFFF",
                "#00FF00", "#FF00FF", "#FF0000", "#FFFF00",
                "#FFFFFF", "#000080", "#008080", "#008000",
                "#800080", "#800000", "#808000", "#808080", "#C0C0C0"
        };
        int highlight = properties.getHighlightedColor() & 0xFF;
        if (highlight > 0 && highlight < highlightColors.length) {
            json.put("highlightColor", highlightColors[highlight]);
        }
        json.put("strike", properties.isStrikeThrough() || properties.isDoubleStrikeThrough());
        int underline = properties.getUnderlineCode() & 0xFF;
        if (underline != 0) {
            json.put(
                    "underlineStyle",
                    underline == 3
                            ? "double"
                            : underline == 4
                            ? "dotted"
                            : underline == 7
                            ? "dashed"
                            : underline == 11
                            ? "wavy"
                            : "single"
            );
        }
        json.put("paragraphStyle", describeParagraph(paragraph));
    }

    public static JSONObject describeParagraph(Paragraph paragraph) throws JSONException {
        JSONObject description = new JSONObject();
        PAPAbstractType properties = paragraph.getProps();
        description.put("align", alignmentToString(properties.getJc()));
        putTwipsValue(description, "insetLeft", properties.getDxaLeft(), true);
        putTwipsValue(description, "insetRight", properties.getDxaRight(), true);
        putTwipsValue(description, "firstLineOffset", properties.getDxaLeft1(), true);
        putTwipsValue(description, "spaceBefore", properties.getDyaBefore(), false);
        putTwipsValue(description, "spaceAfter", properties.getDyaAfter(), false);
        LineSpacingDescriptor line = properties.getLspd();
        if (line != null) {
            short multiple = (short) (line.toInt() >>> 16);
            short spacing = (short) line.toInt();
            if (spacing != 0 || multiple != 0) {
                byte[] lineBytes = new byte[4];
                LittleEndian.putShort(lineBytes, 0, spacing);
                LittleEndian.putShort(lineBytes, 2, multiple);
                short lineSpacing = (short) (lineBytes[0] & 0xFF | (lineBytes[1] & 0xFF) << 8);
                short lineRule = (short) (lineBytes[2] & 0xFF | (lineBytes[3] & 0xFF) << 8);
                if (lineRule == 1 && lineSpacing > 0 && lineSpacing <= 24_000) {
                    description.put("lineHeight", lineSpacing / 240.0);
                } else if (lineRule == 0 && lineSpacing < 0) {
                    description.put("lineHeightPoints", -lineSpacing / 20.0);
                }
            }
        }
        return description;
    }

    public static IOException unsafeEditError() {
        return new IOException("Legacy Word document is not safely editable");
    }

    public static void splitCharacterRuns(HWPFDocument document, int start, int end) throws IOException {
        List<CHPX> runs = document.getCharacterTable().getTextRuns();
        List<CHPX> replacement = new ArrayList<>();
        boolean found = false;
        for (CHPX run : runs) {
            if (run.getEnd() <= start || run.getStart() >= end) {
                replacement.add(run);
                continue;
            }
            if (run.getStart() > start || run.getEnd() < end || found) {
                throw unsafeEditError();
            }
            if (run.getStart() < start) {
                replacement.add(cloneCharacterRun(run, run.getStart(), start, false));
            }
            found = true;
            replacement.add(cloneCharacterRun(run, start, end, true));
            if (run.getEnd() > end) {
                replacement.add(cloneCharacterRun(run, end, run.getEnd(), false));
            }
        }
        if (!found || replacement.size() > 100000) {
            throw unsafeEditError();
        }
        runs.clear();
        runs.addAll(replacement);
    }

    public static void guardAllocation(long bytes) {
        new DocumentReadMemoryGuard().checkAllocation(bytes);
    }

    public static POIFSFileSystem openFileSystem(byte[] bytes) throws IOException {
        CompoundFileSanitizer.validate(bytes);
        return new POIFSFileSystem(new ByteArrayInputStream(bytes));
    }

    public static SerializedParameters buildDocumentModel(HWPFDocument document) throws IOException, JSONException {
        DOPAbstractType metadata = document.getDocProperties();
        if (metadata.isFProtEnabled()
                || metadata.isFLockAtn()
                || metadata.isFLockRev()
                || metadata.isFRevMarking()
                || metadata.getLKeyProtDoc() != 0) {
            throw unsafeEditError();
        }
        Range range = document.getRange();
        String documentText = document.getDocumentText();
        if (documentText.length() > 67108864L
                || range.numParagraphs() > 100000
                || document.getCharacterTable().getTextRuns().size() > 100000) {
            throw unsafeEditError();
        }
        guardAllocation(documentText.length() * 12L + ((long) range.numParagraphs() << 9));
        List<TableCellRange> tableCells = new ArrayList<>();
        TableIterator iterator = new TableIterator(range);
        JSONArray tableLayouts = new JSONArray();
        Map<Integer, PAPX> paragraphStylesByEnd = new HashMap<>();
        List<PAPX> allParagraphStyles = document.getParagraphTable().getParagraphs();
        for (PAPX paragraphStyle : allParagraphStyles) {
            paragraphStylesByEnd.put(paragraphStyle.getEnd(), paragraphStyle);
        }
        int tableCount = 0;
        int documentUnits = 4096;

        while (true) {
            Table nestedTable = iterator.hasNext() ? iterator.next() : null;
            if (nestedTable == null) {
                break;
            }
            if (nestedTable.getTableLevel() != 1 || tableCount + 1 > 100000) {
                throw unsafeEditError();
            }
            int tableUnits = nestedTable.numRows() + 1;
            for (int rowIndex = 0; rowIndex < nestedTable.numRows() && tableUnits <= 4096; rowIndex++) {
                tableUnits += nestedTable.getRow(rowIndex).numCells();
            }
            JSONObject layout = null;
            if (tableLayouts.length() < 256 && tableUnits <= documentUnits && nestedTable.numRows() <= 2048) {
                TreeSet<Integer> columnStarts = new TreeSet<>();
                int tableRowCells = 0;
                boolean validLayout = true;

                for (int rowIndex = 0; validLayout && rowIndex < nestedTable.numRows(); rowIndex++) {
                    TableRow row = nestedTable.getRow(rowIndex);
                    tableRowCells += row.numCells();
                    if (tableRowCells > 2048 || row.numCells() > 256) {
                        validLayout = false;
                        break;
                    }
                    for (int columnIndex = 0; columnIndex < row.numCells(); columnIndex++) {
                        TableCell cell = row.getCell(columnIndex);
                        int leftEdge = cell.getLeftEdge();
                        int cellWidth = cell.getWidth();
                        if (cellWidth <= 0
                                || Math.abs((long) leftEdge) > 150000L
                                || cellWidth > 150000) {
                            validLayout = false;
                            break;
                        }
                        columnStarts.add(leftEdge);
                        columnStarts.add(leftEdge + cellWidth);
                    }
                }
                if (validLayout && columnStarts.size() >= 2 && columnStarts.size() <= 257) {
                    ArrayList<Integer> boundaries = new ArrayList<>(columnStarts);
                    int left = boundaries.get(0);
                    if ((long) ((Integer) ListUtils.fromEnd(1, boundaries)).intValue() - left <= 150000L) {
                        layout = new JSONObject()
                                .put("table", tableCount)
                                .put("order", nestedTable.getStartOffset() - 0.25)
                                .put("rows", new JSONArray())
                                .put("columnWidths", new JSONArray());
                        for (int boundaryIndex = 1; boundaryIndex < boundaries.size(); boundaryIndex++) {
                            layout.getJSONArray("columnWidths").put(
                                    (boundaries.get(boundaryIndex) - boundaries.get(boundaryIndex - 1)) / 15.0
                            );
                        }
                        layout.put(
                                "width",
                                (((Integer) ListUtils.fromEnd(1, boundaries)).intValue() - left) / 15.0
                        );
                        if (Math.abs(left) <= 150000) {
                            layout.put("insetLeft", left / 15.0);
                        }

                        Map<Integer, CellEntry> activeMergeByColumn = new HashMap<>();
                        rows:
                        for (int rowIndex = 0; rowIndex < nestedTable.numRows(); rowIndex++) {
                            TableRow row = nestedTable.getRow(rowIndex);
                            JSONObject rowLayout = new JSONObject().put("row", rowIndex).put("cells", new JSONArray());
                            layout.getJSONArray("rows").put(rowLayout);
                            TableRow rowProperties = row;
                            int heightTwips = rowProperties.getRowHeight();
                            if (heightTwips != 0 && Math.abs((long) heightTwips) <= 150000L) {
                                rowLayout.put("height", Math.abs(heightTwips) / 15.0)
                                        .put("heightRule", heightTwips < 0 ? "exact" : "atLeast");
                            }
                            if (rowIndex == 0) {
                                int tableAlign = rowProperties.getRowJustification();
                                layout.put(
                                        "align",
                                        tableAlign == 1 ? "center" : tableAlign == 2 ? "right" : "left"
                                );
                            }
                            PAPX rowStyle = paragraphStylesByEnd.get(row.getEndOffset());
                            ShadingDescriptor[] cellShadingFallback = null;
                            if (rowStyle != null && rowStyle.getGrpprl().length <= 32770) {
                                try {
                                    cellShadingFallback = TableSprmUncompressor.uncompressTAP(rowStyle.getSprmBuf()).getRgshd();
                                } catch (DocumentMemoryGuardException exception) {
                                    throw exception;
                                } catch (RuntimeException ignored) {
                                    cellShadingFallback = null;
                                }
                            }

                            SerializedParameters rowBorders = null;
                            int currentRowCellCount = row.numCells();
                            if (rowStyle != null
                                    && currentRowCellCount > 0
                                    && currentRowCellCount <= 256
                                    && rowStyle.getGrpprl().length <= 32770) {
                                try {
                                    SprmBuffer rowSprmBuffer = rowStyle.getSprmBuf();
                                    SprmIterator sprms = rowSprmBuffer.iterator();
                                    while (sprms.hasNext()) {
                                        SprmOperation sprm = sprms.next();
                                        if (sprm.getType() != 5 || sprm.getSizeCode() != 6) {
                                            continue;
                                        }
                                        byte[] rowSprmBytes = sprm.getGrpprl();
                                        int rowSprmOffset = sprm.getGrpprlOffset();
                                        if (rowSprmOffset < 3 || rowSprmOffset > rowSprmBytes.length) {
                                            continue;
                                        }
                                        int rowSprmOpcode = rowSprmBytes[rowSprmOffset - 3] & 0xFF
                                                | (rowSprmBytes[rowSprmOffset - 2] & 0xFF) << 8;
                                        int rowSprmSize = rowSprmBytes[rowSprmOffset - 1] & 0xFF;
                                        if (rowSprmSize > rowSprmBytes.length - rowSprmOffset
                                                || sprm.size() != rowSprmSize + 3) {
                                            continue;
                                        }
                                        int firstBorderCell;
                                        switch (rowSprmOpcode) {
                                            case 54796:
                                            case 54898:
                                                firstBorderCell = 44;
                                                break;
                                            case 54802:
                                            case 54896:
                                                firstBorderCell = 0;
                                                break;
                                            case 54806:
                                            case 54897:
                                                firstBorderCell = 22;
                                                break;
                                            default:
                                                firstBorderCell = -1;
                                                break;
                                        }
                                        if (firstBorderCell >= 0) {
                                            if (rowSprmSize != 0
                                                    && rowSprmSize % 10 == 0
                                                    && rowSprmSize / 10 <= (firstBorderCell == 44 ? 19 : 22)) {
                                                if (rowBorders == null) {
                                                    rowBorders = new SerializedParameters(currentRowCellCount);
                                                }
                                                int descriptorOffset = rowSprmOffset;
                                                for (int cellIndex = firstBorderCell;
                                                     cellIndex < currentRowCellCount
                                                             && descriptorOffset < rowSprmOffset + rowSprmSize;
                                                     cellIndex++, descriptorOffset += 10) {
                                                    int colorOffset = descriptorOffset + 4;
                                                    String rowBorderColor;
                                                    if (rowSprmBytes[colorOffset] == -1
                                                            && rowSprmBytes[descriptorOffset + 5] == -1
                                                            && rowSprmBytes[descriptorOffset + 6] == -1) {
                                                        rowBorderColor = null;
                                                    } else {
                                                        rowBorderColor = SerializedParameters.colorAt(
                                                                colorOffset, rowSprmBytes);
                                                    }
                                                    if (rowBorderColor == null
                                                            && (rowSprmBytes[descriptorOffset + 8] & 0x3F) != 0) {
                                                        if (rowSprmBytes[descriptorOffset] == -1
                                                                && rowSprmBytes[descriptorOffset + 1] == -1
                                                                && rowSprmBytes[descriptorOffset + 2] == -1) {
                                                            rowBorderColor = null;
                                                        } else {
                                                            rowBorderColor = SerializedParameters.colorAt(
                                                                    descriptorOffset, rowSprmBytes);
                                                        }
                                                    }
                                                    ((boolean[]) rowBorders.first)[cellIndex] = true;
                                                    ((String[]) rowBorders.second)[cellIndex] = rowBorderColor;
                                                }
                                            }
                                        } else if (rowSprmOpcode == 54831 && rowSprmSize == 11) {
                                            int firstCell = rowSprmBytes[rowSprmOffset] & 0xFF;
                                            int lastExclusive = Math.min(
                                                    currentRowCellCount,
                                                    rowSprmBytes[rowSprmOffset + 1] & 0xFF
                                            );
                                            int edgeMask = rowSprmBytes[rowSprmOffset + 2] & 0x0F;
                                            if (firstCell < lastExclusive && edgeMask != 0) {
                                                if (rowBorders == null) {
                                                    rowBorders = new SerializedParameters(currentRowCellCount);
                                                }
                                                String borderColor = SerializedParameters.colorAt(
                                                        rowSprmOffset + 3, rowSprmBytes);
                                                BorderCell borderSpec = new BorderCell(
                                                        rowSprmBytes[rowSprmOffset + 8] & 0xFF,
                                                        rowSprmBytes[rowSprmOffset + 7] & 0xFF,
                                                        borderColor == null ? "#000000" : borderColor
                                                );
                                                for (int cellIndex = firstCell; cellIndex < lastExclusive; cellIndex++) {
                                                    for (int edge = 0; edge < 4; edge++) {
                                                        if ((1 << edge & edgeMask) != 0) {
                                                            ((BorderCell[][]) rowBorders.third)[cellIndex][edge] =
                                                                    borderSpec;
                                                        }
                                                    }
                                                }
                                            }
                                        } else if (rowSprmOpcode == 54793 && rowBorders != null
                                                && rowSprmSize % 2 == 0) {
                                            for (int cellIndex = 0; cellIndex < currentRowCellCount; cellIndex++) {
                                                int relative = cellIndex << 1;
                                                int shading;
                                                if (relative + 1 < rowSprmSize) {
                                                    int offset = rowSprmOffset + relative;
                                                    shading = (rowSprmBytes[offset + 1] & 0xFF) << 8
                                                            | rowSprmBytes[offset] & 0xFF;
                                                } else {
                                                    shading = 0;
                                                }
                                                int pattern = shading >>> 5 & 0x1F;
                                                if (pattern == 0 && shading >>> 10 != 0) {
                                                    pattern = shading & 0x1F;
                                                }
                                                ((boolean[]) rowBorders.first)[cellIndex] = true;
                                                ((String[]) rowBorders.second)[cellIndex] =
                                                        pattern >= 1 && pattern <= 16
                                                                ? BorderUtil.colorHex(pattern)
                                                                : null;
                                            }
                                        }
                                    }
                                } catch (DocumentMemoryGuardException exception) {
                                    throw exception;
                                } catch (RuntimeException ignored) {
                                    // Unreadable row borders are dropped.
                                    rowBorders = null;
                                }
                            }

                            List<CellEntry> cellEntries = new ArrayList<>();
                            for (int columnIndex = 0; columnIndex < row.numCells(); columnIndex++) {
                                TableCell cell = row.getCell(columnIndex);
                                int leftEdge = cell.getLeftEdge();
                                int cellWidth = cell.getWidth();
                                TCAbstractType cellProperties = cell.getDescriptor();
                                int startColumn = boundaries.indexOf(leftEdge);
                                int endColumn = boundaries.indexOf(cell.getLeftEdge() + cellWidth);
                                if (startColumn < 0 || endColumn <= startColumn) {
                                    layout = null;
                                    break rows;
                                }

                                JSONObject cellJson = new JSONObject()
                                        .put("column", columnIndex)
                                        .put("gridColumn", startColumn)
                                        .put("colSpan", endColumn - startColumn)
                                        .put("width", cellWidth / 15.0)
                                        .put(
                                                "verticalAlign",
                                                (cellProperties == null ? (byte) 0
                                                        : cellProperties.getVertAlign()) == 1
                                                        ? "middle"
                                                        : (cellProperties == null ? (byte) 0
                                                        : cellProperties.getVertAlign()) == 2
                                                        ? "bottom"
                                                        : "top"
                                        );
                                if ((cellProperties != null && cellProperties.isFVertical())
                                        || (cellProperties != null && cellProperties.isFRotateFont())) {
                                    int start = cell.getStartOffset();
                                    int end = cell.getEndOffset();
                                    boolean textOnly = start >= 0
                                            && end <= documentText.length()
                                            && end - start <= 4096;
                                    while (textOnly && start < end) {
                                        char character = documentText.charAt(start);
                                        if (character < 0x20 && character != 0x07
                                                && character != 0x0D
                                                && character != 0x0A
                                                && character != 0x09
                                                && character != 0x0B) {
                                            textOnly = false;
                                            break;
                                        }
                                        start++;
                                    }
                                    if (textOnly) {
                                        cellJson.put(
                                                "textDirection",
                                                cellProperties != null && cellProperties.isFBackward()
                                                        ? "rotate270"
                                                        : "rotate90"
                                        );
                                    }
                                }
                                int defaultPadding = Math.max(0, rowProperties.getGapHalf());
                                cellJson.put(
                                        "padding",
                                        new JSONObject()
                                                .put("top", BorderUtil.toPoints(cellProperties.getWCellPaddingTop(), 0))
                                                .put("bottom", BorderUtil.toPoints(cellProperties.getWCellPaddingBottom(), 0))
                                                .put("left", BorderUtil.toPoints(cellProperties.getWCellPaddingLeft(), defaultPadding))
                                                .put("right", BorderUtil.toPoints(cellProperties.getWCellPaddingRight(), defaultPadding))
                                );

                                SHDAbstractType cellShading;
                                if (cellShadingFallback != null && columnIndex < cellShadingFallback.length) {
                                    cellShading = cellShadingFallback[columnIndex];
                                } else {
                                    cellShading = cellProperties.getShd();
                                }
                                String fillColor = null;
                                if (rowBorders != null && ((boolean[]) rowBorders.first)[columnIndex]) {
                                    fillColor = ((String[]) rowBorders.second)[columnIndex];
                                } else if (cellShading != null && cellShading.getIpat() != 0) {
                                    Colorref shadingColor = cellShading.getCvBack();
                                    if (shadingColor == null || shadingColor.getValue() == -1) {
                                        shadingColor = cellShading.getCvFore();
                                    }
                                    if (shadingColor != null && shadingColor.getValue() != -1) {
                                        int rgb = shadingColor.getValue();
                                        fillColor = String.format(
                                                Locale.ROOT,
                                                "#%02X%02X%02X",
                                                rgb & 0xFF,
                                                rgb >>> 8 & 0xFF,
                                                rgb >>> 16 & 0xFF
                                        );
                                    }
                                }
                                if (fillColor != null) {
                                    cellJson.put("fillColor", fillColor);
                                }

                                JSONObject borders = new JSONObject();
                                BorderCode top = cell.getBrcTop();
                                if (top == null || top.isEmpty()) {
                                    top = rowIndex == 0 ? rowProperties.getTopBorder() : rowProperties.getHorizontalBorder();
                                }
                                borders.put("top", BorderUtil.borderToJson(rowBorders, columnIndex, 0, top));
                                BorderCode bottom = cell.getBrcBottom();
                                if (bottom == null || bottom.isEmpty()) {
                                    bottom = rowIndex == nestedTable.numRows() - 1
                                            ? rowProperties.getBottomBorder()
                                            : rowProperties.getHorizontalBorder();
                                }
                                borders.put("bottom", BorderUtil.borderToJson(rowBorders, columnIndex, 2, bottom));
                                BorderCode leftBorder = cell.getBrcLeft();
                                if (leftBorder == null || leftBorder.isEmpty()) {
                                    leftBorder = columnIndex == 0 ? rowProperties.getLeftBorder() : rowProperties.getVerticalBorder();
                                }
                                borders.put("left", BorderUtil.borderToJson(rowBorders, columnIndex, 1, leftBorder));
                                BorderCode right = cell.getBrcRight();
                                if (right == null || right.isEmpty()) {
                                    right = columnIndex == row.numCells() - 1
                                            ? rowProperties.getRightBorder()
                                            : rowProperties.getVerticalBorder();
                                }
                                borders.put("right", BorderUtil.borderToJson(rowBorders, columnIndex, 3, right));
                                cellJson.put("borders", borders);
                                rowLayout.getJSONArray("cells").put(cellJson);
                                cellEntries.add(
                                        new CellEntry(cell, cellJson, startColumn, endColumn - startColumn)
                                );
                            }

                            // Horizontal merges.
                            for (int entryIndex = 0; entryIndex < cellEntries.size(); entryIndex++) {
                                TCAbstractType properties = cellEntries.get(entryIndex).cell.getDescriptor();
                                if (properties == null || !properties.isFFirstMerged()) {
                                    continue;
                                }
                                CellEntry current = cellEntries.get(entryIndex);
                                for (int continuationIndex = entryIndex + 1;
                                     continuationIndex < cellEntries.size();
                                     continuationIndex++) {
                                    TCAbstractType continuationProperties =
                                            cellEntries.get(continuationIndex).cell.getDescriptor();
                                    if (continuationProperties == null
                                            || !continuationProperties.isFMerged()) {
                                        break;
                                    }
                                    TCAbstractType mergeProperties = cellEntries.get(continuationIndex).cell.getDescriptor();
                                    if (mergeProperties != null && mergeProperties.isFFirstMerged()
                                            || !BorderUtil.isBlankRange(
                                                    cellEntries.get(continuationIndex).cell,
                                                    documentText
                                            )) {
                                        break;
                                    }
                                    CellEntry next = cellEntries.get(continuationIndex);
                                    int firstColumn = current.gridColumn;
                                    if (next.gridColumn != current.gridColumn + current.colSpan) {
                                        break;
                                    }
                                    current.colSpan += next.colSpan;
                                    current.json
                                            .put("colSpan", current.colSpan)
                                            .put(
                                                    "width",
                                                    (boundaries.get(current.colSpan + firstColumn)
                                                            - boundaries.get(firstColumn)) / 15.0
                                            );
                                    next.json.put("mergeContinuation", true);
                                }
                            }

                            // Vertical merges.
                            Map<Integer, CellEntry> activeFollowingRows = new HashMap<>();
                            for (CellEntry entry : cellEntries) {
                                JSONObject cellJson = entry.json;
                                int gridColumn = entry.gridColumn;
                                TableCell cell = entry.cell;
                                if (cellJson.optBoolean("mergeContinuation")) {
                                    continue;
                                }
                                if (cell.isFirstVerticallyMerged()) {
                                    activeFollowingRows.put(gridColumn, entry);
                                    continue;
                                }
                                TCAbstractType properties = cell.getDescriptor();
                                if (properties == null || !properties.isFVertMerge()) {
                                    continue;
                                }
                                CellEntry above = activeMergeByColumn.get(gridColumn);
                                if (above != null
                                        && above.colSpan == entry.colSpan
                                        && BorderUtil.isBlankRange(cell, documentText)) {
                                    above.rowSpan++;
                                    above.json.put("rowSpan", above.rowSpan);
                                    entry.json.put("mergeContinuation", true);
                                    activeFollowingRows.put(gridColumn, above);
                                }
                            }
                            activeMergeByColumn = activeFollowingRows;
                        }
                    }
                }
            }
            if (layout != null) {
                tableLayouts.put(layout);
                documentUnits -= tableUnits;
            }

            for (int rowIndex = 0; rowIndex < nestedTable.numRows(); rowIndex++) {
                for (int columnIndex = 0; columnIndex < nestedTable.getRow(rowIndex).numCells(); columnIndex++) {
                    if (tableCells.size() >= 100000) {
                        throw unsafeEditError();
                    }
                    Range cell = nestedTable.getRow(rowIndex).getCell(columnIndex);
                    tableCells.add(new TableCellRange(cell.getStartOffset(), cell.getEndOffset(), tableCount, rowIndex, columnIndex));
                }
            }
            tableCount++;
        }

        List<TextRun> editRuns = new ArrayList<>();
        JSONArray blocks = new JSONArray();
        StringBuilder extractedText = new StringBuilder();
        int previousParagraphEnd = range.getStartOffset();
        List<CHPX> characterRuns = document.getCharacterTable().getTextRuns();
        List<PAPX> paragraphStyles = document.getParagraphTable().getParagraphs();
        boolean fastParagraphStyles = true;
        for (PAPX paragraphStyle : paragraphStyles) {
            if (paragraphStyle.getGrpprl().length > 32769) {
                fastParagraphStyles = false;
            }
        }
        boolean hasPreservedObjects = false;
        for (int paragraphIndex = 0; paragraphIndex < range.numParagraphs(); paragraphIndex++) {
            Paragraph paragraph = range.getParagraph(paragraphIndex);
            PAPAbstractType paragraphProperties = paragraph.getProps();
            int paragraphStart = paragraph.getStartOffset();
            int paragraphEnd = paragraph.getEndOffset();
            if (paragraphStart < previousParagraphEnd) {
                throw unsafeEditError();
            }
            if (paragraphEnd <= paragraphStart) {
                throw unsafeEditError();
            }
            if (paragraphEnd > documentText.length()) {
                throw unsafeEditError();
            }
            if (paragraphProperties.getItap() > 1) {
                throw unsafeEditError();
            }
            boolean fieldText = false;
            for (int cursor = paragraphStart; cursor < paragraphEnd; cursor++) {
                if (documentText.charAt(cursor) >= 0x13
                        && documentText.charAt(cursor) <= 0x15) {
                    fieldText = true;
                }
            }

            TableCellRange tableCell = null;
            if (paragraphProperties.getFInTable()) {
                for (TableCellRange candidate : tableCells) {
                    if (paragraphStart >= candidate.start && paragraphStart < candidate.end) {
                        tableCell = candidate;
                        break;
                    }
                }
            }
            if (paragraphProperties.getFInTable() && tableCell == null && !paragraph.isTableRowEnd()) {
                throw unsafeEditError();
            }
            int paragraphRunIndex = 0;
            for (CHPX styleRun : characterRuns) {
                int editStart = Math.max(paragraphStart, styleRun.getStart());
                int editEnd = Math.min(paragraphEnd, styleRun.getEnd());
                if (editStart >= editEnd) {
                    continue;
                }
                CharacterRun fallbackStyle = new Range(editStart, editEnd, document).getCharacterRun(0);
                boolean supported = fastParagraphStyles && !fieldText
                        && paragraphProperties.getJc() >= 0 && paragraphProperties.getJc() <= 4
                        && !fallbackStyle.isMarkedDeleted()
                        && !fallbackStyle.isFldVanished()
                        && !fallbackStyle.isVanished()
                        && !fallbackStyle.isObj()
                        && !fallbackStyle.isOle2()
                        && !fallbackStyle.isData()
                        && !fallbackStyle.isSpecialCharacter()
                        && !fallbackStyle.isMarkedInserted();

                int segmentStart = editStart;
                while (segmentStart < editEnd) {
                    while (segmentStart < editEnd
                            && (documentText.charAt(segmentStart) < 0x20
                            || documentText.charAt(segmentStart) == 0x7F)) {
                        if (documentText.charAt(segmentStart) != '\r'
                                && documentText.charAt(segmentStart) != '\u0007') {
                            hasPreservedObjects = true;
                        }
                        segmentStart++;
                    }
                    int segmentEnd = segmentStart;
                    while (segmentEnd < editEnd
                            && documentText.charAt(segmentEnd) >= 0x20
                            && documentText.charAt(segmentEnd) != 0x7F) {
                        segmentEnd++;
                    }
                    if (segmentStart == segmentEnd) {
                        continue;
                    }
                    if (editRuns.size() >= 100000) {
                        throw unsafeEditError();
                    }

                    String segmentText = documentText.substring(segmentStart, segmentEnd);
                    TextRun textRun = new TextRun(
                            segmentStart,
                            segmentEnd,
                            paragraphIndex,
                            paragraphRunIndex,
                            segmentText,
                            supported,
                            fallbackStyle,
                            paragraph
                    );
                    editRuns.add(textRun);
                    JSONObject blockJson = new JSONObject()
                            .put("id", "word:" + (editRuns.size() - 1))
                            .put("text", segmentText)
                            .put("editable", supported)
                            .put("bold", textRun.bold)
                            .put("italic", textRun.italic)
                            .put("underline", textRun.underline)
                            .put("size", textRun.size)
                            .put("align", alignmentToString(textRun.align))
                            .put("paragraph", paragraphIndex)
                            .put("run", paragraphRunIndex)
                            .put("order", segmentStart)
                            .put("inTable", tableCell != null)
                            .put("type", "text");
                    putRunStyle(blockJson, fallbackStyle, paragraph);
                    if (tableCell != null) {
                        blockJson.put("table", tableCell.table)
                                .put("row", tableCell.row)
                                .put("column", tableCell.column)
                                .put("colSpan", 1);
                    }
                    blocks.put(blockJson);
                    extractedText.append(blockJson.toString()).append('\n');
                    segmentStart = segmentEnd;
                    paragraphRunIndex++;
                }
            }
            previousParagraphEnd = paragraphEnd;
        }
        int editableCount = 0;
        for (TextRun textRun : editRuns) {
            if (textRun.editable) {
                editableCount++;
            }
        }
        JSONObject description = new JSONObject()
                .put("kind", "word")
                .put("blocks", blocks)
                .put("images", new JSONArray())
                .put("tableLayouts", tableLayouts)
                .put("editable", editableCount > 0)
                .put("editableCount", editableCount)
                .put("tableCount", tableCount)
                .put("hasPreservedObjects", hasPreservedObjects || document.getFileInformationBlock().getLcbDggInfo() > 0);
        return new SerializedParameters(
                description,
                editRuns,
                extractedText.toString(),
                (byte) 13
        );
    }

    public static String formatSignature(HWPFDocument document) {
        StringBuilder signature = new StringBuilder();
        List<CHPX> characterRuns = document.getCharacterTable().getTextRuns();
        for (CHPX run : characterRuns) {
            if (run.getEnd() <= run.getStart()) {
                continue;
            }
            signature.append('C').append(run.getStart()).append(':')
                    .append(run.getEnd()).append(':')
                    .append(encodeBase64(run.getGrpprl())).append(';');
        }
        List<PAPX> paragraphStyles = document.getParagraphTable().getParagraphs();
        for (PAPX paragraph : paragraphStyles) {
            if (paragraph.getEnd() <= paragraph.getStart()) {
                continue;
            }
            signature.append('P').append(paragraph.getStart()).append(':')
                    .append(paragraph.getEnd()).append(':')
                    .append(encodeBase64(paragraph.getGrpprl())).append(';');
        }
        List<SEPX> sections = document.getSectionTable().getSections();
        for (SEPX section : sections) {
            signature.append('S').append(section.getStart()).append(':')
                    .append(section.getEnd()).append(':')
                    .append(encodeBase64(section.getGrpprl())).append(';');
        }
        return signature.toString();
    }

    public static ArrayList<String> filterEntriesByPrefix(String signature, char prefix) {
        ArrayList<String> result = new ArrayList<>();
        for (String entry : signature.split(";")) {
            if (!entry.isEmpty() && entry.charAt(0) == prefix) {
                result.add(entry);
            }
        }
        return result;
    }

    public static void writeInt32(byte[] output, int offset, int value) {
        for (int byteIndex = 0; byteIndex < 4; byteIndex++) {
            output[offset + byteIndex] = (byte) (value >>> (8 * byteIndex));
        }
    }

    public static void putTwipsValue(
            JSONObject description,
            String name,
            int twips,
            boolean allowNegative
    ) throws JSONException {
        if (twips >= (allowNegative ? -150000 : 0) && twips <= 150000) {
            description.put(name, twips / 15.0);
        }
    }

    public static void preloadPoiClasses() throws IOException {
        for (String className : new String[]{
                "org.apache.poi.poifs.filesystem.POIFSFileSystem",
                "org.apache.poi.poifs.property.PropertyTable",
                "org.apache.poi.hwpf.HWPFDocument",
                "org.apache.poi.hwpf.HWPFDocumentCore",
                "org.apache.poi.hwpf.model.CHPBinTable",
                "org.apache.poi.hwpf.model.PAPBinTable",
                "org.apache.poi.hwpf.model.SectionTable",
                "org.apache.poi.hwpf.model.StyleSheet",
                "org.apache.poi.hwpf.model.TextPieceTable",
                "org.apache.poi.hwpf.model.ComplexFileTable",
                "org.apache.poi.hwpf.model.FIBFieldHandler",
                "org.apache.poi.hwpf.sprm.CharacterSprmUncompressor",
                "org.apache.poi.hwpf.sprm.ParagraphSprmUncompressor",
                "org.apache.poi.hwpf.sprm.TableSprmUncompressor",
                "org.apache.poi.hwpf.usermodel.Range",
                "org.apache.poi.hwpf.usermodel.Paragraph"
        }) {
            LegacyExcelEditorCodec.rejectVerboseLogging(LogManager.getLogger(className));
        }
    }

    public static byte[] readDocumentBytes(DirectoryNode directory, String name) throws IOException {
        DocumentEntry entry = (DocumentEntry) directory.getEntry(name);
        if (entry.getSize() < 0 || entry.getSize() > 50331648L) {
            throw unsafeEditError();
        }
        try (DocumentInputStream input = new DocumentInputStream(entry)) {
            int size = entry.getSize();
            byte[] result = new byte[size];
            input.readFully(result, 0, size);
            return result;
        }
    }

    public static void addStream(String name, POIFSFileSystem target, byte[] content) throws IOException {
        target.createDocument(new ByteArrayInputStream(content), name);
    }

    public static WordDocumentParts applyPatches(
            WordDocumentParts originalParts,
            Map<Integer, byte[]> patches
    ) throws IOException {
        byte[] originalTable = originalParts.tableStream;
        if (patches.isEmpty()) {
            return originalParts;
        }
        long patchBytes = 0L;
        for (byte[] patch : patches.values()) {
            if (patch == null || patch.length > 33554432) {
                throw unsafeEditError();
            }
            patchBytes += (long) patch.length;
        }
        byte[] wordStream = originalParts.wordStream;
        guardAllocation((originalTable.length + patchBytes) * 3L + ((long) wordStream.length << 1));
        byte[] patchedWordStream = wordStream.clone();
        LimitedByteArrayOutputStream table = new LimitedByteArrayOutputStream((byte) 3);
        table.write(originalTable);
        TreeMap<Integer, byte[]> sortedPatches = new TreeMap<>(patches);
        for (Map.Entry<Integer, byte[]> patch : sortedPatches.entrySet()) {
            int piece = patch.getKey();
            byte[] replacement = patch.getValue();
            if (piece < 0
                    || piece >= originalParts.fibPairCount
                    || replacement == null
                    || replacement.length > 33554432) {
                throw unsafeEditError();
            }
            int descriptor = originalParts.fibPairsOffset + (piece << 3);
            writeInt32(patchedWordStream, descriptor, table.size());
            writeInt32(patchedWordStream, descriptor + 4, replacement.length);
            table.write(replacement);
        }
        try (POIFSFileSystem patchedPoifs = new POIFSFileSystem()) {
            addStream("WordDocument", patchedPoifs, patchedWordStream);
            addStream(originalParts.tableName, patchedPoifs, table.toByteArray());
            byte[] dataStream = originalParts.dataStream;
            if (dataStream != null) {
                addStream("Data", patchedPoifs, dataStream);
            }
            return readDocumentParts(patchedPoifs);
        }
    }

    public static int[] sectionBounds(HWPFDocument document) throws IOException {
        List<SEPX> sections = document.getSectionTable().getSections();
        if (sections.size() > 100000) {
            throw unsafeEditError();
        }
        guardAllocation((long) sections.size() << 3);
        int[] result = new int[sections.size() << 1];
        int index = 0;
        for (SEPX section : sections) {
            result[index++] = section.getStart();
            result[index++] = section.getEnd();
        }
        return result;
    }

    public static String sectionDigest(HWPFDocument document) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (Exception exception) {
            throw unsafeEditError();
        }
        List<SEPX> sections = document.getSectionTable().getSections();
        for (SEPX section : sections) {
            updateDigest(digest, 'S', 0, 0, section.getGrpprl());
        }
        return encodeBase64(digest.digest());
    }

    public static byte[] serializeDocument(HWPFDocument document, byte[] preservedData) throws IOException {
        List<PAPX> paragraphStyles = document.getParagraphTable().getParagraphs();
        LinkedHashMap<Integer, PAPX> originalStyles = new LinkedHashMap<>();
        Map<String, Integer> reusedLargeStyles = new HashMap<>();
        try {
            LimitedByteArrayOutputStream patchedData = null;
            // Moves oversized paragraph properties into the Data stream.
            for (int styleIndex = 0; styleIndex < paragraphStyles.size(); styleIndex++) {
                PAPX paragraphStyle = paragraphStyles.get(styleIndex);
                byte[] properties = paragraphStyle.getGrpprl();
                if (properties.length <= 488) {
                    continue;
                }
                int payloadLength = properties.length - 2;
                if (payloadLength <= 0 || payloadLength > 32767) {
                    throw unsafeEditError();
                }
                if (patchedData == null) {
                    patchedData = new LimitedByteArrayOutputStream((byte) 3);
                    if (preservedData != null) {
                        patchedData.write(preservedData);
                    }
                }
                String payloadKey = encodeBase64(
                        Arrays.copyOfRange(properties, 2, properties.length)
                );
                Integer offset = reusedLargeStyles.get(payloadKey);
                if (offset == null) {
                    if ((long) patchedData.size() + payloadLength + 2L > 50331648L) {
                        throw unsafeEditError();
                    }
                    offset = patchedData.size();
                    patchedData.write(payloadLength & 0xFF);
                    patchedData.write(payloadLength >>> 8);
                    patchedData.write(properties, 2, payloadLength);
                    reusedLargeStyles.put(payloadKey, offset);
                }
                byte[] replacement = new byte[8];
                replacement[0] = properties[0];
                replacement[1] = properties[1];
                replacement[2] = 0x46;
                replacement[3] = 0x66;
                writeInt32(replacement, 4, offset);
                originalStyles.put(styleIndex, paragraphStyle);
                int start = paragraphStyle.getStart();
                int end = paragraphStyle.getEnd();
                ParagraphHeight height = Objects.requireNonNull(paragraphStyle.getParagraphHeight());
                paragraphStyles.set(
                        styleIndex,
                        new PAPX(start, end, replacement, height, null)
                );
            }

            String savedPassword = Biff8EncryptionKey.getCurrentUserPassword();
            byte[] documentBytes;
            try {
                Biff8EncryptionKey.setCurrentUserPassword(null);
                ByteArrayOutputStream output = new LimitedByteArrayOutputStream((byte) 3);
                document.write(output);
                documentBytes = output.toByteArray();
            } finally {
                Biff8EncryptionKey.setCurrentUserPassword(savedPassword);
            }
            if (patchedData == null) {
                return documentBytes;
            }

            try (POIFSFileSystem patchedPoifs = openFileSystem(documentBytes)) {
                if (patchedPoifs.getRoot().hasEntry("Data")) {
                    patchedPoifs.getRoot().getEntry("Data").delete();
                }
                addStream("Data", patchedPoifs, patchedData.toByteArray());
                ByteArrayOutputStream output = new LimitedByteArrayOutputStream((byte) 3);
                patchedPoifs.writeFilesystem(output);
                return output.toByteArray();
            }
        } finally {
            for (Map.Entry<Integer, PAPX> original : originalStyles.entrySet()) {
                paragraphStyles.set(original.getKey(), original.getValue());
            }
        }
    }

    public static final class Loaded implements LegacyOfficeEditorDocument {
        public final byte[] bytes;
        public final JSONObject description;

        public Loaded(byte[] bytes, JSONObject description) {
            this.bytes = bytes;
            this.description = description;
        }

        @Override
        public JSONObject describe() throws IOException {
            try {
                return new JSONObject(description.toString());
            } catch (JSONException exception) {
                throw unsafeEditError();
            }
        }

        @Override
        public byte[] encode(JSONArray edits) throws IOException {
            preloadPoiClasses();
            if (edits == null) {
                throw unsafeEditError();
            }
            byte[] bytes = this.bytes;
            if (edits.length() == 0) {
                return bytes.clone();
            }
            guardAllocation((long) bytes.length << 3);
            try (POIFSFileSystem beforePoifs = openFileSystem(bytes)) {
                DigestIndex beforeIndex = buildDigestIndex(beforePoifs);
                WordDocumentParts originalParts = readDocumentParts(beforePoifs);
                byte[] preservedData = originalParts.dataStream;
                try (HWPFDocument document = createDocument(originalParts)) {
                    LegacyTextSnapshot documentSource = new LegacyTextSnapshot(document);
                    List<?> runs = (List<?>) buildDocumentModel(document).second;
                    List<PendingEdit> pendingEdits = new ArrayList<>();
                    Set<Integer> seen = new HashSet<>();
                    Map<Integer, Byte> paragraphAlignments = new HashMap<>();
                    StringBuilder expectedText = new StringBuilder(document.getDocumentText());
                    boolean changed = false;
                    boolean textChanged = false;
                    for (int editIndex = 0; editIndex < edits.length(); editIndex++) {
                        JSONObject edit = edits.getJSONObject(editIndex);
                        Iterator<String> keys = edit.keys();
                        while (keys.hasNext()) {
                            if (!EDIT_KEYS.contains(keys.next())) {
                                throw unsafeEditError();
                            }
                        }
                        if (!(edit.get("id") instanceof String)) {
                            throw unsafeEditError();
                        }
                        String id = edit.getString("id");
                        if (!id.matches("word:(0|[1-9][0-9]*)")) {
                            throw unsafeEditError();
                        }
                        int index = Integer.parseInt(id.substring(5));
                        if (index >= runs.size() || !seen.add(index)) {
                            throw unsafeEditError();
                        }
                        TextRun run = (TextRun) runs.get(index);
                        String originalText = run.text;
                        if (!run.editable) {
                            throw unsafeEditError();
                        }
                        String text;
                        if (edit.has("text")) {
                            if (!(edit.get("text") instanceof String)) {
                                throw unsafeEditError();
                            }
                            text = edit.getString("text");
                            validateText(text);
                        } else {
                            text = originalText;
                        }
                        for (String name : new String[] {"bold", "italic", "underline"}) {
                            if (edit.has(name) && !(edit.get(name) instanceof Boolean)) {
                                throw unsafeEditError();
                            }
                        }
                        if (edit.has("size")) {
                            Object value = edit.get("size");
                            if (!(value instanceof Number)) {
                                throw unsafeEditError();
                            }
                            double requestedSize = ((Number) value).doubleValue();
                            if (!Double.isFinite(requestedSize)
                                    || requestedSize < 1.0
                                    || requestedSize > 400.0) {
                                throw unsafeEditError();
                            }
                            double halfPoints = requestedSize * 2.0;
                            if (Math.rint(halfPoints) != halfPoints) {
                                throw unsafeEditError();
                            }
                        }
                        if (edit.has("align")) {
                            if (!(edit.get("align") instanceof String)) {
                                throw unsafeEditError();
                            }
                            byte alignment = switch (edit.getString("align")) {
                                case "distribute", "distributed" -> 4;
                                case "center" -> 1;
                                case "justify", "both" -> 3;
                                case "left" -> 0;
                                case "right" -> 2;
                                default -> throw unsafeEditError();
                            };
                            Byte previous = paragraphAlignments.put(run.paragraphIndex, alignment);
                            if (previous != null && previous.byteValue() != alignment) {
                                throw unsafeEditError();
                            }
                        }
                        boolean attributesChanged = !originalText.equals(text)
                                || hasStyleChange(run, edit);
                        if (text.isEmpty() && attributesChanged
                                && (edit.has("bold") || edit.has("italic")
                                || edit.has("underline") || edit.has("size"))) {
                            throw unsafeEditError();
                        }
                        if (!attributesChanged) {
                            continue;
                        }
                        textChanged |= text.length() != originalText.length();
                        pendingEdits.add(new PendingEdit(run, edit, text));
                        changed = true;
                    }

                    if (!changed) {
                        return bytes.clone();
                    }
                    Map<Integer, byte[]> patches = Collections.emptyMap();
                    if (textChanged && !originalParts.allowsDirectTextEdits(document)) {
                        TextRangeIndex ranges = WordTextRanges.buildTables(
                                originalParts.fibEntries,
                                document
                        );
                        if (ranges == null) {
                            throw unsafeEditError();
                        }
                        List<TextMove> moves = new ArrayList<>();
                        for (PendingEdit pendingEdit : pendingEdits) {
                            String text = pendingEdit.text;
                            TextRun run = pendingEdit.run;
                            int end = run.end;
                            int position = run.start;
                            if (text.equals(run.text)) {
                                continue;
                            }
                            if (!ranges.canEdit(position, end)) {
                                throw unsafeEditError();
                            }
                            moves.add(new TextMove(position, end, pendingEdit.text.length()));
                        }
                        Map<Integer, byte[]> movedPatches = ranges.patchesFor(moves);
                        documentSource.applyMoves(ranges, moves);
                        patches = movedPatches;
                    }
                    for (PendingEdit pendingEdit : pendingEdits) {
                        TextRun run = pendingEdit.run;
                        int start = run.start;
                        JSONObject runEdit = pendingEdit.edit;
                        if (!(runEdit.has("bold") || runEdit.has("italic")
                                || runEdit.has("underline") || runEdit.has("size"))) {
                            continue;
                        }
                        int end = run.end;
                        splitCharacterRuns(document, start, end);
                        CharacterRun characterRun = new Range(start, end, document).getCharacterRun(0);
                        if (runEdit.has("bold")
                                && runEdit.getBoolean("bold") != characterRun.isBold()) {
                            characterRun.setBold(runEdit.getBoolean("bold"));
                        }
                        if (runEdit.has("italic")
                                && runEdit.getBoolean("italic") != characterRun.isItalic()) {
                            characterRun.setItalic(runEdit.getBoolean("italic"));
                        }
                        if (runEdit.has("underline")
                                && runEdit.getBoolean("underline") != (characterRun.getUnderlineCode() != 0)) {
                            characterRun.setUnderlineCode(runEdit.getBoolean("underline") ? 1 : 0);
                        }
                        if (runEdit.has("size")) {
                            characterRun.setFontSize((int) Math.round(runEdit.getDouble("size") * 2.0));
                        }
                    }
                    for (Map.Entry<Integer, Byte> alignment : paragraphAlignments.entrySet()) {
                        setParagraphAlignment(
                                document,
                                alignment.getKey(),
                                alignment.getValue()
                        );
                    }

                    pendingEdits.sort(new PositionComparator((byte) 15));
                    for (PendingEdit pendingEdit : pendingEdits) {
                        String text = pendingEdit.text;
                        TextRun run = pendingEdit.run;
                        int end = run.end;
                        int start = run.start;
                        if (text.equals(run.text)) {
                            continue;
                        }
                        new Range(start, end, document).replaceText(text, false);
                        expectedText.replace(start, end, text);
                    }
                    if (!expectedText.toString().equals(document.getDocumentText())) {
                        throw unsafeEditError();
                    }
                    documentSource.verify(document);
                    verifyEdits(document, pendingEdits, paragraphAlignments);
                    String expectedFormatting = formatSignature(document);
                    SerializedParameters expectedModel = buildDocumentModel(document);
                    WordDocumentParts savedParts;
                    try (POIFSFileSystem savedPoifs = openFileSystem(serializeDocument(document, preservedData))) {
                        savedParts = readDocumentParts(savedPoifs);
                    }
                    WordDocumentParts updatedParts = applyPatches(savedParts, patches);
                    originalParts.verifyPreserved(updatedParts, patches);
                    byte[] updatedWordStream = updatedParts.wordStream;
                    updatedWordStream[11] = (byte) (updatedWordStream[11] & ~2
                            | originalParts.wordStream[11] & 2);
                    byte[] updated;
                    try (POIFSFileSystem temporaryPoifs = new POIFSFileSystem()) {
                        copyDirectory(
                                beforePoifs.getRoot(),
                                temporaryPoifs.getRoot(),
                                originalParts,
                                updatedParts,
                                true
                        );
                        if (preservedData == null) {
                            byte[] nextPreservedData = updatedParts.dataStream;
                            if (nextPreservedData != null && nextPreservedData.length > 0) {
                                addStream("Data", temporaryPoifs, nextPreservedData);
                            }
                        }
                        ByteArrayOutputStream output = new LimitedByteArrayOutputStream((byte) 3);
                        temporaryPoifs.writeFilesystem(output);
                        updated = output.toByteArray();
                    }

                    try (POIFSFileSystem afterPoifs = openFileSystem(updated)) {
                        DigestIndex afterIndex = buildDigestIndex(afterPoifs);
                        beforeIndex.verifyUnchangedExcept(
                                afterIndex,
                                Set.of(
                                        "/WordDocument",
                                        "/" + originalParts.tableName,
                                        "/Data"
                                )
                        );
                        WordDocumentParts reloadedParts = readDocumentParts(afterPoifs);
                        originalParts.verifyPreserved(reloadedParts, patches);
                        try (HWPFDocument updatedDocument = createDocument(reloadedParts)) {
                            if (!expectedText.toString().equals(updatedDocument.getDocumentText())) {
                                throw unsafeEditError();
                            }
                            documentSource.verify(updatedDocument);
                            verifyFormattingUnchanged(
                                    expectedFormatting,
                                    formatSignature(updatedDocument)
                            );
                            if (!((String) expectedModel.third)
                                    .equals((String) buildDocumentModel(updatedDocument).third)) {
                                throw unsafeEditError();
                            }
                        }
                    }
                    return updated;
                }
            } catch (DocumentMemoryGuardException exception) {
                throw exception;
            } catch (IOException exception) {
                if ("Legacy Word document is not safely editable".equals(exception.getMessage())
                        && exception.getCause() == null) {
                    throw exception;
                }
                IOException error = unsafeEditError();
                error.setStackTrace(exception.getStackTrace());
                throw error;
            } catch (Exception exception) {
                IOException error = unsafeEditError();
                error.setStackTrace(exception.getStackTrace());
                throw error;
            }
        }

        @Override
        public String getKind() {
            return "word";
        }

        @Override
        public OfficeEditorImageSupport.Media image(String id) {
            return null;
        }
    }
}
