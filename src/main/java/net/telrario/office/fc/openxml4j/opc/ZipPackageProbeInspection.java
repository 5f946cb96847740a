/*
 * Binds a fixed path to ZipPackage.inspectOpenFailure, passing it unchanged with every file
 * attachZipOpenFailure classifies.
 */
package net.telrario.office.fc.openxml4j.opc;

import org.apache.poi.openxml4j.opc.ZipPackage;
import java.io.File;

import net.telrario.office.util.ZipOpenFailure;

public final class ZipPackageProbeInspection implements ZipOpenFailureProbe.ProbeInspection {
  public final String path;

  public ZipPackageProbeInspection(String path) {
    this.path = path;
  }

  @Override
  public ZipOpenFailure inspect(File file) {
    return ZipPackage.inspectOpenFailure(file, path);
  }
}
