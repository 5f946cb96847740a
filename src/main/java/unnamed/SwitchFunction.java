/*
 * Packs many unrelated one-argument functions into one class: the kind byte fixed at construction
 * picks one branch of apply, which casts the argument to the type that branch expects and returns
 * its result. Several kinds work together. Kind 7 chains kinds 3, 4, 5, 6 and 8 into a stream
 * pipeline over drawing records. Kinds 23, 24 and 25 turn Entry2 values into comma-separated lines
 * and back into zero-or-one-element streams. An argument of the wrong type fails with
 * ClassCastException.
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

public final class SwitchFunction implements Function {
    public final byte kind;

    public SwitchFunction(byte kind) {
        this.kind = kind;
    }



    @Override
    public final Object apply(final Object o) {
        switch (this.kind) {
            case 0: {
                return ((SubRecord)o).a();
            }
            case 1: {
                final TabDescriptor tabDescriptor = (TabDescriptor)o;
                // getClass throws NullPointerException on a null argument before the copy
                // constructor runs; kinds 18, 19 and 20 use the same check.
                tabDescriptor.getClass();
                return new TabDescriptor((TBDAbstractType)tabDescriptor);
            }
            case 2: {
                return new File((String)o);
            }
            case 3: {
                return ((HSLFEscherClientDataRecord)o).j;
            }
            case 4: {
                return ((List)o).stream();
            }
            case 5: {
                if (PPDrawing.h != 0) {}
                // Streams the array returned by the record's T(), so flatMap in kind 7 can step
                // from each record into the entries of that array.
                return Stream.of(((Record)o).T());
            }
            case 6: {
                if (PPDrawing.h != 0) {}
                final Record record = (Record)o;
                final Record[] children = record.T();
                // Only a T() array of exactly two entries, a CString whose text through
                // StringUtil.c equals "___PPT9" followed by a BinaryTagDataBlob, can give a
                // result; anything else, including a null array, falls through to an empty stream.
                if (children != null && children.length == 2 && children[0] instanceof CString && children[1] instanceof BinaryTagDataBlob && "___PPT9".equals(StringUtil.c(((CString)children[0]).d))) {
                    // The blob is queried through b0 with the StyleTextProp9Atom type code, and a
                    // null answer also ends in an empty stream.
                    final StyleTextProp9Atom atom = (StyleTextProp9Atom)((BinaryTagDataBlob)children[1]).b0(RecordTypes.StyleTextProp9Atom.a);
                    if (atom != null) {
                        return Stream.of(atom);
                    }
                }
                return Stream.empty();
            }
            case 7: {
                if (PPDrawing.h != 0) {}
                final EscherContainerRecord escherContainerRecord = (EscherContainerRecord)o;
                final Optional textbox = PPDrawing.Z(escherContainerRecord, EscherRecordTypes.CLIENT_TEXTBOX);
                Stream<Object> stream;
                if (!textbox.isPresent()) {
                    stream = (Stream<Object>)Stream.empty();
                }
                else {
                    final EscherTextboxWrapper escherTextboxWrapper = new EscherTextboxWrapper((EscherTextboxRecord)textbox.get());
                    // The j list of the CLIENT_DATA record is streamed through kinds 3 and 4; when
                    // that lookup is empty, EmptyStreamFactory kind 27 supplies the fallback.
                    final Stream stream2 = (Stream)PPDrawing.Z(escherContainerRecord, EscherRecordTypes.CLIENT_DATA).map(new SwitchFunction((byte)3)).map(new SwitchFunction((byte)4)).orElseGet(new EmptyStreamFactory((byte)27));
                    final RecordTypes programmableTags = RecordTypes.ProgTags;
                    // Keeps ProgTags records, steps into them with kind 5, keeps ProgBinaryTag
                    // records, extracts atoms with kind 6, and hands only the first atom found, if
                    // any, to WrapperConsumer for this wrapper.
                    stream2.filter(new FilterPredicate((byte)7, programmableTags)).flatMap(new SwitchFunction((byte)5)).filter(new FilterPredicate((byte)7, RecordTypes.ProgBinaryTag)).flatMap(new SwitchFunction((byte)6)).findFirst().ifPresent(new WrapperConsumer(escherTextboxWrapper));
                    // When an SP record exists, its f value from kind 8 goes to ActionConsumer
                    // kind 3 together with the same wrapper, before the wrapper becomes the single
                    // stream element.
                    PPDrawing.Z(escherContainerRecord, EscherRecordTypes.SP).map(new SwitchFunction((byte)8)).ifPresent(new ActionConsumer((byte)3, escherTextboxWrapper));
                    stream = Stream.of(escherTextboxWrapper);
                }
                return stream;
            }
            case 8: {
                return ((EscherSpRecord)o).f;
            }
            case 9: {
                if (PPDrawing.h != 0) {}
                return o;
            }
            case 10: {
                final Date date = (Date)o;
                // A new SimpleDateFormat is built on every call because that class is not
                // thread-safe; Locale.ROOT keeps the output independent of the device locale.
                final DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
                format.setTimeZone(LocaleUtil.a);
                return format.format(date);
            }
            case 11: {
                return Stream.of((String[])o);
            }
            case 12: {
                return ((File)o).toPath();
            }
            case 13: {
                return PictureConvertManager.fromName((String)o);
            }
            case 14: {
                return PictureConvertManager.fromId((Integer)o);
            }
            case 15: {
                return new ArrayList();
            }
            case 16: {
                return ((Provider)o).getPriority();
            }
            case 17: {
                return ((Provider)o).toString();
            }
            case 18: {
                final SEPX sepx = (SEPX)o;
                sepx.getClass();
                return new SEPX(sepx);
            }
            case 19: {
                final PAPX papx = (PAPX)o;
                papx.getClass();
                return new PAPX(papx);
            }
            case 20: {
                final CHPX chpx = (CHPX)o;
                chpx.getClass();
                return new CHPX((PropertyNode)chpx);
            }
            case 21: {
                return PaletteRecord.readViewerGlobals((RecordInputStream)o);
            }
            case 22: {
                return RecordFactoryInputStream.a((RecordInputStream)o);
            }
            case 23: {
                final Entry2 entry2 = (Entry2)o;
                final String name = entry2.name;
                final int type = entry2.type;
                final String extra = entry2.extra;
                final String data = entry2.data;
                // Writes name, type, extra and data separated by commas, the inverse of kind 24; a
                // null extra prints as the text null, which kind 24 maps back to the
                // three-argument constructor.
                return MathHelper.append(new StringBuilder().append(name).append(",").append(type).append(",").append(extra), ",", data);
            }
            case 24: {
                // split drops trailing empty strings, so a line whose last fields are empty can
                // fall below four parts and give an empty Optional.
                final String[] split = ((String)o).split(",");
                if (split.length < 4) {
                    return Optional.empty();
                }
                // Only lines whose second field is exactly the text 7 or 8 go on; a repeated
                // element in this set would be reported through Failures.illegalArgument.
                final Object[] allowedTypes = {String.valueOf(8), String.valueOf(7)};
                final HashSet set = new HashSet<>(2);
                for (int i = 0; i < 2; i++) {
                    final Object element = allowedTypes[i];
                    Objects.requireNonNull(element);
                    if (!set.add(element)) {
                        Failures.illegalArgument(StringHelper.prefixed(element, "duplicate element: "));
                        return null;
                    }
                }
                if (!Collections.unmodifiableSet(set).contains(split[1])) {
                    return Optional.empty();
                }
                try {
                    final String name = split[0];
                    final int type = Integer.parseInt(split[1]);
                    final String extra = split[2];
                    // Every field from the fourth on is joined back with commas, so data
                    // containing commas survives: a,8,x,p,q gives name a, type 8, extra x and data
                    // p,q.
                    final String data = Arrays.stream(split).skip(3L).collect(Collectors.joining(","));
                    Object entry;
                    if (extra.equals("null")) {
                        entry = new Entry2(name, type, data);
                    }
                    else {
                        entry = new Entry2(name, type, extra, data);
                    }
                    return Optional.of(entry);
                }
                catch (NumberFormatException ex) {
                    Log.e("FirebaseCrashlytics", "Malformed line; ", (Throwable)ex);
                    return Optional.empty();
                }
            }
            case 25: {
                // Turns an Optional into a stream of zero or one element, so the results of kind
                // 24 can be flattened with flatMap.
                final Optional<Object> optional = (Optional<Object>)o;
                Stream<Object> stream2;
                if (optional.isPresent()) {
                    stream2 = Stream.of(optional.get());
                }
                else {
                    stream2 = Stream.empty();
                }
                return stream2;
            }
            case 26: {
                return new HashSet<>();
            }
            case 27: {
                return new HashMap<>();
            }
            case 28: {
                return new HashSet<>();
            }
            default: {
                // Every kind not handled above, including any negative byte or one above 28, casts
                // the argument to SchemaType.Ref and returns its component as a SchemaType.
                return (SchemaType)((SchemaType.Ref)o).getComponent();
            }
        }
    }
}
