/*
 * Sniffs the file's leading bytes with POI's FileMagic and routes the file by format. OOXML zip
 * packages go to the core and extended properties reader, and OLE2 compound files go to the
 * SummaryInformation reader. Any other format yields null. An exception while sniffing or reading
 * is logged and also yields null.
 */
package lib.common.core.office;

import org.apache.poi.hpsf.HPSFPropertiesOnlyDocument;
import org.apache.poi.hpsf.SummaryInformation;
import org.apache.poi.ooxml.POIXMLProperties;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackageAccess;
import org.apache.poi.poifs.filesystem.FileMagic;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

import java.io.File;

import com.ralderen.utils.Logger;

// Reads title, author and the other summary properties of an OOXML or OLE2 office file with POI.
public class OfficeInfoParser {

    /** The file's properties, or null when it is no office file or can't be read. */
    public static OfficeInfo parse(String path) {
        // A null path returns null before any File is built.
        if (path == null) return null;
        File file = new File(path);
        try {
            // FileMagic reads the start of the file, so a missing or unreadable file throws here
            // and ends in the catch below.
            FileMagic magic = FileMagic.valueOf(file);
            if (magic == FileMagic.OOXML) return parseOoxml(file);
            if (magic == FileMagic.OLE2) return parseOle2(file);
        } catch (Exception e) {
            Logger.error(e);
        }
        return null;
    }

    private static OfficeInfo parseOoxml(File file) throws Exception {
        // The package is opened read-only. The finally block calls revert, which closes it without
        // saving, even when reading a property throws.
        OPCPackage pkg = OPCPackage.open(file, PackageAccess.READ);
        try {
            POIXMLProperties properties = new POIXMLProperties(pkg);
            POIXMLProperties.CoreProperties core = properties.getCoreProperties();
            OfficeInfo info = new OfficeInfo();
            info.title = core.getTitle();
            // The author comes from the core creator, while the creator field takes the producing
            // application from the extended properties.
            info.author = core.getCreator();
            info.subject = core.getSubject();
            info.creator = properties.getExtendedProperties().getApplication();
            info.revision = core.getRevision();
            info.created = core.getCreated();
            info.modified = core.getModified();
            return info;
        } finally {
            pkg.revert();
        }
    }

    private static OfficeInfo parseOle2(File file) throws Exception {
        // The second argument opens the file system read-only, and try-with-resources closes it on
        // every path.
        try (POIFSFileSystem fs = new POIFSFileSystem(file, true)) {
            SummaryInformation summary = new HPSFPropertiesOnlyDocument(fs).getSummaryInformation();
            OfficeInfo info = new OfficeInfo();
            // Without a summary stream the result is an empty OfficeInfo rather than null, so all
            // its fields stay null.
            if (summary == null) return info;
            info.title = summary.getTitle();
            info.author = summary.getAuthor();
            info.subject = summary.getSubject();
            info.creator = summary.getApplicationName();
            info.revision = summary.getRevNumber();
            info.created = summary.getCreateDateTime();
            info.modified = summary.getLastSaveDateTime();
            return info;
        }
    }
}
