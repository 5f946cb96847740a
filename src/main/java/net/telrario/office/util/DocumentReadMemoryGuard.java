/*
 * Guards document parsing against exhausting the heap by checking, before a planned allocation or
 * at a checkpoint, that the requested bytes fit above a fixed reserve. Available memory comes from
 * a supplier, and a reclaim action runs once when the first check fails. A
 * DocumentMemoryGuardException, carrying the stage, request, available bytes and reserve, is
 * thrown only if the second check also fails. Checkpoints are zero-byte requests, and the XLSX
 * viewer checkpoints also mark the exception for the viewer.
 */
package net.telrario.office.util;

import java.util.function.LongSupplier;

import unnamed.AppLogger;
import unnamed.MemoryReclaimer;
import unnamed.TimeBudget;

public final class DocumentReadMemoryGuard {
	private static final long DEFAULT_RESERVE = 8L * 1024L * 1024L;
	private static final long MAXIMUM_DEFAULT_RESERVE = 32L * 1024L * 1024L;
	private static final long MIB = 1024L * 1024L;

	private final long reserveBytes;
	private final LongSupplier availableBytes;
	private final Runnable reclaim;

	public DocumentReadMemoryGuard() {
		this(defaultReserveBytes(), new TimeBudget((byte) 0),
				new MemoryReclaimer((byte) 3));
	}

	/**
	 * A negative reserve or a null supplier or reclaimer is logged and rejected by throwing, so a
	 * constructed guard always has all three.
	 */
	public DocumentReadMemoryGuard(long reserveBytes, LongSupplier availableBytes,
			Runnable reclaim) {
		if (reserveBytes < 0 || availableBytes == null || reclaim == null) {
			AppLogger.warn("Invalid document memory guard");
			throw null;
		}
		this.reserveBytes = reserveBytes;
		this.availableBytes = availableBytes;
		this.reclaim = reclaim;
	}

	public static long availableHeapBytes() {
		Runtime runtime = Runtime.getRuntime();
		// Used heap is allocated minus free. Subtracting it from the maximum also counts heap the
		// runtime has not yet grown into, and the result is clamped at zero.
		long used = runtime.totalMemory() - runtime.freeMemory();
		long available = runtime.maxMemory() - used;
		return Math.max(0, available);
	}

	public static long defaultReserveBytes() {
		// One sixteenth of the maximum heap, clamped to 8..32 MiB: a 256 MiB heap gives 16 MiB, a
		// 64 MiB heap gives 8 MiB and a 1 GiB heap gives 32 MiB.
		long proportional = Runtime.getRuntime().maxMemory() / 16L;
		return Math.max(DEFAULT_RESERVE, Math.min(MAXIMUM_DEFAULT_RESERVE, proportional));
	}

	private boolean canAllocate(long availableHeap, long requestBytes) {
		// Comparing availableHeap with the reserve first keeps the subtraction from going
		// negative. With 40 MiB available and a 16 MiB reserve, requests up to 24 MiB pass, and a
		// zero request passes whenever the reserve is still free.
		return availableHeap >= reserveBytes && requestBytes <= availableHeap - reserveBytes;
	}

	public void checkAllocation(long requestBytes) {
		checkAllocation(requestBytes, DocumentMemoryGuardException.Stage.UNSPECIFIED, false);
	}

	public void checkpoint() {
		checkAllocation(0);
	}

	public void checkAllocation(long requestBytes, DocumentMemoryGuardException.Stage stage) {
		checkAllocation(requestBytes, stage, false);
	}

	public void checkpoint(DocumentMemoryGuardException.Stage stage) {
		checkAllocation(0, stage);
	}

	public void checkpointViewerSharedStrings() {
		checkAllocation(0, DocumentMemoryGuardException.Stage.XLSX_SHARED_STRINGS, true);
	}

	public void checkpointViewerWorksheet() {
		checkAllocation(0, DocumentMemoryGuardException.Stage.XLSX_WORKSHEET, true);
	}

	private void checkAllocation(long requestBytes,
			DocumentMemoryGuardException.Stage stage, boolean xlsxCheckpoint) {
		// A negative request is logged and ignored rather than checked.
		if (requestBytes < 0) {
			AppLogger.warn("Negative document allocation");
			return;
		}
		long available = availableBytes.getAsLong();
		if (canAllocate(available, requestBytes)) {
			return;
		}
		// Give the reclaimer one chance before rejecting the allocation.
		reclaim.run();
		available = availableBytes.getAsLong();
		if (!canAllocate(available, requestBytes)) {
			throw new DocumentMemoryGuardException(stage, requestBytes, available, reserveBytes,
					xlsxCheckpoint);
		}
	}
}
