package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.poi.hslf.record.Record;
import org.apache.poi.hslf.record.RecordContainer;

/**
 * <p>Plans patches of 32-bit values inside the records of a record container.</p>
 *
 * <p>Patches are keyed by their absolute offset; for every leaf record they touch a
 * replacement record is built from the patched bytes.</p>
 */
public final class RecordPatcher {

	public final RecordContainer container;
	public byte[] data;
	public final HashSet allowedIds;
	public final ArrayList ranges;
	public final HashSet excludedIds;
	public boolean dirty;

	public RecordPatcher(RecordContainer container, byte[] data, HashSet allowedIds, ArrayList ranges, HashSet excludedIds) {
		this.container = container;
		this.data = data;
		this.allowedIds = allowedIds;
		this.ranges = ranges;
		this.excludedIds = excludedIds;
	}

	public static void patchRecords(RecordContainer container, int pos, HashMap patchList, ArrayList patches, int depth) throws IOException {
		if (depth > 128) {
			throw RecordIO.corruptRecord();
		}
		// children start after the 8-byte record header
		int recEnd = pos + 8;
		for (int i = 0; i < container.b.length; i++) {
			Record record = container.b[i];
			byte[] recData = RecordIO.serialize(record);
			int thisEnd = recEnd + recData.length;
			HashMap subMap = new HashMap();
			Iterator iterator = patchList.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();
				if (((Integer) entry.getKey()).intValue() >= recEnd && ((Integer) entry.getKey()).intValue() <= thisEnd - 4) {
					subMap.put((Integer) entry.getKey(), (Integer) entry.getValue());
				}
			}
			if (!subMap.isEmpty()) {
				if (record instanceof RecordContainer && ((RecordContainer) record).b.length > 0) {
					patchRecords((RecordContainer) record, recEnd, subMap, patches, depth + 1);
				} else {
					byte[] patchedData = recData.clone();
					for (Map.Entry entry : (Set<Map.Entry>)subMap.entrySet()) {
						int position = (Integer) entry.getKey() - recEnd;
						int value = (Integer) entry.getValue();
						// little-endian 32-bit value
						for (int j = 0; j < 4; j++) {
							patchedData[position + j] = (byte) (value >>> (j << 3));
						}
					}
					Record patchedRecord = Record.R(record.U(), patchedData, 0, patchedData.length);
					if (!Arrays.equals(patchedData, RecordIO.serialize(patchedRecord))) {
						throw RecordIO.corruptRecord();
					}
					RecordPatch patch = new RecordPatch(container, i, record, patchedRecord, subMap.keySet());
					patches.add(patch);
				}
			}
			recEnd = thisEnd;
		}
		if (recEnd != pos + RecordIO.serialize(container).length) {
			throw RecordIO.corruptRecord();
		}
	}

	public static boolean isLineBreak(char c) {
		return c == '\r' || c == '\n' || c == '\u000b';
	}

	public final boolean isAllowed(int id, String text) {
		if (text == null || !allowedIds.contains(id) || excludedIds.contains(id)) {
			return false;
		}
		TextCollator collator = TextCollator.create(text, text);
		ArrayList rangeList = ranges;
		int size = rangeList.size();
		for (int index = 0; index < size; index++) {
			IdRange idRange = (IdRange) rangeList.get(index);
			if (idRange.id == id && (collator.compareTo(idRange.start) < 0 || collator.compareTo(idRange.end) > 0)) {
				return false;
			}
		}
		return true;
	}

}
