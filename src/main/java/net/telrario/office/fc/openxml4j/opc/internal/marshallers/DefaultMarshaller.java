/*
 * Marshals a package part by handing it entirely to the part's own save method and returning its
 * success flag.
 */
package net.telrario.office.fc.openxml4j.opc.internal.marshallers;

import java.io.OutputStream;

import org.apache.poi.openxml4j.exceptions.OpenXML4JException;
import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.openxml4j.opc.internal.PartMarshaller;

/**
 * Default implementation for part marshalling.
 */
public final class DefaultMarshaller implements PartMarshaller
{
    /**
     * {@inheritDoc}
     */
    public boolean marshall(PackagePart part, OutputStream out)
            throws OpenXML4JException {
        // Nothing is written around the part's bytes here; whatever save writes to out, and its
        // boolean result, passes through unchanged.
        return part.save(out);
    }
}
