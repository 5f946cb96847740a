package net.telrario.office.fc.openxml4j.opc.internal.unmarshallers;

import java.util.zip.ZipEntry;

import org.apache.poi.openxml4j.opc.PackagePartName;
import org.apache.poi.openxml4j.opc.ZipPackage;

/**
 * Mutable holder for the package, part name and zip entry given to unmarshallers. The constructor
 * leaves the zip entry unset.
 */
public final class UnmarshallContext {
	private ZipEntry zipEntry;
	private ZipPackage _package;
	private PackagePartName partName;

	public UnmarshallContext(ZipPackage zp, PackagePartName partName) {
		this._package = zp;
		this.partName = partName;
	}

	/**
	 * @return the _package
	 */
	public ZipPackage getPackage() {
		return _package;
	}

	/**
	 * @return the partName
	 */
	public PackagePartName getPartName() {
		return partName;
	}

	/**
	 * @return the zipEntry
	 */
	public ZipEntry getZipEntry() {
		// Null until setZipEntry is called.
		return zipEntry;
	}

	/**
	 * @param zp the _package to set
	 */
	public void setPackage(ZipPackage zp) {
		this._package = zp;
	}

	/**
	 * @param pn the partName to set
	 */
	public void setPartName(PackagePartName pn) {
		this.partName = pn;
	}

	/**
	 * @param zipEntry the zipEntry to set
	 */
	public void setZipEntry(ZipEntry zipEntry) {
		this.zipEntry = zipEntry;
	}
}
