package net.telrario.office.fc.openxml4j.opc.internal.marshallers;

import org.apache.poi.openxml4j.opc.internal.marshallers.PackagePropertiesMarshaller;

/**
 * Default implementation for saving core properties part into a zipped package.
 */
public final class ZipPackagePropertiesMarshaller extends
		PackagePropertiesMarshaller {
}
