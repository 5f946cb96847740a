/*
 * Checks that an Office Open XML package is plain and consistent enough to be edited, throwing the
 * one generic IOException from unsafeEditError on any deviation. parseZipDirectory walks the raw
 * ZIP bytes from the end-of-central-directory record through each central and local header, and
 * requires consistent sizes, names and offsets and entries that tile the data with no gaps.
 * validateArchive runs it only for its checks. validate works on parts already extracted to a map:
 * it checks names, then parses the root relationships, the content types and the main part with
 * parseXmlSafely, comparing each against the table of main content types per kind. The
 * little-endian readers and checkBounds underpin every offset read.
 */
package net.telrario.officereader.services.officeedit;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;

import net.telrario.office.fc.openxml4j.util.ZipReadPolicy;
import net.telrario.office.util.DocumentReadLimitException;
import net.telrario.office.util.DocumentReadMemoryGuard;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import unnamed.SafeEntityResolver;
import unnamed.SaxLimitHandler;
import unnamed.ZipPackageIndex;
import unnamed.OffsetComparator;
import unnamed.DocumentLimits;

public final class OfficeEditorPackageGate {
    /**
     * Maps each accepted kind, "word", "excel" or "powerpoint", to the content types its main part
     * may declare; validate rejects any other kind and uses the union of all sets to spot
     * main-document types on other parts.
     */
    public static final Map mainContentTypes;
	
    static {
        HashMap types = new HashMap();
        String wordTypes[] = {
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml", "application/vnd.ms-word.document.macroEnabled.main+xml", "application/vnd.openxmlformats-officedocument.wordprocessingml.template.main+xml", "application/vnd.ms-word.template.macroEnabledTemplate.main+xml"
        };
        types.put("word", Collections.unmodifiableSet(new HashSet(Arrays.asList(wordTypes))));
        String excelTypes[] = {
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet.main+xml", "application/vnd.ms-excel.sheet.macroEnabled.main+xml", "application/vnd.openxmlformats-officedocument.spreadsheetml.template.main+xml", "application/vnd.ms-excel.template.macroEnabled.main+xml"
        };
        types.put("excel", Collections.unmodifiableSet(new HashSet(Arrays.asList(excelTypes))));
        String powerpointTypes[] = {
            "application/vnd.openxmlformats-officedocument.presentationml.presentation.main+xml", "application/vnd.ms-powerpoint.presentation.macroEnabled.main+xml", "application/vnd.openxmlformats-officedocument.presentationml.template.main+xml", "application/vnd.ms-powerpoint.template.macroEnabled.main+xml", 
            "application/vnd.openxmlformats-officedocument.presentationml.slideshow.main+xml", "application/vnd.ms-powerpoint.slideshow.macroEnabled.main+xml"
        };
        types.put("powerpoint", Collections.unmodifiableSet(new HashSet(Arrays.asList(powerpointTypes))));
        // Both the map and its sets are wrapped unmodifiable, and the inner HashMap is never
        // exposed, so callers of this public field cannot change what validate accepts.
        mainContentTypes = Collections.unmodifiableMap(types);
    }

    /**
     * Collects only Element children in document order, skipping text, comments and processing
     * instructions, so the loops in validate can demand that every element child has an expected
     * name without tripping over whitespace.
     */
    public static ArrayList getChildElements(Element element)
    {
        ArrayList arraylist = new ArrayList();
        for(Node node = element.getFirstChild(); node != null; node = node.getNextSibling())
            if(node instanceof Element)
                arraylist.add((Element)node);

        return arraylist;
    }

    // Walks the extra fields; only a single ZIP64 record (id 1) matching the expected sizes is accepted
    public static boolean validateZip64Extra(byte data[], int i, int length, boolean zip64Allowed, long expectedSize, long expectedCompressedSize)
        throws IOException
    {
        boolean found = false;
        // i advances by the 4-byte header plus each field's declared size; the first checkBounds
        // ensures the header fits and the second that its payload fits before end, so a field
        // claiming 40 bytes with 10 left throws.
        for(int end = i + length; i < end;)
        {
            checkBounds((long)i, 4L, (long)end);
            int headerId = readUInt16(data, i);
            int dataSize = readUInt16(data, i + 2);
            checkBounds(4L + (long)i, dataSize, (long)end);
            if(headerId == 1)
            {
                // The record must hold exactly two 8-byte sizes, each read as a low 32-bit half
                // equal to the expected size and a high half of zero, so sizes at or above 4 GiB
                // never pass; with zip64Allowed false any ZIP64 record is refused.
                if(!zip64Allowed || found || dataSize != 16 || readUInt32(i + 4, data) != expectedSize || readUInt32(i + 8, data) != 0L || readUInt32(i + 12, data) != expectedCompressedSize || readUInt32(i + 16, data) != 0L)
                    throw unsafeEditError();
                found = true;
            }
            i += 4 + dataSize;
        }

        // A true result tells the caller to take sizes from the central directory instead of the
        // local header's placeholder values.
        return found;
    }

    /**
     * Returns rather than throws, so call sites write throw unsafeEditError(), and every rejection
     * carries the same message whichever check failed.
     */
    public static IOException unsafeEditError()
    {
        return new IOException("Office package is not safely editable");
    }

    public static ZipPackageIndex parseZipDirectory(int expectedEntries, byte data[])
        throws IOException
    {
        // 22 bytes is an end-of-central-directory record with an empty comment, the smallest
        // possible archive tail.
        if(data == null || data.length < 22)
            throw unsafeEditError();
        // Search backwards for the end-of-central-directory record whose comment ends exactly at the end of the data
        int eocd = data.length - 22;
        // The record plus a maximal 65535-byte comment spans 65557 bytes, so the search never
        // looks further back; for a 100-byte archive with no comment the first candidate, offset
        // 78, already matches since 78 + 22 + 0 = 100.
        int minEocd = Math.max(0, data.length - 65557);
        while(true)
        {
            if(eocd < minEocd)
            {
                eocd = -1;
                break;
            }
            if(readUInt32(eocd, data) == 0x6054b50L && (long)eocd + 22L + (long)readUInt16(data, eocd + 20) == (long)data.length)
                break;
            eocd--;
        }
        // The disk numbers at offsets 4 and 6 must be zero, so multi-disk archives are refused.
        if(eocd < 0 || readUInt16(data, eocd + 4) != 0 || readUInt16(data, eocd + 6) != 0)
            throw unsafeEditError();
        int entryCount = readUInt16(data, eocd + 10);
        // The per-disk and total entry counts must agree, 65535 is the ZIP64 marker and is
        // refused, and a negative expectedEntries skips the count match.
        if(entryCount == 65535 || readUInt16(data, eocd + 8) != entryCount || entryCount < 1 || expectedEntries >= 0 && entryCount != expectedEntries)
            throw unsafeEditError();
        // Past 20000 entries the limit is reported; if reportLimitExceeded returns, null is
        // returned instead of an index.
        if(entryCount > 20000)
        {
            DocumentLimits.reportLimitExceeded(DocumentReadLimitException.Kind.ZIP_ENTRY_COUNT, entryCount, 20000L);
            return null;
        }
        long dirSize = readUInt32(eocd + 12, data);
        long dirOffset = readUInt32(eocd + 16, data);
        // The directory must end exactly where the EOCD record starts, leaving no bytes between
        // them, and the ZIP64 marker values are refused.
        if(dirSize == 0xffffffffL || dirOffset == 0xffffffffL || dirSize + dirOffset != (long)eocd || dirOffset < 0L || dirOffset > (long)data.length)
            throw unsafeEditError();
        int pos = (int)dirOffset;
        ZipPackageIndex zippackageindex = new ZipPackageIndex((byte)1);
        // names holds lower-cased names so entries differing only by case are rejected;
        // localOffsets stops two central entries from sharing one local header.
        HashSet names = new HashSet();
        HashSet localOffsets = new HashSet();
        // spans collects each entry's [localOffset, entryEnd) range for the coverage check after
        // the loop.
        ArrayList spans = new ArrayList();
        long totalSize = 0L;
        for(int entry = 0; entry < entryCount; entry++)
        {
            checkBounds((long)pos, 46L, (long)eocd);
            if(readUInt32(pos, data) != 0x2014b50L)
                throw unsafeEditError();
            int flags = readUInt16(data, pos + 8);
            int method = readUInt16(data, pos + 10);
            // Only flag bits 1, 2, 3 and 11 may be set, so encrypted entries (bit 0) are refused;
            // the method must be 0 (stored) or 8 (deflated), and stored entries may not set bit 3,
            // the data descriptor flag.
            if((flags & ~0x80e) != 0 || (method != 0 ? method != 8 : (flags & 8) != 0))
                throw unsafeEditError();
            long crc = readUInt32(pos + 16, data);
            long compressedSize = readUInt32(pos + 20, data);
            long size = readUInt32(pos + 24, data);
            if(method == 0 && compressedSize != size)
                throw unsafeEditError();
            int nameLength = readUInt16(data, pos + 28);
            int extraLength = readUInt16(data, pos + 30);
            int commentLength = readUInt16(data, pos + 32);
            long localOffset = readUInt32(pos + 42, data);
            // Offset 34 is the entry's starting disk number, which must be zero.
            if(compressedSize == 0xffffffffL || size == 0xffffffffL || localOffset == 0xffffffffL || readUInt16(data, pos + 34) != 0 || nameLength < 1 || !localOffsets.add(Long.valueOf(localOffset)))
                throw unsafeEditError();
            // Name, extra field and comment must all lie before the EOCD record.
            checkBounds((long)pos + 46L, (long)nameLength + (long)extraLength + (long)commentLength, (long)eocd);
            int nameEnd = pos + 46 + nameLength;
            byte nameBytes[] = Arrays.copyOfRange(data, pos + 46, nameEnd);
            String name;
            try
            {
                // The decoder reports errors instead of substituting U+FFFD, so malformed UTF-8
                // throws and two different byte names cannot collapse into one string.
                name = StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT).onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(nameBytes)).toString();
            }
            catch(CharacterCodingException e)
            {
                throw unsafeEditError();
            }
            if(!isSafePartName(name) || !names.add(name.toLowerCase(Locale.ROOT)))
                throw unsafeEditError();
            // Central extras are walked only for bounds and may not contain a ZIP64 record.
            validateZip64Extra(data, nameEnd, extraLength, false, 0L, 0L);
            ZipEntry zipentry = new ZipEntry(name);
            zipentry.setSize(size);
            zipentry.setCompressedSize(compressedSize);
            // ZipReadPolicy applies its own per-entry checks to the declared sizes.
            ZipReadPolicy.checkEntry(zipentry);
            totalSize += size;
            zippackageindex.partSizes.put(name, Long.valueOf(size));
            // The running uncompressed total is capped at 536870912 bytes (512 MiB); as with the
            // entry count, null is returned if the report does not throw.
            if(totalSize > 536870912L)
            {
                DocumentLimits.reportLimitExceeded(DocumentReadLimitException.Kind.ZIP_TOTAL_BYTES, totalSize, 536870912L);
                return null;
            }
            // The local header must lie wholly before the central directory.
            checkBounds(localOffset, 30L, dirOffset);
            int local = (int)localOffset;
            // The local header must repeat the central flags and method, and its raw name bytes
            // must be identical, not merely equal after decoding.
            if(readUInt32(local, data) != 0x4034b50L || readUInt16(data, local + 6) != flags || readUInt16(data, local + 8) != method)
                throw unsafeEditError();
            int localNameLength = readUInt16(data, local + 26);
            int localExtraLength = readUInt16(data, local + 28);
            checkBounds(localOffset + 30L, (long)localNameLength + (long)localExtraLength, dirOffset);
            int localNameEnd = local + 30 + localNameLength;
            if(localNameLength != nameLength || !Arrays.equals(nameBytes, Arrays.copyOfRange(data, local + 30, localNameEnd)))
                throw unsafeEditError();
            long localCrc = readUInt32(local + 14, data);
            long localCompressedSize = readUInt32(local + 18, data);
            long localSize = readUInt32(local + 22, data);
            boolean hasDescriptor = (flags & 8) != 0;
            // Local ZIP64 sizes are tolerated only without a data descriptor, when both local size
            // fields hold 0xFFFFFFFF and both version-needed fields are at least 45.
            boolean zip64Allowed = !hasDescriptor && localCompressedSize == 0xffffffffL && localSize == 0xffffffffL && readUInt16(data, local + 4) >= 45 && readUInt16(data, pos + 6) >= 45;
            if(validateZip64Extra(data, localNameEnd, localExtraLength, zip64Allowed, size, compressedSize))
            {
                localSize = size;
                localCompressedSize = compressedSize;
            }
            // The payload begins after the fixed 30-byte header, the name and the extra field, and
            // must end before dirOffset.
            long dataStart = localOffset + 30L + (long)localNameLength + (long)localExtraLength;
            checkBounds(dataStart, compressedSize, dirOffset);
            long entryEnd = dataStart + compressedSize;
            if(!hasDescriptor)
            {
                // Without a descriptor the local CRC and sizes must equal the central ones
                // exactly.
                if(localCrc != crc || localCompressedSize != compressedSize || localSize != size)
                    throw unsafeEditError();
            } else
            {
                // With a descriptor the local fields may be zero, but any non-zero value must
                // still match the central one.
                if(localCrc != 0L && localCrc != crc || localCompressedSize != 0L && localCompressedSize != compressedSize || localSize != 0L && localSize != size)
                    throw unsafeEditError();
                checkBounds(entryEnd, 12L, dirOffset);
                int descriptor = (int)entryEnd;
                // The data descriptor signature is optional
                if(readUInt32(descriptor, data) == 0x8074b50L)
                {
                    descriptor += 4;
                    checkBounds((long)descriptor, 12L, dirOffset);
                }
                // The descriptor's CRC and 32-bit sizes must equal the central values, and the
                // entry's span then extends past the descriptor.
                if(readUInt32(descriptor, data) != crc || readUInt32(descriptor + 4, data) != compressedSize || readUInt32(descriptor + 8, data) != size)
                    throw unsafeEditError();
                entryEnd = (long)descriptor + 12L;
            }
            spans.add(new long[] {
                localOffset, entryEnd
            });
            // Moves to the next central header; after the last one pos must land exactly on the
            // EOCD record.
            pos += 46 + nameLength + extraLength + commentLength;
        }

        if(pos != eocd)
            throw unsafeEditError();
        // Entries must cover the data before the central directory without gaps or overlaps
        spans.sort(new OffsetComparator((byte)16));
        // After sorting, each span must begin where the previous one ended, from 0 up to
        // dirOffset: [0,120) and [120,300) with dirOffset 300 pass, while a gap from 120 to 130 or
        // a second entry starting at 100 throws.
        long expectedStart = 0L;
        for(Object span : spans)
        {
            long al[] = (long[])span;
            if(al[0] != expectedStart)
                throw unsafeEditError();
            expectedStart = al[1];
        }

        if(expectedStart != dirOffset)
            throw unsafeEditError();
        // The sum of the central sizes, already known to be at most 536870912.
        zippackageindex.uncompressedSize = totalSize;
        return zippackageindex;
    }

    /**
     * Turns a relationship Target or Override PartName into a part name without a leading slash;
     * mustBeAbsolute demands the leading slash that PartName values carry, and backslashes, '//'
     * prefixes, schemes, authorities, queries and fragments all throw.
     */
    public static String toPartName(String target, boolean mustBeAbsolute)
        throws IOException
    {
        String path;
        if(target == null || target.isEmpty() || target.indexOf('\\') >= 0 || target.startsWith("//") || mustBeAbsolute && !target.startsWith("/"))
            throw unsafeEditError();
        URI uri;
        try
        {
            uri = new URI(target);
        }
        catch(URISyntaxException e)
        {
            throw unsafeEditError();
        }
        if(uri.isAbsolute() || uri.getRawAuthority() != null || uri.getRawQuery() != null || uri.getRawFragment() != null)
            throw unsafeEditError();
        // getPath returns the decoded path, so percent-escapes such as %2E%2E become ".." before
        // isSafePartName sees them; relative targets are not resolved against any base, so
        // "/word/document.xml" and "word/document.xml" both yield "word/document.xml".
        path = uri.getPath();
        if(path == null)
            throw unsafeEditError();
        if(path.startsWith("/"))
            path = path.substring(1);
        if(!isSafePartName(path))
            throw unsafeEditError();
        return path;
    }

    /**
     * Rejects names that are empty or absolute or that contain a backslash, NUL or colon, or a "."
     * or ".." segment; split with limit -1 keeps trailing empty segments, so "a/" passes while
     * "a/.." fails.
     */
    public static boolean isSafePartName(String name)
    {
        if(name == null || name.isEmpty() || name.startsWith("/") || name.indexOf('\\') >= 0 || name.indexOf('\000') >= 0 || name.indexOf(':') >= 0)
            return false;
        String segments[] = name.split("/", -1);
        int count = segments.length;
        for(int j = 0; j < count; j++)
        {
            String segment = segments[j];
            if(".".equals(segment) || "..".equals(segment))
                return false;
        }

        return true;
    }

    public static int readUInt16(byte data[], int i)
    {
        // Little-endian as ZIP stores it: bytes 0x34 0x12 give 0x1234; masking with 0xff stops
        // negative bytes from sign-extending.
        return data[i] & 0xff | (data[i + 1] & 0xff) << 8;
    }

    public static long readUInt32(int i, byte data[])
    {
        // Same byte order over four bytes, built in a long so values at or above 0x80000000 stay
        // positive; note the argument order is swapped relative to readUInt16.
        return (long)(data[i] & 0xff) | (long)(data[i + 1] & 0xff) << 8 | (long)(data[i + 2] & 0xff) << 16 | (long)(data[i + 3] & 0xff) << 24;
    }

    public static void checkBounds(long start, long length, long limit)
        throws IOException
    {
        // Tests length against limit - start instead of start + length so huge lengths cannot
        // overflow; with start 10, length 5 and limit 14, 5 > 4 throws.
        if(start < 0L || length < 0L || start > limit || length > limit - start)
            throw unsafeEditError();
        else
            return;
    }

    public static Document parseXmlSafely(byte data[], boolean checkMemory)
        throws IOException
    {
        // A null part, as when a required name is missing from the parts map, ends here.
        if(data == null || data.length == 0)
            throw unsafeEditError();
        // Reject any document type or entity declaration, skipping zero bytes so UTF-16 input is caught too
        String markers[] = {
            "<!DOCTYPE", "<!ENTITY"
        };
        for(int i = 0; i < 2; i++)
        {
            String marker = markers[i];
            int matched = 0;
            for(byte b : data)
            {
                int c = b & 0xff;
                if(c == 0)
                    continue;
                // On a mismatch a '<' (60) restarts the match at 1, so "<<!DOCTYPE" is still
                // caught; matching is case-sensitive and finds the marker anywhere, even inside a
                // comment or CDATA section.
                if(c == marker.charAt(matched))
                {
                    if(++matched == marker.length())
                        throw unsafeEditError();
                } else
                if(c == 60)
                    matched = 1;
                else
                    matched = 0;
            }
        }

        try
        {
            SAXParserFactory saxparserfactory = SAXParserFactory.newInstance();
            saxparserfactory.setNamespaceAware(true);
            XMLReader xmlreader = saxparserfactory.newSAXParser().getXMLReader();
            String saxFeatures[] = {
                "http://xml.org/sax/features/external-general-entities", "http://xml.org/sax/features/external-parameter-entities", "http://apache.org/xml/features/nonvalidating/load-external-dtd"
            };
            // Each feature is switched off separately and a parser that does not recognise one is
            // left as it is rather than failing the parse.
            for(int i = 0; i < 3; i++)
            {
                String feature = saxFeatures[i];
                try
                {
                    xmlreader.setFeature(feature, false);
                }
                catch(SAXException e) { }
            }

            xmlreader.setEntityResolver(new SafeEntityResolver((byte)3));
            // A one-element array starting at 32768 lets SaxLimitHandler update the estimate
            // during the SAX pass; with checkMemory the final value is checked by
            // EditorMemoryChecks.checkBudget before any DOM is built from the same bytes.
            long estimate[] = {
                32768L
            };
            SaxLimitHandler saxlimithandler = new SaxLimitHandler(estimate, checkMemory);
            xmlreader.setContentHandler(saxlimithandler);
            xmlreader.setErrorHandler(saxlimithandler);
            xmlreader.parse(new InputSource(new ByteArrayInputStream(data)));
            if(checkMemory)
                EditorMemoryChecks.checkBudget(estimate[0]);
            DocumentBuilderFactory documentbuilderfactory = DocumentBuilderFactory.newInstance();
            documentbuilderfactory.setNamespaceAware(true);
            documentbuilderfactory.setExpandEntityReferences(false);
            String domFeatures[] = {
                "http://xml.org/sax/features/external-general-entities", "http://xml.org/sax/features/external-parameter-entities", "http://apache.org/xml/features/nonvalidating/load-external-dtd"
            };
            for(int i = 0; i < 3; i++)
            {
                String feature = domFeatures[i];
                try
                {
                    documentbuilderfactory.setFeature(feature, false);
                }
                catch(Exception e) { }
            }

            DocumentBuilder documentbuilder = documentbuilderfactory.newDocumentBuilder();
            documentbuilder.setEntityResolver(new SafeEntityResolver((byte)4));
            documentbuilder.setErrorHandler(saxlimithandler);
            Document document = documentbuilder.parse(new ByteArrayInputStream(data));
            // A doctype that reaches the DOM is refused as a second barrier behind the byte scan.
            if(document.getDoctype() != null)
                throw unsafeEditError();
            else
                return document;
        }
        catch(Exception exception)
        {
            DocumentReadMemoryGuard guard = EditorMemoryChecks.DOCUMENT_MEMORY_GUARD;
            // An EditorMemoryException anywhere in the cause chain is rethrown as itself, and a
            // DocumentReadLimitException found by find is rethrown likewise; every other failure,
            // including parse errors and the unsafe-edit error from the doctype check, becomes a
            // fresh generic unsafe-edit error.
            for(Throwable cause = exception; cause != null; cause = cause.getCause())
                if(cause instanceof OfficeEditorDocumentStore.EditorMemoryException)
                    throw (OfficeEditorDocumentStore.EditorMemoryException)cause;

            DocumentReadLimitException documentreadlimitexception = DocumentReadLimitException.find(exception);
            if(documentreadlimitexception != null)
                throw documentreadlimitexception;
            throw unsafeEditError();
        }
    }

    public static void checkRootElement(Document document, String localName, String namespace, String alternateNamespace)
        throws IOException
    {
        Node node = document.getDocumentElement();
        // The root's local name must match and its namespace must equal either URI; callers pass
        // the same URI twice when only one namespace is allowed.
        if(node == null || !localName.equals(node.getLocalName()) || !namespace.equals(node.getNamespaceURI()) && !alternateNamespace.equals(node.getNamespaceURI()))
            throw unsafeEditError();
        else
            return;
    }

    /**
     * Runs the ZIP directory checks only for their exceptions; the index, or null after a reported
     * limit, is discarded.
     */
    public static void validateArchive(byte data[], int expectedEntries)
        throws IOException
    {
        parseZipDirectory(expectedEntries, data);
    }

    /**
     * Steps run in order: names, then root relationships, then content types, and only last the
     * main part, each step using the mainPart chosen from kind.
     */
    public static void validate(Map<String, byte[]> parts, String kind)
        throws IOException
    {
        if(parts == null || !mainContentTypes.containsKey(kind))
            throw unsafeEditError();
        HashSet lowerNames = new HashSet();
        for(String name : parts.keySet())
        {
            // Names must be safe and unique ignoring case, and any part under _xmlsignatures/, in
            // any letter case, is refused.
            if(isSafePartName(name) && lowerNames.add(name.toLowerCase(Locale.ROOT)))
            {
                if(name.toLowerCase(Locale.ROOT).startsWith("_xmlsignatures/"))
                    throw unsafeEditError();
                continue;
            }
            throw unsafeEditError();
        }

        // Only spreadsheets get the memory budget check while parsing.
        boolean checkMemory = "excel".equals(kind);
        Document document = parseXmlSafely(parts.get("_rels/.rels"), checkMemory);
        checkRootElement(document, "Relationships", "http://schemas.openxmlformats.org/package/2006/relationships", "http://schemas.openxmlformats.org/package/2006/relationships");
        String mainPart;
        if("word".equals(kind))
            mainPart = "word/document.xml";
        else
        if("excel".equals(kind))
            mainPart = "xl/workbook.xml";
        else
            mainPart = "ppt/presentation.xml";
        HashSet relationshipIds = new HashSet();
        int officeDocumentCount = 0;
        for(Object child : getChildElements(document.getDocumentElement()))
        {
            Element element = (Element)child;
            if(!"Relationship".equals(element.getLocalName()) || !"http://schemas.openxmlformats.org/package/2006/relationships".equals(element.getNamespaceURI()))
                throw unsafeEditError();
            String id = element.getAttribute("Id");
            String type = element.getAttribute("Type");
            // Ids must be non-empty, free of surrounding whitespace and unique, and a relationship
            // whose Type mentions digital-signature is refused whatever it targets.
            if(id.isEmpty() || !id.trim().equals(id) || !relationshipIds.add(id))
                throw unsafeEditError();
            if(type.contains("/digital-signature/"))
                throw unsafeEditError();
            // Only officeDocument relationships, in the transitional or strict namespace, are
            // counted; each must be internal and target the fixed main part, such as
            // xl/workbook.xml for excel.
            if(!"http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument".equals(type) && !"http://purl.oclc.org/ooxml/officeDocument/relationships/officeDocument".equals(type))
                continue;
            officeDocumentCount++;
            String targetMode = element.getAttribute("TargetMode");
            if(!targetMode.isEmpty() && !"Internal".equals(targetMode))
                throw unsafeEditError();
            if(!mainPart.equals(toPartName(element.getAttribute("Target"), false)))
                throw unsafeEditError();
        }

        // Exactly one such relationship must exist and its part must be present.
        if(officeDocumentCount != 1 || !parts.containsKey(mainPart))
            throw unsafeEditError();
        Document contentTypes = parseXmlSafely(parts.get("[Content_Types].xml"), checkMemory);
        checkRootElement(contentTypes, "Types", "http://schemas.openxmlformats.org/package/2006/content-types", "http://schemas.openxmlformats.org/package/2006/content-types");
        HashSet lowerOverrides = new HashSet();
        HashSet lowerExtensions = new HashSet();
        HashSet overrides = new HashSet();
        HashMap mainDefaults = new HashMap();
        String mainContentType = null;
        boolean mainOverridden = false;
        // Each child must be a Default or Override in the content-types namespace; Overrides are
        // de-duplicated case-insensitively by part name and Defaults by extension.
        for(Object child : getChildElements(contentTypes.getDocumentElement()))
        {
            Element element = (Element)child;
            if(!"http://schemas.openxmlformats.org/package/2006/content-types".equals(element.getNamespaceURI()))
                throw unsafeEditError();
            String contentType = element.getAttribute("ContentType");
            if(contentType.isEmpty() || contentType.contains("digital-signature"))
                throw unsafeEditError();
            if("Override".equals(element.getLocalName()))
            {
                String partName = toPartName(element.getAttribute("PartName"), true);
                if(!lowerOverrides.add(partName.toLowerCase(Locale.ROOT)))
                    throw unsafeEditError();
                // Kept in original case for the exact-name lookup in the extension check below.
                overrides.add(partName);
                if(mainPart.equals(partName))
                {
                    if(!((Set)mainContentTypes.get(kind)).contains(contentType))
                        throw unsafeEditError();
                    mainContentType = contentType;
                    mainOverridden = true;
                } else
                {
                    // A main document type may only be given to the main part
                    for(Set set : (Collection<Set>)mainContentTypes.values())
                        if(set.contains(contentType))
                            throw unsafeEditError();

                }
            } else
            {
                if(!"Default".equals(element.getLocalName()))
                    throw unsafeEditError();
                String extension = element.getAttribute("Extension");
                if(extension.isEmpty() || extension.indexOf('/') >= 0 || extension.indexOf('\\') >= 0 || !extension.trim().equals(extension) || !lowerExtensions.add(extension.toLowerCase(Locale.ROOT)))
                    throw unsafeEditError();
                // mainDefaults gathers lower-cased extensions whose Default names a main document
                // type of any kind.
                for(Set set : (Collection<Set>)mainContentTypes.values())
                    if(set.contains(contentType))
                        mainDefaults.put(extension.toLowerCase(Locale.ROOT), contentType);

            }
        }

        if(!mainOverridden)
        {
            // Without an Override the main part's type comes from its extension: for
            // word/document.xml the "xml" Default must map to a word main type.
            mainContentType = (String)mainDefaults.get(mainPart.substring(mainPart.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
            if(mainContentType == null || !((Set)mainContentTypes.get(kind)).contains(mainContentType))
                throw unsafeEditError();
        }
        // Every main-type Default must name that same type, so a Default naming an excel type
        // fails a word package even when the main part is overridden.
        for(String contentType : (Collection<String>)mainDefaults.values())
            if(!contentType.equals(mainContentType))
                throw unsafeEditError();

        // Any other part whose extension defaults to a main document type must be overridden
        if(!mainDefaults.isEmpty())
        {
            // With such Defaults every other part with a matching extension needs its own
            // Override, or it would also be typed as a main document; entries ending in '/' and
            // the content-types part are exempt, and a dot before the last slash, as in "a.b/c",
            // is no extension.
            for(String name : parts.keySet())
            {
                if(!name.equals(mainPart) && !name.equals("[Content_Types].xml") && !name.endsWith("/"))
                {
                    int dot = name.lastIndexOf('.');
                    if(dot > name.lastIndexOf('/') && mainDefaults.containsKey(name.substring(dot + 1).toLowerCase(Locale.ROOT)) && !overrides.contains(name))
                        throw unsafeEditError();
                }
            }

        }
        // The main part is parsed last; its root must be the kind's document element in the
        // transitional or strict namespace, with "presentation" covering every kind other than
        // word and excel.
        Document mainDocument = parseXmlSafely(parts.get(mainPart), checkMemory);
        if("word".equals(kind))
        {
            checkRootElement(mainDocument, "document", "http://schemas.openxmlformats.org/wordprocessingml/2006/main", "http://purl.oclc.org/ooxml/wordprocessingml/main");
            return;
        }
        if("excel".equals(kind))
        {
            checkRootElement(mainDocument, "workbook", "http://schemas.openxmlformats.org/spreadsheetml/2006/main", "http://purl.oclc.org/ooxml/spreadsheetml/main");
            return;
        }
        checkRootElement(mainDocument, "presentation", "http://schemas.openxmlformats.org/presentationml/2006/main", "http://purl.oclc.org/ooxml/presentationml/main");
    }
}
