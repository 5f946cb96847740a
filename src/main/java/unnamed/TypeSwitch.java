/*
 * One class serving several callback interfaces, where a kind byte fixed at construction picks the
 * branch in each switch. The switches choose a POI sub-record constructor, an accumulate formula
 * and a transport registrar call, while the CTTextBody parser ignores kind. Static helpers
 * alongside them build a storage summary from the device's volumes and free space, and throw
 * exceptions with messages composed from their arguments.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.google.firebase.datatransport.TransportRegistrar;

import java.io.FileNotFoundException;
import java.io.InterruptedIOException;
import java.util.ArrayList;

import net.telrario.officereader.R;

import org.apache.poi.hssf.record.CommonObjectDataSubRecord;
import org.apache.poi.hssf.record.EmbeddedObjectRefSubRecord;
import org.apache.poi.hssf.record.EndSubRecord;
import org.apache.poi.hssf.record.FtCblsSubRecord;
import org.apache.poi.hssf.record.FtCfSubRecord;
import org.apache.poi.hssf.record.FtPioGrbitSubRecord;
import org.apache.poi.hssf.record.GroupMarkerSubRecord;
import org.apache.poi.hssf.record.LbsDataSubRecord;
import org.apache.poi.hssf.record.NoteStructureSubRecord;
import org.apache.poi.hssf.record.SubRecord;
import javax.xml.stream.XMLStreamReader;

import org.apache.poi.util.LittleEndianInput;
import org.apache.poi.xslf.usermodel.XSLFShape;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextBody;

public final class TypeSwitch implements
        DispatchPolicy,
        SubRecord.SubRecordTypes.RecordConstructor,
        XSLFShape.ReparseFactory,
        ReflectionHook {

    /**
     * Kinds 20 to 24 match no case in accumulate, apply or createTransport, so these instances
     * always take the default branches.
     */
    public static final TypeSwitch BODY_KIND = new TypeSwitch((byte) 20);
    public static final TypeSwitch SUB_RECORD_KIND = new TypeSwitch((byte) 21);
    public static final TypeSwitch ENTITY_KIND = new TypeSwitch((byte) 22);
    public static final TypeSwitch ACCUMULATOR_KIND = new TypeSwitch((byte) 23);
    public static final TypeSwitch ERROR_KIND = new TypeSwitch((byte) 24);

    public final byte kind;

    public TypeSwitch(byte kind) {
        this.kind = kind;
    }

    public static TypedHolder createStorageSummary(Context context) {
        // The volume list is copied first, so a failure reading storage below still returns it,
        // with an empty message.
        ArrayList allValues = new ArrayList<>(VolumeMonitor.listVolumes(context));
        String limitMessage = "";
        try {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            StatFs stat = new StatFs(path);
            // Free bytes are available blocks times block size: 1000 blocks of 4096 bytes give
            // 4,096,000.
            long availableSize = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
            limitMessage = context.getString(R.string.lbl_internal_storage_usage, SizeFormatter.formatSize(availableSize));
        } catch (RuntimeException ignored) {
        }
        return new TypedHolder(limitMessage, allValues);
    }

    public static void throwWithCode(int code, String prefix) {
        // The message is prefix then code with no separator: prefix "code " and 7 give "code 7".
        throw new RuntimeException(prefix + code);
    }

    public static void throwFileNotFound(Object value, String message) throws FileNotFoundException {
        // The message comes first and the value ends the text.
        throw new FileNotFoundException(message + value);
    }

    public static void throwWrapped(Object value, StringBuilder builder, Throwable cause) {
        // Appends to the caller's builder, so the builder is changed even though the method never
        // returns.
        builder.append(value);
        String message;
        message = builder.toString();
        throw new WrappedIOException(message, cause);
    }

    public static void throwInterrupted(String value) {
        try {
            // The checked InterruptedIOException leaves through sneakyThrow, so callers need not
            // declare it.
            throw new InterruptedIOException(value);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static void throwIllegalState(String prefix, int code, Object first, Object second) {
        // Parts are joined without separators: "x", 1, "a", "b" gives "x1ab".
        throw new IllegalStateException(prefix + code + first + second);
    }

    @Override
    public final void reject(Object value, CompletionSnapshot completionSnapshot) {
        // Never returns normally; the thrown exception is built from value alone.
        throw ExceptionFactory.fromValue(value);
    }

    /**
     * Errors passed here are discarded.
     */
    @Override
    public final void ignoreError(Exception ex) {
    }

    /**
     * With kind 13, value 3 and residual 2 give 9 - 4 = 5. Kind 14 gives 9 + 4 = 13. Every other
     * kind gives (3 - 2)^2 = 1.
     */
    // The sum-of-squares step of POI's XY functions (its Accumulator is not public).
    public final double accumulate(double value, double residual) {
        switch (kind) {
            case 13:
                return (value * value) - (residual * residual);
            case 14:
                return (value * value) + (residual * residual);
            default:
                double diff = value - residual;
                return diff * diff;
        }
    }

    @Override
    public final XmlObject parse(XMLStreamReader xMLStreamReader) throws XmlException {
        // Parses a text body whatever the kind.
        return CTTextBody.Factory.parse(xMLStreamReader);
    }

    @Override
    public final SubRecord apply(LittleEndianInput data, int length, int index) {
        // Kinds 4 to 11 each pick a fixed sub-record type; any other kind builds an
        // LbsDataSubRecord, the only one given index.
        switch (kind) {
            case 4:
                return new CommonObjectDataSubRecord(data, length);
            case 5:
                return new EndSubRecord(data, length);
            case 6:
                return new GroupMarkerSubRecord(data, length);
            case 7:
                return new FtCfSubRecord(data, length);
            case 8:
                return new FtPioGrbitSubRecord(data, length);
            case 9:
                return new EmbeddedObjectRefSubRecord(data, length);
            case 10:
                return new FtCblsSubRecord(data, length);
            case 11:
                return new NoteStructureSubRecord(data, length);
            default:
                return new LbsDataSubRecord(data, length, index);
        }
    }

    public final Object createTransport(Object fragment) {
        // Kinds 26 and 27 choose their own registrar call; every other kind uses the third.
        switch (kind) {
            case 26:
                return TransportRegistrar.c(fragment);
            case 27:
                return TransportRegistrar.b(fragment);
            default:
                return TransportRegistrar.a(fragment);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure makes the cast unchecked, so the original throwable propagates
        // unchanged; the return type only lets callers write throw.
        throw (T) thrown;
    }
}
