/*
 * Reads a drawing-group record and the continue and drawing-group fragments that follow it into
 * one DrawingGroupRecord. It caps the total bytes in each group and, when asked, checks the
 * group's shared picture store for damage. Each read call runs the checkpoint before every
 * fragment, repacks fragments into PAGE-byte pieces for processContinueRecord, and returns null
 * when the group is dropped. Overflow sizes, damage and whether more than one group was seen
 * persist across calls. finishGlobals later turns them into an exception, and omitted and
 * exceededAggregate report whether a group was left out.
 */
package net.telrario.office.fc.hssf.record;

import org.apache.poi.hssf.record.ContinueRecord;
import org.apache.poi.hssf.record.DrawingGroupRecord;
import org.apache.poi.hssf.record.RecordInputStream;
import java.util.Arrays;

import net.telrario.office.util.XlsDrawingGroupBoundaryException;

final class ViewerDrawingGroupReader {
	private static final int PAGE = 8224;
	private final Runnable checkpoint;
	private final boolean inspectSharedStore;
	private boolean sawGroup;
	private boolean multipleGroups;
	/**
	 * Total size at the first crossing of the limit, and the bytes kept before it. crossingBytes
	 * stays zero until a group overflows, so a positive value marks the overflow.
	 */
	private long crossingBytes;
	private long priorBytes;
	private ViewerSharedPictureStore.Damage damagedStore;

	public ViewerDrawingGroupReader(Runnable runnable) {
		this(runnable, false);
	}

	public ViewerDrawingGroupReader(Runnable checkpoint, boolean inspectSharedStore) {
		this.checkpoint = checkpoint;
		this.inspectSharedStore = inspectSharedStore;
	}

	public ViewerSharedPictureStore.Damage damagedStore() {
		return this.damagedStore;
	}

	public boolean exceededAggregate() {
		return this.crossingBytes > 0L;
	}

	/**
	 * With tolerateSingleGroup set and only one group seen, nothing is raised. Otherwise overflow
	 * is raised in preference to damage.
	 */
	public void finishGlobals(boolean tolerateSingleGroup) {
		if (tolerateSingleGroup && !this.multipleGroups) {
			return;
		}
		if (this.exceededAggregate()) {
			throw new XlsDrawingGroupBoundaryException(this.priorBytes, this.crossingBytes);
		}
		if (this.hasDamagedStore()) {
			throw this.damagedStore.cause();
		}
	}

	public boolean hasDamagedStore() {
		return this.damagedStore != null;
	}

	public boolean omitted() {
		return this.exceededAggregate() || this.hasDamagedStore();
	}

	public DrawingGroupRecord read(RecordInputStream in) {
		// Becomes true from the second call on, because sawGroup is already set by then.
		this.multipleGroups |= this.sawGroup;
		this.sawGroup = true;
		DrawingGroupRecord drawingGroupRecord = new DrawingGroupRecord();
		byte[] buffer = null;
		int totalBytes = 0;
		int buffered = 0;
		while (true) {
			this.checkpoint.run();
			int remaining = in.remaining();
			long prior = totalBytes;
			// Bytes kept plus this fragment. For example, 67,105,000 kept plus 8,224 remaining
			// gives 67,113,224, which is above the limit, so the group is dropped.
			long crossing = remaining + prior;
			if (drawingGroupRecord != null) {
				if (crossing > 67108864L) {
					// Past the aggregate limit: the rest of the group is read and dropped
					if (buffer == null) {
						buffer = new byte[PAGE];
					}
					in.readFully(buffer, 0, remaining);
					// Only the first crossing is recorded, so later overflows do not replace the
					// reported sizes.
					if (!this.exceededAggregate()) {
						this.priorBytes = prior;
						this.crossingBytes = crossing;
					}
					drawingGroupRecord = null;
				} else {
					// A fragment passes through whole when it is the first one, or when it is a
					// full PAGE and nothing is pending. After a short fragment, bytes are packed:
					// 100 pending plus a full 8,224 fragment yields one page (100 + 8,124) and
					// leaves 100 pending.
					if (totalBytes != 0 && (buffered != 0 || remaining != PAGE)) {
						// Re-chunk partial continuation fragments into full pages
						while (in.remaining() > 0) {
							if (buffer == null) {
								buffer = new byte[PAGE];
							}
							int chunk = Math.min(PAGE - buffered, in.remaining());
							in.readFully(buffer, buffered, chunk);
							buffered += chunk;
							if (buffered == PAGE) {
								drawingGroupRecord.processContinueRecord(buffer);
								buffer = null;
								buffered = 0;
							}
						}
					} else {
						drawingGroupRecord.processContinueRecord(in.readRemainder());
					}
					totalBytes += remaining;
				}
			} else if (remaining != 0) {
				in.readFully(buffer, 0, remaining);
			}
			if (!in.hasNextRecord()) {
				break;
			}
			int nextSid = in.getNextSid();
			if (nextSid != ContinueRecord.sid && nextSid != DrawingGroupRecord.sid) {
				break;
			}
			// A dropped group advances with nextOmittedDrawingFragment instead of nextRecord. If
			// that fails, the overflow is thrown at once.
			if (drawingGroupRecord == null) {
				if (!in.nextOmittedDrawingFragment()) {
					throw new XlsDrawingGroupBoundaryException(this.priorBytes, this.crossingBytes);
				}
				continue;
			}
			in.nextRecord();
		}
		if (drawingGroupRecord != null) {
			// Flushes the last partial page, trimmed to its filled length.
			if (buffered != 0) {
				drawingGroupRecord.processContinueRecord(Arrays.copyOf(buffer, buffered));
			}
			// Damage drops the group and skips decoding, and it is kept so finishGlobals can throw
			// its cause.
			if (this.inspectSharedStore) {
				ViewerSharedPictureStore.Damage damage = ViewerSharedPictureStore.confirmedDamage(drawingGroupRecord, this.checkpoint);
				if (damage != null) {
					this.damagedStore = damage;
					return null;
				}
			}
			drawingGroupRecord.decodeIfRequested();
		}
		return drawingGroupRecord;
	}
}
