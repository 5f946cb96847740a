/*
 * Maps one input object to a result through a switch on kind, which is fixed at construction, so
 * one class serves as many different Function values. Some kinds transform the input with library
 * calls: schema references, record parsing, XML value accessors, zip method codes, or new
 * descriptor and FormatRun instances built from the input. The other kinds only cast or null-check
 * the input and return a new empty container or counter that does not depend on it. Kinds 0 to 26
 * each have a case, and every other value falls to the last branch.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import org.apache.poi.hssf.record.RecordFactory;
import org.apache.poi.hssf.record.RecordInputStream;
import net.telrario.office.thirdpart.achartengine.chart.XYChart;

import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.compress.archivers.zip.ZipMethod;
import org.apache.logging.log4j.Logger;
import org.apache.poi.hssf.record.SubRecord;
import org.apache.poi.hssf.record.common.FormatRun;
import org.apache.poi.hwpf.model.TextPiece;
import org.apache.poi.hwpf.model.TextPieceTable;
import org.apache.poi.hwpf.model.types.SHDAbstractType;
import org.apache.poi.hwpf.model.types.TCAbstractType;
import org.apache.poi.hwpf.usermodel.ShadingDescriptor;
import org.apache.poi.hwpf.usermodel.TableCellDescriptor;
import org.apache.poi.javax.xml.namespace.QName;
import org.apache.poi.xslf.usermodel.XSLFDiagram;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlAnySimpleType;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.impl.common.QNameHelper;
import org.apache.xmlbeans.impl.values.TypeStoreUser;
import org.apache.xmlbeans.impl.values.XmlListImpl;
import org.apache.xmlbeans.impl.values.XmlObjectBase;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextParagraph;

public final class PoiValueConverter implements Function {
    public final byte kind;

    public PoiValueConverter(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object object) {
        // A wrong input type makes the cast in the chosen case throw ClassCastException. A null
        // input passes the cast-only cases but fails the cases that call a method, read a field or
        // call getClass on it.
        switch (kind) {
            case 0: {
                SchemaType type = (SchemaType) object;
                return type.getRef();
            }
            // Kinds 1 to 4 behave identically: the String input only has its type checked, and
            // each call returns a new empty ArrayList.
            case 1: {
                String str = (String) object;
                return new ArrayList();
            }
            case 2: {
                String str = (String) object;
                return new ArrayList();
            }
            case 3: {
                String str = (String) object;
                return new ArrayList();
            }
            case 4: {
                String str = (String) object;
                return new ArrayList();
            }
            case 5: {
                SubRecord.SubRecordTypes subRecordTypes = (SubRecord.SubRecordTypes) object;
                return subRecordTypes.a;
            }
            case 6: {
                TableCellDescriptor tableCellDescriptor = (TableCellDescriptor) object;
                // getClass throws NullPointerException on null before the constructor runs. Kinds
                // 7 and 11 likewise return a new instance of the input's own type built from it;
                // kind 11 has no such null check.
                tableCellDescriptor.getClass();
                return new TableCellDescriptor((TCAbstractType) tableCellDescriptor);
            }
            case 7: {
                ShadingDescriptor shadingDescriptor = (ShadingDescriptor) object;
                shadingDescriptor.getClass();
                return new ShadingDescriptor((SHDAbstractType) shadingDescriptor);
            }
            // Kinds 8, 10, 15 and 22 likewise ignore their input. They return, respectively, a new
            // HashMap, an ArrayList of capacity 2, an ArrayList of capacity 1 and a LinkedList.
            case 8: {
                String str = (String) object;
                return new HashMap();
            }
            case 9: {
                TextPiece textPiece = (TextPiece) object;
                Logger logger = TextPieceTable.d;
                return textPiece.h.b;
            }
            case 10: {
                RectKey key = (RectKey) object;
                return new ArrayList(2);
            }
            case 11: {
                FormatRun formatRun = (FormatRun) object;
                return new FormatRun(formatRun);
            }
            case 12: {
                QName qName = (QName) object;
                return QNameHelper.pretty(qName);
            }
            case 13: {
                RecordInputStream recordInputStream = (RecordInputStream) object;
                return RecordFactory.createSingleRecord(recordInputStream);
            }
            case 14: {
                CTTextParagraph cTTextParagraph = (CTTextParagraph) object;
                int i = XSLFDiagram.i;
                // This kind returns a Stream, which can be consumed only once, unlike the
                // collection results of other kinds.
                return cTTextParagraph.ne().stream();
            }
            case 15: {
                Long l = (Long) object;
                Logger logger = XWPFDocument.A;
                return new ArrayList(1);
            }
            case 16: {
                Integer num = (Integer) object;
                return XYChart.a(num);
            }
            case 17: {
                XmlAnySimpleType xmlAnySimpleType = (XmlAnySimpleType) object;
                return XmlListImpl.S4(xmlAnySimpleType);
            }
            case 18: {
                XmlObjectBase xmlObjectBase = (XmlObjectBase) object;
                // Class.cast throws ClassCastException when the object is not a SimpleValue, and
                // returns null for null.
                return (SimpleValue) SimpleValue.class.cast(xmlObjectBase);
            }
            case 19: {
                XmlObjectBase xmlObjectBase = (XmlObjectBase) object;
                return xmlObjectBase.getEnumValue();
            }
            case 20: {
                XmlObject xmlObject = (XmlObject) object;
                // Kinds 20 and 21 chain: 20 only casts an XmlObject to TypeStoreUser, and 21
                // returns that user's store.
                return (TypeStoreUser) xmlObject;
            }
            case 21: {
                TypeStoreUser typeStoreUser = (TypeStoreUser) object;
                return typeStoreUser.get_store();
            }
            case 22: {
                String str = (String) object;
                int zipFileValue = ZipFile.a;
                return new LinkedList();
            }
            case 23: {
                ZipMethod zipMethod = (ZipMethod) object;
                // Returns the numeric code of the ZipMethod passed in.
                return zipMethod.getCode();
            }
            case 24: {
                dramerex.LoadAdFormat format = (dramerex.LoadAdFormat) object;
                format.getClass();
                // Kinds 24 and 25 are identical: after a null check, each call returns a new
                // AtomicInteger starting at 0.
                return new AtomicInteger(0);
            }
            case 25: {
                dramerex.LoadAdFormat format = (dramerex.LoadAdFormat) object;
                format.getClass();
                return new AtomicInteger(0);
            }
            case 26: {
                dramerex.n6 entry = (dramerex.n6) object;
                entry.getClass();
                // Kind 26 and the default branch both null-check an n6 input. Kind 26 returns a
                // new AdSlotRecord; every other kind returns a new ConcurrentHashMap.
                return new AdSlotRecord();
            }
            default: {
                dramerex.n6 entry = (dramerex.n6) object;
                entry.getClass();
                return new ConcurrentHashMap();
            }
        }
    }
}
