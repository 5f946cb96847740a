/*
 * Holds per-row flags for a spreadsheet row: why it is hidden, its outline level and collapsed
 * mark, a completed flag, and a list of expanded cell range addresses. Hidden state is a bitmask
 * of independent causes, so clearing one cause leaves the row hidden while another remains.
 * setRowProperty is a generic setter keyed by the ROWPROPID constants, and dispose releases the
 * address list and resets every field.
 */
package net.telrario.office.ss.model.baseModel;

import java.util.ArrayList;
import java.util.List;

import net.telrario.office.ss.other.ExpandedCellRangeAddress;

import unnamed.AppLogger;
import unnamed.ErrorFactory;

public class RowProperty {
	public static final short ROWPROPID_ZEROHEIGHT = 0x00;
	public static final short ROWPROPID_COMPLETED = 0x01;
	public static final short ROWPROPID_INITEXPANDEDRANGEADDR = 0x02;
	public static final short ROWPROPID_EXPANDEDRANGEADDRLIST = 0x03;

	/**
	 * These are the bits of hiddenCauses, and each setter flips only its own bit.
	 */
	private static final int HIDDEN_SOURCE = 0x01;
	private static final int HIDDEN_MANUAL = 0x02;
	private static final int HIDDEN_FILTER = 0x04;
	private static final int HIDDEN_OUTLINE = 0x08;

	private boolean completed;

	private int hiddenCauses;

	private byte outlineLevel;
	private boolean outlineCollapsed;

	/**
	 * The list is created when the first address is added and set back to null when cleared.
	 */
	private List<ExpandedCellRangeAddress> expandedRangeAddresses;
	private boolean initExpandedRangeAddr;

	public RowProperty() {
	}

	/**
	 * Disposes each non-null address, then drops the list so that the getters report zero entries.
	 */
	private void clearExpandedRangeAddresses() {
		if (expandedRangeAddresses == null) {
			return;
		}

		for (int i = 0, size = expandedRangeAddresses.size(); i < size; i++) {
			ExpandedCellRangeAddress address = expandedRangeAddresses.get(i);
			if (address != null) {
				address.dispose();
			}
		}
		expandedRangeAddresses.clear();
		expandedRangeAddresses = null;
	}

	private void setHiddenCause(int cause, boolean hidden) {
		hiddenCauses = hidden ? (hiddenCauses | cause) : (hiddenCauses & ~cause);
	}

	public void dispose() {
		clearExpandedRangeAddresses();

		hiddenCauses = 0;
		outlineLevel = 0;
		outlineCollapsed = false;

		completed = false;
		initExpandedRangeAddr = false;
	}

	public int getExpandedCellCount() {
		if (expandedRangeAddresses == null) {
			return 0;
		}

		return expandedRangeAddresses.size();
	}

	public ExpandedCellRangeAddress getExpandedCellRangeAddr(int index) {
		if (expandedRangeAddresses == null || index < 0 || index >= expandedRangeAddresses.size()) {
			return null;
		}
		return expandedRangeAddresses.get(index);
	}

	public int getOutlineLevel() {
		return outlineLevel;
	}

	public boolean isCompleted() {
		return completed;
	}

	public boolean isFilterHidden() {
		return (hiddenCauses & HIDDEN_FILTER) != 0;
	}

	public boolean isInitExpandedRangeAddr() {
		return initExpandedRangeAddr;
	}

	/**
	 * Source and manual causes both count as manual hiding.
	 */
	public boolean isManuallyHidden() {
		return (hiddenCauses & (HIDDEN_SOURCE | HIDDEN_MANUAL)) != 0;
	}

	public boolean isOutlineCollapsed() {
		return outlineCollapsed;
	}

	public boolean isOutlineHidden() {
		return (hiddenCauses & HIDDEN_OUTLINE) != 0;
	}

	public boolean isSourceHidden() {
		return (hiddenCauses & HIDDEN_SOURCE) != 0;
	}

	/**
	 * True while any hiding cause is set, including outline and filter.
	 */
	public boolean isZeroHeight() {
		return hiddenCauses != 0;
	}

	public void setFilterHidden(boolean hidden) {
		setHiddenCause(HIDDEN_FILTER, hidden);
	}

	public void setOutlineCollapsed(boolean outlineCollapsed) {
		this.outlineCollapsed = outlineCollapsed;
	}

	public void setOutlineHidden(boolean hidden) {
		setHiddenCause(HIDDEN_OUTLINE, hidden);
	}

	public void setOutlineLevel(int outlineLevel) {
		// Clamps into 0..7 before narrowing to byte, e.g. 9 becomes 7 and -2 becomes 0.
		this.outlineLevel = (byte) Math.max(0, Math.min(7, outlineLevel));
	}

	/**
	 * Boolean flags are set only by Boolean.TRUE, so null or a non-Boolean value clears them.
	 */
	public void setRowProperty(short propertyId, Object value) {
		switch (propertyId) {
			case ROWPROPID_ZEROHEIGHT:
				setHiddenCause(HIDDEN_MANUAL, Boolean.TRUE.equals(value));
				break;

			case ROWPROPID_COMPLETED:
				completed = Boolean.TRUE.equals(value);
				break;

			case ROWPROPID_INITEXPANDEDRANGEADDR:
				initExpandedRangeAddr = Boolean.TRUE.equals(value);
				// Turning the flag off also disposes and drops any collected addresses.
				if (!initExpandedRangeAddr) {
					clearExpandedRangeAddresses();
				}
				break;

			case ROWPROPID_EXPANDEDRANGEADDRLIST:
				// Each call appends one address; null is ignored, and a value of another type
				// fails the cast.
				if (value != null) {
					ExpandedCellRangeAddress address = (ExpandedCellRangeAddress) value;

					if (expandedRangeAddresses == null) {
						this.expandedRangeAddresses = new ArrayList<ExpandedCellRangeAddress>();
					}

					this.expandedRangeAddresses.add(address);
				}
				break;
			default:
				// Unknown ids are logged and otherwise ignored.
				AppLogger.log(ErrorFactory.message(propertyId, "Unknown row property id: "));
		}
	}

	public void setSourceHidden(boolean hidden) {
		setHiddenCause(HIDDEN_SOURCE, hidden);
	}
}
