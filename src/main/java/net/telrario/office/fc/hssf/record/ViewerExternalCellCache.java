/*
 * Tracks the CRN records that follow an external-reference SupBook and its CRN count. It reads
 * those CRNs with a viewer-specific reader while the count allows, and hands every other record to
 * a scalar reader. read passes each non-CRN record to observe, which resets the count unless the
 * record opens a valid new block or is an external name before one. A CRN with an unavailable
 * boolean marks its block as recovered. From then on, a record arriving before the block is full,
 * or an extra CRN, is a structural error. finish reports whether any block was recovered, and
 * gives false when globals are incomplete.
 */
package net.telrario.office.fc.hssf.record;

import org.apache.poi.hssf.record.CRNCountRecord;
import org.apache.poi.hssf.record.ExternalNameRecord;
import org.apache.poi.hssf.record.SupBookRecord;
import org.apache.poi.hssf.record.CRNRecord;
import org.apache.poi.hssf.record.RecordInputStream;
import java.util.function.Function;

import net.telrario.office.util.BiffStructureException;

import unnamed.PoiValueConverter;
import unnamed.ErrorReporter2;

final class ViewerExternalCellCache {
	   /**
	    * -1 means no CRN count is active; seen counts the CRNs read against expected.
	    */
	   private int expected = -1;
	   private int seen;
	   private int externalSheets;
	   private boolean anyRecovered;
	   private boolean blockRecovered;

	   public ViewerExternalCellCache() {}

	   public boolean finish(boolean completeGlobals) {
	       // A recovered block still short when finish is called is an error.
	       if (this.blockRecovered && this.seen != this.expected) {
	           throw new BiffStructureException(BiffStructureException.Reason.CRN_TRUNCATED, CRNCountRecord.sid, this.expected, this.seen, CRNRecord.sid);
	       }
	       boolean allRecovered = this.anyRecovered;
	       if (allRecovered && !completeGlobals) {
	           ErrorReporter2.report("Incomplete BIFF workbook globals");
	           allRecovered = false;
	       }
	       return allRecovered;
	   }

	   public void observe(Record record) {
	       if (record instanceof SupBookRecord) {
	           SupBookRecord supBook = (SupBookRecord) record;
	           // Zero for a SupBook without external references, which turns tracking off until
	           // the next SupBook.
	           this.externalSheets = supBook.isExternalReferences() ? (int) supBook.getNumberOfSheets() : 0;
	       } else if (this.externalSheets > 0) {
	           // External names may sit between a SupBook and its first CRN count without ending
	           // tracking.
	           if (this.expected < 0 && record instanceof ExternalNameRecord) {
	               return;
	           }
	           // A new count is accepted before any block or once the current block is full. With
	           // 2 sheets, a count for index 1 with 3 CRNs sets expected to 3, while index 2
	           // clears externalSheets.
	           if ((this.expected < 0 || this.expected == this.seen)
	                   && record instanceof CRNCountRecord) {
	               CRNCountRecord countRecord = (CRNCountRecord) record;
	               if (countRecord.getSheetTableIndex() < this.externalSheets && countRecord.getNumberOfCRNs() >= 0) {
	                   this.expected = countRecord.getNumberOfCRNs();
	                   this.seen = 0;
	                   this.blockRecovered = false;
	                   return;
	               }
	               this.externalSheets = 0;
	           } else {
	               this.externalSheets = 0;
	           }
	       }
	       // Any other record ends the current block.
	       this.expected = -1;
	       this.seen = 0;
	       this.blockRecovered = false;
	   }

	   public Record read(RecordInputStream in) {
	       return this.read(in, new PoiValueConverter((byte) 13));
	   }

	   public Record read(RecordInputStream in, Function<RecordInputStream, Record> scalar) {
	       short sid = in.getSid();
	       // With expected 3, the first three CRNs are read here and a fourth falls through.
	       if (sid == CRNRecord.sid && this.seen < this.expected) {
	           CRNRecord record = CRNRecord.readViewerExternalCache(in);
	           this.seen++;
	           this.blockRecovered |= record.hasUnavailableBoolean();
	           this.anyRecovered |= this.blockRecovered;
	           return record;
	       }
	       if (this.blockRecovered && (this.seen != this.expected || sid == CRNRecord.sid)) {
	           throw new BiffStructureException(BiffStructureException.Reason.CRN_RECORD_TYPE, sid & 65535, this.expected, this.seen, CRNRecord.sid);
	       }
	       Record record = scalar.apply(in);
	       this.observe(record);
	       return record;
	   }
}
