/*
 * Picks, from a byte fixed at construction, which static ZipOpenFailureProbe check a
 * ProbeInspection runs on a zip file.
 */
package net.telrario.office.fc.openxml4j.opc;

import java.io.File;
import java.io.IOException;

import net.telrario.office.util.ZipOpenFailure;

/**
 * Selects the probe: mode 0 runs {@link ZipOpenFailureProbe#inspect(File)}, any other mode
 * {@link ZipOpenFailureProbe#inspectXlsxInput(File)}.
 */
public final class SelectableProbeInspection implements ZipOpenFailureProbe.ProbeInspection {
	public final byte mode;

	public SelectableProbeInspection(byte mode) {
		this.mode = mode;
	}

	@Override
	public final ZipOpenFailure inspect(File zip) throws IOException {
		// Only mode 0 takes the one-argument call; every other byte, negatives included, passes
		// "xlsx" to the two-argument overload.
		return switch (mode) {
			case 0 -> ZipOpenFailureProbe.inspect(zip);
			default -> ZipOpenFailureProbe.inspect(zip, "xlsx");
		};
	}
}
