package net.telrario.office.fc.openxml4j.opc.internal.marshallers;

/**
 * Default implementation for saving core properties part into a zipped package.
 */
public final class ZipPackagePropertiesMarshaller extends
		PackagePropertiesMarshaller {
}
