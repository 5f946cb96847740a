/*
 * Supplies fallbacks for a failed presentation read: a master with a stock color scheme, and a
 * handler that sorts a failure into cancel, logged and reported read problem, or rethrow or
 * warning.
 */
package net.telrario.office.fc.ppt.reader;

import net.telrario.office.fc.dom4j.io.MalformedXmlException;
import net.telrario.office.pg.model.PGMaster;
import net.telrario.office.system.Controllable;
import net.telrario.office.system.DocumentEmbeddedChartDiagnostics;
import net.telrario.office.system.DocumentFailure;
import net.telrario.office.system.DocumentPackageDiagnostics;
import net.telrario.office.system.SysKit;

import unnamed.AppLogger;
import unnamed.ElapsedClock;
import unnamed.ErrorLogger;

public final class PptReadRecovery {

	private boolean warned;

	public static PGMaster defaultMaster() {
		PGMaster master = new PGMaster();
		// Names pair with colors by index as ARGB ints, and the loop runs over names.length, so
		// both arrays must keep the same length and order.
		String[] names = { "dk1", "lt1", "dk2", "lt2", "accent1", "accent2", "accent3", "accent4", "accent5", "accent6", "hlink", "folHlink",
				"tx1", "tx2", "bg1", "bg2" };
		int[] colors = { 0xFF000000, 0xFFFFFFFF, 0xFF1F497D, 0xFFEEECE1, -11566659, -4173747, -6571175, -8362846, -11817786, -551354, -16776961,
				-8388480, -16777216, -14726787, -1, -1119007 };
		for (int i = 0; i < names.length; i++) master.addColor(names[i], colors[i]);
		return master;
	}

	/**
	 * Only the first parse or render failure per instance reaches the error kit, and runtime
	 * exceptions raised while reporting are swallowed.
	 */
	public void recover(Controllable c, Exception e) {
		DocumentFailure failure = DocumentFailure.classify(e, true);
		if (failure == DocumentFailure.CANCELLED) {
			ElapsedClock.mark("abort Reader");
		} else if (failure == DocumentFailure.PARSE || failure == DocumentFailure.RENDER) {
			// Log a sanitized form of the failure
			Throwable logged = DocumentPackageDiagnostics.safeForLogging(e);
			// A sanitizer that returns e itself is treated as not applying, and the next one is
			// tried.
			if (logged == e) logged = MalformedXmlException.safeForLogging(e);
			if (logged == e) logged = DocumentEmbeddedChartDiagnostics.safeForLogging(e);
			ErrorLogger.log(logged);
			if (!warned) {
				warned = true;
				try {
					SysKit k = c == null ? null : c.getSysKit();
					if (k != null && k.getErrorKit() != null) k.getErrorKit().reportRecoverableReadProblem(e);
				} catch (RuntimeException ignored) {
				}
			}
		} else {
			// Any other failure: unchecked exceptions propagate, and checked ones are only logged
			// as a warning.
			if (e instanceof RuntimeException) throw (RuntimeException) e;
			AppLogger.logWarning("Presentation reading stopped safely", e);
		}
	}
}
