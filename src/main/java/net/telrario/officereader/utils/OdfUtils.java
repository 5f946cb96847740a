/*
 * Reports whether a file is an ODF package with encrypted entries. It first reads exactly four
 * bytes to confirm a ZIP signature, then opens the file as a ZipFile and streams
 * META-INF/manifest.xml through ZipReadPolicy.bounded into a SAX parse driven by ManifestHandler2.
 * The handler shares a one-element boolean array whose value after the parse is the result. A null
 * file, a missing manifest, and any exception all give false.
 */
package net.telrario.officereader.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.telrario.office.fc.dom4j.io.SAXReader;
import net.telrario.office.fc.openxml4j.util.ZipReadPolicy;

import unnamed.ManifestHandler2;

public class OdfUtils {

    public static boolean isPasswordProtectedOdf(File file) {
        if (file == null) {
            return false;
        }

        try {
            try (InputStream inputStream = new FileInputStream(file)) {
                // Check ZIP header (PK\x03\x04 or similar for ODF ZIPs)
                byte[] zipHeader = new byte[4];
                int bytesRead = 0;
                // read may return fewer bytes than asked for, so it loops until four bytes arrive;
                // a file shorter than four bytes returns false.
                while (bytesRead < 4) {
                    int n = inputStream.read(zipHeader, bytesRead, 4 - bytesRead);
                    if (n < 0) {
                        return false;
                    }
                    bytesRead += n;
                }

                boolean isZipHeader =
                        (zipHeader[0] == 0x50 && zipHeader[1] == 0x4B && (
                                (zipHeader[2] == 0x03 && zipHeader[3] == 0x04)
                                || (zipHeader[2] == 0x05 && zipHeader[3] == 0x06)
                                || (zipHeader[2] == 0x07 && zipHeader[3] == 0x08)
                        ));

                if (!isZipHeader) {
                    return false;
                }
            }

            // Password protection is declared per file inside ODF's META-INF/manifest.xml.
            try (ZipFile zipFile = new ZipFile(file)) {
                ZipEntry manifest = zipFile.getEntry("META-INF/manifest.xml");
                if (manifest == null) return false;
                // A one-element array lets the handler report its finding back to this method.
                boolean[] encrypted = {false};
                ManifestHandler2 handler = new ManifestHandler2(encrypted);
                try (InputStream in = ZipReadPolicy.bounded(
                        zipFile.getInputStream(manifest), manifest)) {
                    SAXReader.forEvents(handler).read(in);
                }
                return encrypted[0];
            }
        } catch (Exception ignored) {
            return false;
        }
    }
}
