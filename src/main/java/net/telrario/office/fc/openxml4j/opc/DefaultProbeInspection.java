/*
 * Adapts the static ZipOpenFailureProbe.inspect(File) as the default classifier for
 * attachZipOpenFailure.
 */
package net.telrario.office.fc.openxml4j.opc;

import java.io.File;
import java.io.IOException;

import net.telrario.office.util.ZipOpenFailure;

public final class DefaultProbeInspection implements ZipOpenFailureProbe.ProbeInspection {
  @Override
  public ZipOpenFailure inspect(File file) throws IOException {
    return ZipOpenFailureProbe.inspect(file);
  }
}
