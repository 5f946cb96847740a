/*
 * Single Predicate class whose behaviour is picked by kind, with operand holding the value each
 * test compares against; one instance covers record-type matching, tree walks, path tests and
 * file-age filters. Each case casts operand and the tested value to the types that kind expects,
 * so a mismatched pair throws ClassCastException. Kinds without a case fall through to treating
 * operand as an dramerex.s6 function.
 */
package unnamed;

import android.util.Log;

import java.io.File;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import net.telrario.officereader.model.DocItem;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipExtraField;
import org.apache.commons.compress.archivers.zip.ZipShort;
import org.apache.commons.compress.archivers.zip.ZipSplitReadOnlySeekableByteChannel;
import org.apache.poi.common.usermodel.GenericRecord;
import org.apache.poi.ddf.AbstractEscherOptRecord;
import org.apache.poi.ddf.EscherProperty;
import org.apache.poi.ddf.EscherPropertyTypes;
import org.apache.poi.ddf.EscherRecord;
import org.apache.poi.ddf.EscherRecordTypes;
import org.apache.poi.ddf.EscherSimpleProperty;
import org.apache.poi.hslf.record.PPDrawing;
import org.apache.poi.hslf.record.Record;
import org.apache.poi.hslf.record.RecordTypes;
import org.apache.poi.javax.xml.namespace.QName;
import org.apache.poi.util.GenericRecordJsonWriter;
import org.apache.xmlbeans.QNameSetSpecification;

public final class FilterPredicate implements Predicate {

    public final byte kind;
    public final Object operand;

    public FilterPredicate(byte kind, Object operand) {
        this.kind = kind;
        this.operand = operand;
    }

    @Override
    public boolean test(Object value) {
        switch (this.kind) {
            case 0 -> {
                EscherSimpleProperty expected = (EscherSimpleProperty)this.operand;
                EscherProperty property = (EscherProperty)value;
                int unusedId = AbstractEscherOptRecord.g;
                return property.a == expected.a;
            }
            case 1 -> {
                EscherPropertyTypes types = (EscherPropertyTypes)this.operand;
                EscherProperty property = (EscherProperty)value;
                int unusedId = AbstractEscherOptRecord.g;
                return property.s() == types.a;
            }
            case 2 -> {
                DocItem expected = (DocItem)this.operand;
                DocItem item = (DocItem)value;
                // Matches the same instance or equal data; Objects.equals also treats two null
                // data fields as equal.
                return (item == expected || Objects.equals(item.data, expected.data));
            }
            case 3 -> {
                // Direction matters: this is true when value is a leading part of operand,
                // compared by name elements, so /a/b starts with /a but /a/bc does not start with
                // /a/b.
                return ((Path)this.operand).startsWith((Path)value);
            }
            case 4 -> {
                ElementNode element = (ElementNode)this.operand;
                // Reference comparison that accepts every node except the operand instance itself.
                return ((TreeNode)value != element);
            }
            case 5 -> {
                AncestorNode ancestor = (AncestorNode)this.operand;
                TreeNode node = (ElementNode)value;

                do {
                    // Starts from the parent, so a node never counts as its own ancestor; reaching
                    // a null parent means the root was passed without meeting ancestor.
                    node = node.parent;
                    if (node == null) {
                        return false;
                    }
                } while(node != ancestor);

                return true;
            }
            case 6 -> {
                GenericRecordJsonWriter writer = (GenericRecordJsonWriter)this.operand;
                GenericRecord record = (GenericRecord)value;
                String unusedKey = GenericRecordJsonWriter.e;
                // The counter d is bumped only when m succeeds, because && skips the increment
                // otherwise.
                return writer.m(record, (String)null) && ++writer.d > 0;
            }
            case 7 -> {
                RecordTypes types = (RecordTypes)this.operand;
                Record record = (Record)value;
                int unusedType = PPDrawing.h;
                return record.U() == types.a;
            }
            case 8 -> {
                EscherRecordTypes types = (EscherRecordTypes)this.operand;
                EscherRecord record = (EscherRecord)value;
                int unusedType = PPDrawing.h;
                return record.V() == types.a;
            }
            case 9 -> {
                // Delegates membership of the QName to the set specification.
                return ((QNameSetSpecification)this.operand).contains((QName)value);
            }
            case 10 -> {
                Instant sessionStart = (Instant)this.operand;
                File file = (File)value;
                Instant lastModified = Instant.ofEpochMilli(file.lastModified());
                String msg = "Perfetto file [lmt=" + lastModified + ", sst=" + sessionStart + "] " + file.getName();
                // Level 3 is Log.DEBUG; the message string is built even when debug logging is
                // off.
                if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
                    Log.d("FirebaseCrashlytics", msg, (Throwable)null);
                }

                // Files last modified at or after the session start pass; a missing file reports
                // lastModified 0, the epoch, and is rejected for any later start.
                if (lastModified.isBefore(sessionStart)) {
                    return false;
                } else {
                    return true;
                }
            }
            case 11 -> {
                MatchKey expected = (MatchKey)this.operand;
                MatchKey key = (MatchKey)value;
                // Identity comparison, not equals.
                return key == expected;
            }
            case 12 -> {
                return ZipArchiveEntry.a((ZipShort)this.operand, (ZipExtraField)value);
            }
            case 13 -> {
                return ZipSplitReadOnlySeekableByteChannel.b((Pattern)this.operand, (Path)value);
            }
            case 14 -> {
                dramerex.t6 function = (dramerex.t6)this.operand;
                // Kinds 14 and 15 behave the same: the function's result is unboxed into the
                // boolean answer.
                return (Boolean)function.invoke(value);
            }
            case 15 -> {
                dramerex.t6 function = (dramerex.t6)this.operand;
                return (Boolean)function.invoke(value);
            }
        }
        // Fallback for every other kind, including negative bytes.
        dramerex.s6 function = (dramerex.s6)this.operand;
        return (Boolean)function.invoke(value);
    }

}
