/*
 * Function whose behaviour is fixed by a kind byte. It gathers small conversions used with streams
 * and Optionals: copying document property nodes, turning strings into files and paths, reading
 * record fields, formatting dates, printing and parsing comma-separated line entries, and making
 * empty collections for map keys. Kinds 3 to 8 walk PowerPoint drawing records together: kind 7
 * finds a shape's text box, then uses kinds 3, 4, 5, 6 and 8 to gather the style atom and shape
 * data that go with it. Any kind not listed resolves a schema type reference.
 */
package unnamed;

import android.util.Log;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.telrario.office.common.picture.PictureConvertManager;
import org.apache.poi.hssf.record.PaletteRecord;
import org.apache.poi.hssf.record.RecordFactoryInputStream;
import org.apache.poi.hssf.record.RecordInputStream;

import org.apache.logging.log4j.spi.Provider;
import org.apache.poi.ddf.EscherContainerRecord;
import org.apache.poi.ddf.EscherRecord;
import org.apache.poi.ddf.EscherRecordTypes;
import org.apache.poi.ddf.EscherSpRecord;
import org.apache.poi.ddf.EscherTextboxRecord;
import org.apache.poi.hslf.record.BinaryTagDataBlob;
import org.apache.poi.hslf.record.CString;
import org.apache.poi.hslf.record.EscherTextboxWrapper;
import org.apache.poi.hslf.record.HSLFEscherClientDataRecord;
import org.apache.poi.hslf.record.PPDrawing;
import org.apache.poi.hslf.record.Record;
import org.apache.poi.hslf.record.RecordTypes;
import org.apache.poi.hslf.record.StyleTextProp9Atom;
import org.apache.poi.hssf.record.SubRecord;
import org.apache.poi.hwpf.model.CHPX;
import org.apache.poi.hwpf.model.PAPX;
import org.apache.poi.hwpf.model.PropertyNode;
import org.apache.poi.hwpf.model.SEPX;
import org.apache.poi.hwpf.model.TabDescriptor;
import org.apache.poi.hwpf.model.types.TBDAbstractType;
import org.apache.poi.util.LocaleUtil;
import org.apache.poi.util.StringUtil;
import org.apache.xmlbeans.SchemaType;

public final class KindedMapper implements Function {
    public final byte kind;

    public KindedMapper(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object object) {
        switch (this.kind) {
            case (byte) 0:
                return ((SubRecord) object).a();
            case (byte) 1: {
                TabDescriptor tabDescriptor = (TabDescriptor) object;
                // getClass() on a null reference throws NullPointerException, so a null descriptor
                // fails here before the copy constructor runs.
                tabDescriptor.getClass();
                return new TabDescriptor((TBDAbstractType) tabDescriptor);
            }
            // Kinds 2 and 12 convert between string paths, File and Path objects.
            case (byte) 2:
                return new File((String) object);
            case (byte) 3:
                return ((HSLFEscherClientDataRecord) object).j;
            // Turns the client data record list taken by kind 3 into a stream, so kind 7 can
            // filter it.
            case (byte) 4:
                return ((List) object).stream();
            case (byte) 5: {
                Record record = (Record) object;
                // reading the static field makes sure PPDrawing is initialised
                int ignored = PPDrawing.h;
                // Streams the record's children, so kind 7 can flatMap from program tags down to
                // their binary tags.
                return Stream.of(record.T());
            }
            case (byte) 6: {
                Record record = (Record) object;
                int ignored = PPDrawing.h;
                Record[] children = record.T();
                // Only a two-child tag qualifies: a CString whose text, read through StringUtil.c,
                // equals ___PPT9, followed by a binary tag blob. Anything else yields an empty
                // stream, which flatMap drops.
                if (children != null && children.length == 2) {
                    Record first = children[0];
                    if (first instanceof CString && children[1] instanceof BinaryTagDataBlob
                            && "___PPT9".equals(StringUtil.c(((CString) first).d))) {
                        // Looks up the StyleTextProp9Atom inside the blob by its record type; a
                        // missing atom also gives an empty stream.
                        StyleTextProp9Atom atom = (StyleTextProp9Atom) ((BinaryTagDataBlob) children[1])
                                .b0(RecordTypes.StyleTextProp9Atom.a);
                        if (atom != null) {
                            return Stream.of(atom);
                        }
                    }
                }
                return Stream.empty();
            }
            case (byte) 7: {
                EscherContainerRecord container = (EscherContainerRecord) object;
                int ignored = PPDrawing.h;
                // A container without a client text box contributes nothing, so it maps to an
                // empty stream and no wrapper is made.
                Optional textbox = PPDrawing.Z(container, EscherRecordTypes.CLIENT_TEXTBOX);
                if (!textbox.isPresent()) {
                    return Stream.empty();
                }
                EscherTextboxWrapper escherTextboxWrapper = new EscherTextboxWrapper((EscherTextboxRecord) textbox.get());
                // Client data records come through kinds 3 and 4. When the container has no client
                // data, FallbackSupplier kind 27 supplies the stream instead.
                Stream clientRecords = (Stream) PPDrawing.Z(container, EscherRecordTypes.CLIENT_DATA)
                        .map(new KindedMapper((byte) 3)).map(new KindedMapper((byte) 4)).orElseGet(new FallbackSupplier((byte) 27));
                // Keeps ProgTags records, expands them to children, keeps ProgBinaryTag records
                // and expands them to style atoms. Only the first atom found is handed to
                // ErrorConsumer with the wrapper.
                clientRecords.filter(new KindedPredicate((byte) 7, RecordTypes.ProgTags)).flatMap(new KindedMapper((byte) 5))
                        .filter(new KindedPredicate((byte) 7, RecordTypes.ProgBinaryTag)).flatMap(new KindedMapper((byte) 6))
                        .findFirst().ifPresent(new ErrorConsumer(escherTextboxWrapper));
                // Kind 8 reads the shape record's f value, and DispatchingConsumer kind 3 receives
                // it with the wrapper, but only when the container holds an SP record.
                PPDrawing.Z(container, EscherRecordTypes.SP).map(new KindedMapper((byte) 8))
                        .ifPresent(new DispatchingConsumer((byte) 3, escherTextboxWrapper));
                // Each text-box shape yields exactly one wrapper, wrapped in a stream for flatMap
                // callers.
                return Stream.of(escherTextboxWrapper);
            }
            case (byte) 8:
                return ((EscherSpRecord) object).f;
            case (byte) 9: {
                EscherRecord record = (EscherRecord) object;
                int ignored = PPDrawing.h;
                return record;
            }
            case (byte) 10: {
                Date date = (Date) object;
                // SimpleDateFormat keeps mutable state, so each call makes its own formatter
                // instead of sharing one. T and Z are quoted literals, so Z is printed as a
                // letter, not as a zone offset. LocaleUtil.a sets the zone the time is shown in.
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
                dateFormat.setTimeZone(LocaleUtil.a);
                return dateFormat.format(date);
            }
            case (byte) 11:
                return Stream.of((String[]) object);
            case (byte) 12:
                return ((File) object).toPath();
            case (byte) 13:
                return PictureConvertManager.fromName((String) object);
            case (byte) 14:
                return PictureConvertManager.fromId((Integer) object);
            case (byte) 15: {
                ListKey key = (ListKey) object;
                // Kinds 15, 26, 27 and 28 cast the key only to check its type and return a new
                // empty collection each call. This is the shape computeIfAbsent expects for
                // creating one value per key.
                return new ArrayList();
            }
            case (byte) 16:
                return Integer.valueOf(((Provider) object).getPriority());
            case (byte) 17:
                return ((Provider) object).toString();
            case (byte) 18: {
                SEPX sepx = (SEPX) object;
                // As with kind 1, getClass rejects null before the copy; kinds 19 and 20 do the
                // same for PAPX and CHPX.
                sepx.getClass();
                return new SEPX(sepx);
            }
            case (byte) 19: {
                PAPX papx = (PAPX) object;
                papx.getClass();
                return new PAPX(papx);
            }
            case (byte) 20: {
                CHPX chpx = (CHPX) object;
                chpx.getClass();
                return new CHPX((PropertyNode) chpx);
            }
            case (byte) 21:
                return PaletteRecord.readViewerGlobals((RecordInputStream) object);
            case (byte) 22:
                return RecordFactoryInputStream.readRecord((RecordInputStream) object);
            case (byte) 23: {
                LineEntry entry = (LineEntry) object;
                String id = entry.id;
                int type = entry.type;
                String label = entry.label;
                String value = entry.value;
                // Writes id, type and label separated by commas, then a comma and the value. A
                // null label is appended as the text null, which kind 24 turns back into the
                // three-argument LineEntry constructor.
                return TextUtil.appendJoined(new StringBuilder().append(id).append(",").append(type).append(",").append(label), ",", value);
            }
            case (byte) 24: {
                // The -1 limit keeps trailing empty fields. For example, a,8,x, splits into four
                // parts with an empty value; the default limit would drop that field, and the line
                // would be rejected.
                String[] parts = ((String) object).split(",", -1);
                if (parts.length >= 4) {
                    // Only lines whose second field is exactly the text 8 or 7 are parsed.
                    // Anything else, such as 08 or a padded 8, yields an empty Optional.
                    Object[] allowedTypes = {String.valueOf(8), String.valueOf(7)};
                    HashSet allowed = new HashSet(2);
                    for (int i = 0; i < 2; i++) {
                        Object element = allowedTypes[i];
                        Objects.requireNonNull(element);
                        if (!allowed.add(element)) {
                            ErrorReporter2.fail(BudgetCalculator.describe(element, "duplicate element: "));
                            return null;
                        }
                    }
                    if (Collections.unmodifiableSet(allowed).contains(parts[1])) {
                        try {
                            String id = parts[0];
                            int type = Integer.parseInt(parts[1]);
                            String label = parts[2];
                            // Fields after the label are joined again with commas, so a value that
                            // holds commas survives: a,7,l,x,y gives the value x,y.
                            String value = Arrays.stream(parts).skip(3L).collect(Collectors.joining(","));
                            return Optional.of(label.equals("null") ? new LineEntry(id, type, value)
                                    : new LineEntry(id, type, label, value));
                        } catch (NumberFormatException e) {
                            // A malformed line is logged and reported as an empty Optional rather
                            // than thrown, so one bad line does not stop a stream of lines.
                            Log.e("FirebaseCrashlytics", "Malformed line; ", e);
                            return Optional.empty();
                        }
                    }
                }
                return Optional.empty();
            }
            case (byte) 25: {
                Optional optional = (Optional) object;
                // Turns an Optional into a stream of zero or one element, so flatMap can drop the
                // empty results of kind 24.
                return optional.isPresent() ? Stream.of(optional.get()) : Stream.empty();
            }
            case (byte) 26: {
                GroupKey key = (GroupKey) object;
                return new HashSet();
            }
            case (byte) 27: {
                GroupKey key = (GroupKey) object;
                return new HashMap();
            }
            case (byte) 28: {
                SetKey key = (SetKey) object;
                return new HashSet();
            }
            // Every kind value not listed above, negative bytes included, expects a schema type
            // reference.
            default:
                return (SchemaType) ((SchemaType.Ref) object).getComponent();
        }
    }
}
