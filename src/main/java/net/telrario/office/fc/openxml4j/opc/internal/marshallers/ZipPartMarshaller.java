package net.telrario.office.fc.openxml4j.opc.internal.marshallers;

import java.io.OutputStream;
import java.util.zip.ZipOutputStream;

import org.apache.poi.openxml4j.exceptions.OpenXML4JException;
import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.openxml4j.opc.PackagePartName;
import org.apache.poi.openxml4j.opc.PackageRelationshipCollection;
import org.apache.poi.openxml4j.opc.internal.PartMarshaller;

/**
 * Neither method writes anything to the stream; both always report success.
 */
public final class ZipPartMarshaller implements PartMarshaller
{

    /**
     * Marshall relationships part. Nothing is written; the operation
     * always reports success.
     *
     * @param rels
     *            The relationships to save.
     * @param relPartName
     *            The part name of relationship part to save.
     * @param zos
     *            Zip stream to save the relationships to.
     * @return always <b>true</b>.
     */
    public static boolean marshallRelationshipPart(PackageRelationshipCollection rels,
            PackagePartName relPartName, ZipOutputStream zos) {
        // Ignores all arguments and leaves the zip stream untouched.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public boolean marshall(PackagePart part, OutputStream out)
            throws OpenXML4JException {
        // The part and stream are ignored; no bytes are written.
        return true;
    }
}
