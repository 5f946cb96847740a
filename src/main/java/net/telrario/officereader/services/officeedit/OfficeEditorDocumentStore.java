package net.telrario.officereader.services.officeedit;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import net.telrario.office.util.DocumentMemoryGuardException;
import net.telrario.office.util.DocumentReadMemoryGuard;

import org.apache.logging.log4j.LogManager;
import org.apache.poi.poifs.filesystem.Entry;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.CompoundFileSanitizer;
import unnamed.ErrorReporter2;
import unnamed.ExcelSheetEntry;
import unnamed.Logger2;
import unnamed.WorkbookPackage;
import unnamed.ZipPackageIndex;

public final class OfficeEditorDocumentStore {
    public static final class LoadedDocument {
        public final byte[] sourceBytes, digest;
        public final LinkedHashMap<String, byte[]> parts;
        public final LinkedHashMap<String, ZipEntry> entries;
        public final String kind;
        public final LegacyOfficeEditorDocument legacyDocument;
        public final boolean copyOnly;
		public volatile Map<String, OfficeEditorImageSupport.Media> vectorMedia = Collections.emptyMap();
		public volatile Map<String, EditSnapshot> chartIndex = Collections.emptyMap();
		public final HashMap<String, OfficeEditorImageSupport.Media> mediaCache = new HashMap<String, OfficeEditorImageSupport.Media>();
        public volatile Set<String> mediaKeys;
        public volatile Map<String, OfficeEditorImageSupport.Media> mediaIndex;

        public LoadedDocument(LoadedDocument source){
            this.sourceBytes = source.sourceBytes;
            this.digest = source.digest.clone();
            this.parts = source.parts;
            this.entries = source.entries;
            this.kind = source.kind;
            this.legacyDocument = source.legacyDocument;
            this.copyOnly = true;
        }

        public LoadedDocument(LoadedDocument source, byte[] digest){
            this.sourceBytes = source.sourceBytes;
            this.digest = digest.clone();
            this.parts = source.parts;
            this.entries = source.entries;
            this.kind = source.kind;
            this.legacyDocument = source.legacyDocument;
            this.copyOnly = source.copyOnly;
        }

        public LoadedDocument(byte[] sourceBytes, LinkedHashMap<String, byte[]> parts,
                               LinkedHashMap<String, ZipEntry> entries, String kind){
            this.sourceBytes = sourceBytes;
            try {
                this.digest = MessageDigest.getInstance("SHA-256").digest(sourceBytes);
            } catch(NoSuchAlgorithmException e){
                ErrorReporter2.fail("Required editor digest unavailable");
                throw null;
            }
            this.parts = parts;
            this.entries = entries;
            this.kind = kind;
            this.legacyDocument = null;
            this.copyOnly = false;
        }

        public LoadedDocument(byte[] sourceBytes, LegacyOfficeEditorDocument legacyDocument){
            this.sourceBytes = null;
            try {
                this.digest = MessageDigest.getInstance("SHA-256").digest(sourceBytes);
            } catch(NoSuchAlgorithmException e){
                ErrorReporter2.fail("Required editor digest unavailable");
                throw null;
            }
            this.parts = null;
            this.entries = null;
            this.kind = legacyDocument.getKind();
            this.legacyDocument = legacyDocument;
            this.copyOnly = false;
        }

        public final JSONObject describeInternal(String sheet, boolean includeZeroIndexes, boolean maximumBounds) throws IOException {
            if(legacyDocument != null) return legacyDocument.describe();
            LinkedHashMap<String, EditSnapshot> charts = new LinkedHashMap<String, EditSnapshot>();
            Map<String, byte[]> documentParts = Collections.unmodifiableMap(parts);
            JSONObject json = "word".equals(kind)
                ? WordEditorCodec.buildDocumentModel(documentParts, charts)
                : "excel".equals(kind)
                    ? ExcelEditorCodec.buildWorkbookJson(documentParts, includeZeroIndexes, charts,
                        maximumBounds, sheet)
                    : PowerPointEditorCodec.buildPresentationModel(documentParts, charts);
            HashSet<String> keys = new HashSet<String>();
            LinkedHashMap<String, OfficeEditorImageSupport.Media> vector =
                new LinkedHashMap<String, OfficeEditorImageSupport.Media>();
            collectMediaKeys(json.optJSONArray("images"), keys);
            for(String region:new String[]{"sheets", "slides"}){
                JSONArray sections = json.optJSONArray(region);
                if(sections == null) continue;
                for(int i = 0; i < sections.length(); i++){
                    JSONObject section = sections.optJSONObject(i);
                    if(section == null) continue;
                    collectMediaKeys(section.optJSONArray("images"), keys);
                    collectGradientMedia(section.optJSONArray("vectors"), vector);
                    JSONArray diagrams = section.optJSONArray("diagrams");
                    if(diagrams == null) continue;
                    for(int j = 0; j < diagrams.length(); j++){
                        JSONObject diagram = diagrams.optJSONObject(j);
                        if(diagram != null)
                            collectGradientMedia(diagram.optJSONArray("vectors"), vector);
                    }
                }
            }
            synchronized(this){
                vectorMedia = Collections.unmodifiableMap(vector);
                charts.keySet().retainAll(keys);
                chartIndex = Collections.unmodifiableMap(charts);
                if(maximumBounds) mediaCache.keySet().retainAll(keys);
                mediaKeys = Collections.unmodifiableSet(keys);
            }
            return json;
        }

        public JSONObject describe() throws IOException {
            return describeInternal(null, false, false);
        }

        public JSONObject describeForEditor() throws IOException {
            return describeInternal(null, true, false);
        }

        public JSONObject describeForEditorSheet(String sheet) throws IOException {
            return describeInternal(sheet, true, isExcelEditable());
        }

        public String getKind(){
            return kind;
        }

        public OfficeEditorImageSupport.Media image(String id) throws IOException {
            if(id == null || !id.matches("[a-f0-9]{64}")) return null;
            if(legacyDocument != null) return legacyDocument.image(id);
            Map<String, OfficeEditorImageSupport.Media> media = mediaIndex;
            if(media == null) synchronized(this) {
                media = mediaIndex;
                if(media == null){
                    mediaIndex = media = OfficeEditorImageSupport.mediaIndex(
                        Collections.unmodifiableMap(parts));
                }
            }
            OfficeEditorImageSupport.Media direct = media.get(id);
            if(direct != null) return direct;
            synchronized(this){
                if(mediaKeys == null){
                    if(isExcelEditable()) describeForEditorSheet(null);
                    else describe();
                }
                OfficeEditorImageSupport.Media generated = vectorMedia.get(id);
                if(generated != null) return generated;
                if(!mediaKeys.contains(id)) return null;
                OfficeEditorImageSupport.Media cached = mediaCache.get(id);
                if(cached == null){
                    EditSnapshot chart = chartIndex.get(id);
                    if(chart == null){
                        cached = OfficeEditorImageSupport.findChartMedia(id,
                            Collections.unmodifiableMap(parts), mediaKeys);
                    } else {
                        OfficeEditorCachedChart parsed = OfficeEditorCachedChart.parseChart(
                            chart.data, chart.attributes, chart.locked);
                        if(parsed != null)
                            cached = new OfficeEditorImageSupport.Media(parsed, chart);
                    }
                    if(cached != null) mediaCache.put(id, cached);
                }
                return cached;
            }
        }

        /** True when edits must be written to a separate copy instead of the source. */
        public boolean isCopyOnly(){
            return copyOnly || (legacyDocument != null && legacyDocument.isCopyOnly());
        }

        /** True when this loaded document came from a .doc, .xls, or .ppt source. */
        public boolean isLegacyFormat(){
            return legacyDocument != null;
        }

        public String suggestCopyFileName(String name){
            if(name == null) name = "document";
            if(copyOnly && isLegacyFormat() && "excel".equals(kind) &&
                    name.toLowerCase(Locale.ROOT).endsWith(".xlsx"))
                return name.substring(0, name.length() - 5) + ".xls";
            return name;
        }

        public final boolean isExcelEditable(){
            return legacyDocument == null && "excel".equals(kind);
        }

        public void validateForSave() throws IOException {
            if(!isExcelEditable()){
                describeForEditor();
                return;
            }
            WorkbookPackage workbook = new WorkbookPackage(Collections.unmodifiableMap(parts), false);
            for(ExcelSheetEntry sheet:workbook.sheetInfos){
                workbook.loadSheet(sheet, true);
                ExcelEditorCodec.buildSheetsJson(workbook, true, null, sheet.id, true);
            }
            workbook.loadSharedStrings();
        }

        public static void collectMediaKeys(JSONArray images, HashSet<String> keys){
            if(images == null) return;
            for(int i = 0; i < images.length(); i++){
                JSONObject image = images.optJSONObject(i);
                String source = image == null ? "" : image.optString("src");
                if(source.matches("/media/[a-f0-9]{64}"))
                    keys.add(source.substring(7));
            }
        }

        public static void collectGradientMedia(JSONArray vectors,
                LinkedHashMap<String, OfficeEditorImageSupport.Media> media){
            if(vectors == null) return;
            for(int i = 0; i < vectors.length(); i++){
                JSONObject vector = vectors.optJSONObject(i);
                JSONObject gradient = vector == null ? null : vector.optJSONObject("gradient");
                if(gradient == null) continue;
                JSONObject paintJson = gradient.optJSONObject("_paint");
                gradient.remove("_paint");
                if(!"raster".equals(gradient.optString("kind"))) continue;
                OfficeEditorGradientPaint paint = OfficeEditorGradientPaint.read(paintJson);
                if(paint == null || !("/media/" + paint.token()).equals(gradient.optString("src")) ||
                        gradient.optDouble("width", -1) != paint.width() ||
                        gradient.optDouble("height", -1) != paint.height() ||
                        gradient.optInt("pixelWidth", -1) != paint.pixelWidth() ||
                        gradient.optInt("pixelHeight", -1) != paint.pixelHeight()){
                    vector.remove("gradient");
                    continue;
                }
                media.put(paint.token(), new OfficeEditorImageSupport.Media(paint));
            }
        }

        /** Writes the unmodified document bytes without cloning them. */
        public void writeBaselineTo(OutputStream output) throws IOException {
            if(legacyDocument == null) output.write(sourceBytes);
            else output.write(encode(this, new JSONArray()));
        }
    }

    public static final class UnsupportedDocumentException extends IOException {
        public UnsupportedDocumentException(){
            super("Office document is not safely editable");
        }
    }

    public static final class ReadOnlySourceException extends IOException {
        public ReadOnlySourceException(){
            super("Office editor source requires a separate copy");
        }
    }

    public static final class ConflictException extends IOException {
        public ConflictException(){
            super("Office editor source changed");
        }
    }

    public static final class EditorMemoryException extends IOException {
        public EditorMemoryException(){
            super("Not enough working memory for spreadsheet editing");
        }
    }

    public static final class LegacyOpenMemoryException extends IOException {
        public LegacyOpenMemoryException(DocumentMemoryGuardException cause){
            super("Not enough working memory for legacy Office editing", cause);
        }
    }

    public static final long MAX_WORKING_BYTES = 48L * 1024 * 1024;
    public static final long MAX_EXCEL_OOXML_BYTES = 92L * 1024 * 1024;
    public static final Object EDIT_LOCK = new Object();
    /** Checks for the OLE2 compound file signature. */
    public static boolean isOleContainer(byte[] bytes){
        final byte[] signature = {
            (byte)0xD0, (byte)0xCF, (byte)0x11, (byte)0xE0,
            (byte)0xA1, (byte)0xB1, (byte)0x1A, (byte)0xE1
        };
        if(bytes == null || bytes.length < signature.length) return false;
        for(int i = 0; i < signature.length; i++)
            if(bytes[i] != signature[i]) return false;
        return true;
    }

    public static LoadedDocument parseDocument(byte[] bytes, boolean allowLegacy,
            long maxWorkingBytes, Map<String, byte[]> replacements) throws IOException {
        if(bytes == null || bytes.length > maxWorkingBytes)
            throw new UnsupportedDocumentException();
        if(isOleContainer(bytes))
            return parseLegacyDocument(bytes, false, new DocumentReadMemoryGuard());
        ZipPackageIndex packageIndex = OfficeEditorPackageGate.parseZipDirectory(-1, bytes);
        HashMap<String, Long> declared = packageIndex.partSizes;
        boolean largeExcel = declared.containsKey("xl/workbook.xml") &&
            !declared.containsKey("word/document.xml") &&
            !declared.containsKey("ppt/presentation.xml");
        long partCap = largeExcel
            ? maxWorkingBytes : MAX_WORKING_BYTES;
        if(bytes.length > partCap || packageIndex.uncompressedSize > partCap)
            throw new UnsupportedDocumentException();
        long estimatedWorkingBytes = packageIndex.uncompressedSize;
        if(largeExcel){
            for(Map.Entry<String, Long> entry:declared.entrySet()){
                byte[] replacement = replacements.get(entry.getKey());
                if(replacement != null && replacement.length == entry.getValue().longValue())
                    estimatedWorkingBytes -= replacement.length;
            }
            EditorMemoryChecks.checkBudget(estimatedWorkingBytes +
                (allowLegacy ? 0 : bytes.length) +
                262144L);
        }
        LinkedHashMap<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
        LinkedHashMap<String, ZipEntry> entries = new LinkedHashMap<String, ZipEntry>();
        HashSet<String> seenNames = new HashSet<String>();
        long total = 0;
        try(ZipInputStream input = new ZipInputStream(new ByteArrayInputStream(bytes))) {
            ZipEntry entry;
            while((entry = input.getNextEntry()) != null){
                String name = entry.getName();
                if(entries.size() >= 20000 ||
                        name == null || name.isEmpty() || name.startsWith("/") ||
                        name.indexOf('\\') >= 0 || name.indexOf('\u0000') >= 0)
                    throw new UnsupportedDocumentException();
                for(String segment:name.split("/"))
                    if(segment.equals(".") || segment.equals(".."))
                        throw new UnsupportedDocumentException();
                if(!seenNames.add(name.toLowerCase(Locale.ROOT)) ||
                        name.startsWith("_xmlsignatures/"))
                    throw new UnsupportedDocumentException();
                long remaining = Math.min(
                    268435456L,
                    partCap - total);
                if(entry.getSize() > remaining) throw new UnsupportedDocumentException();
                Long expectedLong = declared.get(name);
                if(expectedLong == null || expectedLong > remaining ||
                        expectedLong > Integer.MAX_VALUE)
                    throw new UnsupportedDocumentException();
                byte[] data = readZipEntryBytes(input, expectedLong.intValue(),
                    largeExcel ? replacements.get(name) : null, largeExcel);
                if(input.read() != -1) throw new UnsupportedDocumentException();
                total += data.length;
                input.closeEntry();
                parts.put(name, data);
                entries.put(name, new ZipEntry(entry));
            }
        } catch(EditorMemoryException e){
            throw e;
        } catch(IOException|IllegalArgumentException e){
            throw new UnsupportedDocumentException();
        }
        if(!parts.containsKey("[Content_Types].xml") || !parts.containsKey("_rels/.rels"))
            throw new UnsupportedDocumentException();
        String kind = null;
        int definitions = 0;
        if(parts.containsKey("word/document.xml")){
            kind = "word";
            definitions++;
        }
        if(parts.containsKey("xl/workbook.xml")){
            kind = "excel";
            definitions++;
        }
        if(parts.containsKey("ppt/presentation.xml")){
            kind = "powerpoint";
            definitions++;
        }
        if(definitions != 1) throw new UnsupportedDocumentException();
        if(entries.size() != declared.size()) throw new UnsupportedDocumentException();
        OfficeEditorPackageGate.validate(parts, kind);
        if(largeExcel && !allowLegacy) EditorMemoryChecks.checkBudget(bytes.length);
        return new LoadedDocument(allowLegacy ? bytes : bytes.clone(), parts, entries, kind);
    }

    public static LoadedDocument parseLegacyDocument(byte[] bytes, boolean immutable,
            DocumentReadMemoryGuard guard) throws IOException {
        if(bytes.length > MAX_WORKING_BYTES) throw new UnsupportedDocumentException();
        if(!immutable) guard.checkAllocation(bytes.length);
        byte[] owned = immutable ? bytes : bytes.clone();
        LegacyOfficeEditorDocument legacy;
        try {
            CompoundFileSanitizer.validate(owned);
        } catch(IOException e){
            try {
                legacy = LegacyExcelEditorCodec.decode(owned);
            } catch(DocumentMemoryGuardException e2){
                throw e2;
            } catch(Exception e2){
                throw new UnsupportedDocumentException();
            }
            return new LoadedDocument(owned, legacy);
        }
        guard.checkAllocation(owned.length * 6L);
        for(String poiLogger:new String[]{
                "org.apache.poi.poifs.filesystem.POIFSFileSystem",
                "org.apache.poi.poifs.property.PropertyTable",
                "org.apache.poi.poifs.property.DirectoryProperty"})
            LegacyExcelEditorCodec.rejectVerboseLogging(
                LogManager.getLogger(poiLogger));
        String kind = null;
        POIFSFileSystem poi = null;
        try {
            poi = new POIFSFileSystem(new ByteArrayInputStream(owned));
            HashSet<String> seen = new HashSet<String>();
            for(Entry candidate:poi.getRoot()){
                String name = candidate.getName().toLowerCase(Locale.ROOT);
                if(!seen.add(name)) throw new UnsupportedDocumentException();
                String documentKind = name.equals("worddocument") ? "word"
                    : name.equals("workbook") ? "excel"
                    : name.equals("powerpoint document") ? "powerpoint" : null;
                if(documentKind != null){
                    if(!candidate.isDocumentEntry() || kind != null)
                        throw new UnsupportedDocumentException();
                    kind = documentKind;
                }
            }
            poi.close();
            poi = null;
        } catch(DocumentMemoryGuardException e){
            throw e;
        } catch(Exception e){
            throw new UnsupportedDocumentException();
        } finally {
            if(poi != null) try { poi.close(); } catch(Exception ignored){}
        }
        if("word".equals(kind))
            legacy = LegacyWordEditorCodec.decode(owned);
        else if("excel".equals(kind))
            legacy = LegacyExcelEditorCodec.decode(owned);
        else if("powerpoint".equals(kind))
            legacy = LegacyPowerPointEditorCodec.decode(owned);
        else throw new UnsupportedDocumentException();
        return new LoadedDocument(owned, legacy);
    }

    public static LoadedDocument decode(byte[] bytes) throws IOException {
        return parseDocument(bytes, false, MAX_EXCEL_OOXML_BYTES, Collections.<String, byte[]>emptyMap());
    }

    public static byte[] encode(LoadedDocument document, JSONArray changes) throws IOException {
        return exportDocument(document, changes, true);
    }

    /**
     * Applies changes once and, when verification is requested, reopens that
     * staged encoding before it is returned.
     */
    public static byte[] exportDocument(LoadedDocument document, JSONArray changes,
            boolean verifyRoundTrip) throws IOException {
        if(document == null || changes == null)
            throw new UnsupportedDocumentException();
        String kind = document.kind;
        byte[] encoded;
        if(document.legacyDocument != null){
            encoded = document.legacyDocument.encode(changes);
            if(encoded != null && encoded.length <= MAX_WORKING_BYTES) return encoded;
            throw new UnsupportedDocumentException();
        }
        if(changes.length() == 0){
            if(verifyRoundTrip && document.isExcelEditable()){
                document.validateForSave();
                EditorMemoryChecks.checkBudget(document.sourceBytes.length);
            }
            return verifyRoundTrip ? document.sourceBytes.clone() : document.sourceBytes;
        }
        Map<String, byte[]> nextParts = "word".equals(kind)
            ? WordEditorCodec.apply(document.parts, changes)
            : "excel".equals(kind) ? ExcelEditorCodec.apply(document.parts, changes)
                : PowerPointEditorCodec.apply(document.parts, changes);
        if(nextParts.isEmpty()) {
            if(verifyRoundTrip && document.isExcelEditable()){
                document.validateForSave();
                EditorMemoryChecks.checkBudget(document.sourceBytes.length);
            }
            return verifyRoundTrip ? document.sourceBytes.clone() : document.sourceBytes;
        }
        for(Map.Entry<String, byte[]> part:nextParts.entrySet())
            if(!document.parts.containsKey(part.getKey()) || part.getValue() == null)
                throw new UnsupportedDocumentException();
        boolean largeExcel = document.isExcelEditable();
        long maxOutputBytes = largeExcel ?
            MAX_EXCEL_OOXML_BYTES : MAX_WORKING_BYTES;
        // Stream the complete ZIP without a second contiguous package copy.
        try(MemoryTrackingOutputStream memory = new MemoryTrackingOutputStream(
                maxOutputBytes, document.isExcelEditable());
                ZipOutputStream output = new ZipOutputStream(memory)){
            long outputTotal = 0;
            for(Map.Entry<String, byte[]> part:document.parts.entrySet()){
                byte[] data = nextParts.containsKey(part.getKey()) ?
                    nextParts.get(part.getKey()) : part.getValue();
                outputTotal += data.length;
                if(data.length > 268435456L ||
                        outputTotal > maxOutputBytes)
                    throw new UnsupportedDocumentException();
                ZipEntry oldEntry = document.entries.get(part.getKey());
                ZipEntry replacement = new ZipEntry(part.getKey());
                if(oldEntry.getTime() >= 0) replacement.setTime(oldEntry.getTime());
                if(oldEntry.getComment() != null) replacement.setComment(oldEntry.getComment());
                output.putNextEntry(replacement);
                output.write(data);
                output.closeEntry();
            }
            output.finish();
            ArrayList<byte[]> chunks = memory.chunks;
            if(memory.guarded) EditorMemoryChecks.checkBudget(memory.written);
            encoded = new byte[memory.written];
            int offset = 0;
            for(byte[] chunk:chunks){
                int count = Math.min(65536, memory.written - offset);
                System.arraycopy(chunk, 0, encoded, offset, count);
                offset += count;
            }
            chunks.clear();
            if(verifyRoundTrip){
                Map<String, byte[]> readerReplacements = Collections.emptyMap();
                if(document.isExcelEditable()){
                    readerReplacements = new HashMap<String, byte[]>(document.parts);
                    readerReplacements.putAll(nextParts);
                }
                LoadedDocument roundTrip = parseDocument(encoded, true, maxOutputBytes,
                    readerReplacements);
                if(!kind.equals(roundTrip.kind))
                    throw new UnsupportedDocumentException();
                if(document.isExcelEditable())
                    roundTrip.validateForSave();
            }
        } catch(EditorMemoryException e){
            throw e;
        } catch(IOException|IllegalArgumentException e) {
            Logger2.log("Office editor export failed");
            return null;
        }
        return encoded;
    }

    public static LoadedDocument read(File source) throws IOException {
        return openSourceFile(source, null);
    }

    /** Opens a supported source for editing, rejecting unbounded legacy OLE input. */
    public static LoadedDocument openSourceFile(File source,
            DocumentReadMemoryGuard legacyGuard) throws IOException {
        try {
            if(source == null || !supportsPath(source.getName()) ||
                    !Files.isRegularFile(source.toPath(), LinkOption.NOFOLLOW_LINKS))
                throw new UnsupportedDocumentException();
            String path = source.getName().toLowerCase(Locale.ROOT);
            long maximum = maxWorkingBytesForPath(path);
            long length = Files.size(source.toPath());
            if(length > maximum) throw new UnsupportedDocumentException();
            if(maximum == MAX_EXCEL_OOXML_BYTES)
                EditorMemoryChecks.checkBudget(length +
                    8192L);
            boolean legacyPath = isLegacyEditorPath(path);
            byte[] bytes = readFileBytes(source, length, legacyPath ? legacyGuard : null);
            if(legacyPath != isOleContainer(bytes) &&
                    !(isOleContainer(bytes) && path.endsWith(".xlsx")))
                throw new UnsupportedDocumentException();
            LoadedDocument loaded;
            if(legacyGuard != null && legacyPath){
                try {
                    loaded = parseLegacyDocument(bytes, true, legacyGuard);
                } catch(DocumentMemoryGuardException e){
                    throw new LegacyOpenMemoryException(e);
                }
            } else {
                loaded = parseDocument(bytes, true, maximum, Collections.<String, byte[]>emptyMap());
            }
            if(legacyPath){
                String expected = path.matches(".*\\.(doc|dot)$") ? "word"
                    : path.matches(".*\\.(xls|xlt)$") ? "excel" : "powerpoint";
                if(!expected.equals(loaded.getKind()))
                    throw new UnsupportedDocumentException();
            }
            return forSourceFormat(loaded, path);
        } catch(UnsupportedDocumentException|EditorMemoryException|
                LegacyOpenMemoryException e){
            throw e;
        } catch(IOException|SecurityException e) {
            Logger2.log("Office editor source unavailable");
            return null;
        }
    }

    public static boolean isLegacyEditorPath(String lowerName){
        return lowerName != null && lowerName.toLowerCase(Locale.ROOT).matches(
            ".*\\.(doc|dot|xls|xlt|ppt|pot|pps)$");
    }

    public static LoadedDocument forSourceFormat(LoadedDocument loaded, String path)
            throws IOException {
        if(!supportsPath(path)) throw new UnsupportedDocumentException();
        if(matchesSourceFormat(loaded, path)) return loaded;
        if(loaded == null || !loaded.isLegacyFormat() ||
                !"excel".equals(loaded.getKind()) || path == null ||
                !path.toLowerCase(Locale.ROOT).endsWith(".xlsx"))
            throw new UnsupportedDocumentException();
        // A legacy workbook under an .xlsx name can only be saved as a copy.
        return new LoadedDocument(loaded);
    }

    public static boolean matchesSourceFormat(LoadedDocument loaded, String sourceName){
        if(loaded == null || !supportsPath(sourceName)) return false;
        String path = sourceName.toLowerCase(Locale.ROOT);
        boolean legacy = isLegacyEditorPath(path);
        String kind = path.matches(".*\\.(doc|dot|docx|docm|dotx|dotm)$")
            ? "word" : path.matches(".*\\.(xls|xlt|xlsx|xlsm|xltx|xltm)$")
                ? "excel" : "powerpoint";
        return loaded.isLegacyFormat() == legacy && kind.equals(loaded.getKind());
    }

    public static long maxWorkingBytesForPath(String lowerName){
        return lowerName != null && lowerName.toLowerCase(Locale.ROOT).matches(
                ".*\\.(xlsx|xlsm|xltx|xltm)$") ? MAX_EXCEL_OOXML_BYTES
            : MAX_WORKING_BYTES;
    }

    public static byte[] readFileBytes(File source, long length,
            DocumentReadMemoryGuard legacyGuard) throws IOException {
        try(DataInputStream input = new DataInputStream(Files.newInputStream(source.toPath()))){
            byte[] head = null;
            if(legacyGuard != null && length >= 8){
                head = new byte[8];
                input.readFully(head);
                if(isOleContainer(head)){
                    try {
                        legacyGuard.checkAllocation(length);
                    } catch(DocumentMemoryGuardException e){
                        throw new LegacyOpenMemoryException(e);
                    }
                }
            }
            byte[] bytes = new byte[(int)length];
            int start = head == null ? 0 : head.length;
            if(head != null) System.arraycopy(head, 0, bytes, 0, start);
            input.readFully(bytes, start, bytes.length - start);
            if(input.read() != -1) throw new UnsupportedDocumentException();
            return bytes;
        }
    }

    public static LoadedDocument openForEditor(File displaySource, File readSource,
            DocumentReadMemoryGuard legacyGuard) throws IOException {
        Objects.requireNonNull(legacyGuard);
        if(readSource == null) return openSourceFile(displaySource, legacyGuard);
        File source = readSource;
        String path = displaySource == null ? null : displaySource.getName();
        long length = Files.size(source.toPath());
        if(length > maxWorkingBytesForPath(path))
            throw new UnsupportedDocumentException();
        byte[] bytes = readFileBytes(source, length,
            isLegacyEditorPath(path) ? legacyGuard : null);
        if(isLegacyEditorPath(path) && isOleContainer(bytes))
            try {
                return parseLegacyDocument(bytes, true, legacyGuard);
            } catch(DocumentMemoryGuardException e){
                throw new LegacyOpenMemoryException(e);
            }
        return decode(bytes);
    }

    public static boolean supportsPath(String path){
        return path != null && path.toLowerCase(Locale.ROOT).matches(
            ".*\\.(doc|dot|docx|docm|dotx|dotm|xls|xlt|xlsx|xlsm|xltx|xltm|ppt|pot|pps|" +
            "pptx|pptm|potx|potm|ppsx|ppsm)$");
    }

    public static void verifySourceUnchanged(File source, LoadedDocument baseline)
            throws IOException {
        try {
            if(source == null || baseline == null ||
                    !Files.isRegularFile(source.toPath(), LinkOption.NOFOLLOW_LINKS))
                throw new ConflictException();
            long maxSourceBytes = baseline.isExcelEditable()
                ? MAX_EXCEL_OOXML_BYTES : MAX_WORKING_BYTES;
            MessageDigest digest;
            try {
                digest = MessageDigest.getInstance("SHA-256");
            } catch(NoSuchAlgorithmException e){
                throw new IllegalStateException("Required editor digest unavailable");
            }
            try(InputStream input = Files.newInputStream(source.toPath())){
                byte[] buffer = new byte[8192];
                long read = 0;
                for(int n; (n = input.read(buffer)) != -1;){
                    read += n;
                    if(read > maxSourceBytes) throw new ConflictException();
                    digest.update(buffer, 0, n);
                }
            }
            if(!MessageDigest.isEqual(digest.digest(), baseline.digest))
                throw new ConflictException();
        } catch(ConflictException e){
            throw e;
        } catch(IOException|SecurityException e) {
            throw new ConflictException();
        }
    }

    public static byte[] readZipEntryBytes(ZipInputStream input, int expected,
            byte[] original, boolean largeExcelPreflight) throws IOException {
        DataInputStream data = new DataInputStream(input);
        if(original != null && original.length == expected) {
            int chunk = Math.min(expected, 8192);
            byte[] probe = new byte[chunk];
            for(int done = 0; done < expected;){
                int count = Math.min(chunk, expected - done);
                data.readFully(probe, 0, count);
                for(int i = 0; i < count; i++)
                    if(probe[i] != original[done + i]){
                        EditorMemoryChecks.checkBudget((long)expected +
                            8192L);
                        byte[] bytes = new byte[expected];
                        System.arraycopy(original, 0, bytes, 0, done);
                        System.arraycopy(probe, 0, bytes, done, count);
                        done += count;
                        data.readFully(bytes, done, expected - done);
                        return bytes;
                    }
                done += count;
            }
            return original; // Unchanged entry: reuse the existing array.
        }
        if(largeExcelPreflight)
            EditorMemoryChecks.checkBudget((long)expected +
                8192L);
        byte[] bytes = new byte[expected];
        data.readFully(bytes);
        return bytes;
    }

    public static void requireWritableSource(File source, LoadedDocument baseline) throws IOException {
        try {
            if(source == null ||
                    !Files.isRegularFile(source.toPath(), LinkOption.NOFOLLOW_LINKS))
                throw new ConflictException();
            if(!source.canWrite() || source.getParentFile() == null ||
                    !source.getParentFile().canWrite())
                throw new ReadOnlySourceException();
            verifySourceUnchanged(source, baseline);
        } catch(ConflictException|ReadOnlySourceException e){
            throw e;
        } catch(IOException|SecurityException e) {
            throw new ConflictException();
        }
    }

    public static LoadedDocument save(File source, LoadedDocument baseline, JSONArray changes) throws IOException {
        if(baseline != null){
            if(baseline.isCopyOnly()) throw new ReadOnlySourceException();
            if(source != null && !matchesSourceFormat(baseline, source.getName()))
                throw new ReadOnlySourceException();
        }
        byte[] staged = exportDocument(baseline, changes, false);
        LoadedDocument postSaveView = parseDocument(staged, true,
            baseline.isExcelEditable() ? MAX_EXCEL_OOXML_BYTES : MAX_WORKING_BYTES,
            baseline.isExcelEditable() ? baseline.parts : Collections.<String, byte[]>emptyMap());
        if(!baseline.kind.equals(postSaveView.kind) ||
                baseline.isLegacyFormat() != postSaveView.isLegacyFormat())
            throw new UnsupportedDocumentException();
        postSaveView.validateForSave();
        synchronized(EDIT_LOCK){
            requireWritableSource(source, baseline);
            Path temp = null;
            try {
                try {
                    Path destination = source.toPath().toAbsolutePath().normalize();
                    Path directory = destination.getParent();
                    if(directory == null) throw new IOException();
                    temp = Files.createTempFile(directory, ".office-editor-", ".tmp");
                    try(FileOutputStream output = new FileOutputStream(temp.toFile())){
                        output.write(staged);
                        output.flush();
                        output.getFD().sync();
                    }
                    requireWritableSource(source, baseline);
                    Files.move(temp, destination, StandardCopyOption.ATOMIC_MOVE,
                        StandardCopyOption.REPLACE_EXISTING);
                } catch(ConflictException|ReadOnlySourceException e){
                    throw e;
                } catch(IOException|SecurityException e) {
                    throw new IOException("Office editor save failed");
                }
            } catch(Throwable e) {
                if(temp != null) try {
                    Files.deleteIfExists(temp);
                } catch(IOException|SecurityException ignored){}
                throw e;
            }
        }
        return postSaveView;
    }

    public static LoadedDocument createFirstSlide(LoadedDocument baseline) throws IOException {
        if(baseline == null || baseline.isLegacyFormat() ||
                !"powerpoint".equals(baseline.kind))
            throw new UnsupportedDocumentException();
        LoadedDocument created = decode(PowerPointEditorCodec.createFirstSlide(baseline.sourceBytes));
        created.describe();
        return new LoadedDocument(created, baseline.digest);
    }
}
