/*
 * Binds a fixed path to ZipPackage.inspectOpenFailure, passing it unchanged with every file
 * attachZipOpenFailure classifies.
 */
package net.telrario.office.fc.openxml4j.opc;

import java.io.File;
import java.io.IOException;

import net.telrario.office.util.ZipOpenFailure;

public final class ZipPackageProbeInspection implements ZipOpenFailureProbe.ProbeInspection {
  public final String path;

  public ZipPackageProbeInspection(String path) {
    this.path = path;
  }

  @Override
  public ZipOpenFailure inspect(File file) throws IOException {
    return ZipOpenFailureProbe.inspect(file, path);
  }
}
