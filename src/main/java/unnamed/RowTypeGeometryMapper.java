/*
 * Function whose byte kind, fixed at construction, picks one conversion for every apply call.
 * Kinds 0 to 12 wrap a Visio RowType in the matching geometry row class. Higher kinds unpack map
 * entries, read fields, copy tab stops or create empty collections and markers. Kinds above 28 and
 * negative kinds turn a String into a char array.
 */
package unnamed;

import com.microsoft.schemas.office.visio.x2012.main.RowType;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Function;

import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.MarkerManager;
import org.apache.logging.log4j.spi.LoggerRegistry;
import org.apache.poi.hslf.model.textproperties.HSLFTabStop;
import org.apache.poi.hslf.usermodel.HSLFSlideShowImpl;
import org.apache.poi.hssf.record.HSSFRecordTypes;
import org.apache.poi.hssf.record.cf.Threshold;
import org.apache.poi.java.awt.Color;
import org.apache.poi.util.LocaleID;
import org.apache.poi.xdgf.usermodel.section.geometry.Ellipse;
import org.apache.poi.xdgf.usermodel.section.geometry.EllipticalArcTo;
import org.apache.poi.xdgf.usermodel.section.geometry.InfiniteLine;
import org.apache.poi.xdgf.usermodel.section.geometry.MoveTo;
import org.apache.poi.xdgf.usermodel.section.geometry.NURBSTo;
import org.apache.poi.xdgf.usermodel.section.geometry.PolyLineTo;
import org.apache.poi.xdgf.usermodel.section.geometry.RelCubBezTo;
import org.apache.poi.xdgf.usermodel.section.geometry.RelEllipticalArcTo;
import org.apache.poi.xdgf.usermodel.section.geometry.RelLineTo;
import org.apache.poi.xdgf.usermodel.section.geometry.RelMoveTo;
import org.apache.poi.xdgf.usermodel.section.geometry.RelQuadBezTo;
import org.apache.poi.xdgf.usermodel.section.geometry.SplineKnot;
import org.apache.poi.xdgf.usermodel.section.geometry.SplineStart;
import org.apache.xmlbeans.XmlError;

public final class RowTypeGeometryMapper implements Function {
    /**
     * Values 0 to 28 have their own case in apply. Any other value falls to the default String
     * case.
     */
    public final byte kind;

    public RowTypeGeometryMapper(byte kind) {
        this.kind = kind;
    }

    /**
     * The registry argument is not read. Kind is always 25, so apply returns a new WeakHashMap
     * whatever its input.
     */
    public RowTypeGeometryMapper(LoggerRegistry loggerRegistry) {
        this.kind = (byte) 25;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 0:
                return new MoveTo((RowType) obj);
            case 1:
                return new NURBSTo((RowType) obj);
            case 2:
                return new PolyLineTo((RowType) obj);
            case 3:
                return new RelCubBezTo((RowType) obj);
            case 4:
                return new RelEllipticalArcTo((RowType) obj);
            case 5:
                return new RelLineTo((RowType) obj);
            case 6:
                return new RelMoveTo((RowType) obj);
            case 7:
                return new RelQuadBezTo((RowType) obj);
            case 8:
                return new SplineKnot((RowType) obj);
            case 9:
                return new SplineStart((RowType) obj);
            case 10:
                return new Ellipse((RowType) obj);
            case 11:
                return new EllipticalArcTo((RowType) obj);
            case 12:
                return new InfiniteLine((RowType) obj);
            case 13:
                // Kinds 13 and 19 ignore their input and return a new empty ArrayList. Kind 16
                // returns one with an initial capacity of 1.
                Logger logger = HSLFSlideShowImpl.k;
                return new ArrayList();
            case 14:
                // Builds an independent tab stop through the copy constructor.
                return new HSLFTabStop((HSLFTabStop) obj);
            case 15:
                return ((HSSFRecordTypes) obj).a;
            case 16:
                return new ArrayList(1);
            case 17:
                // Kinds 17 and 18 split a Map.Entry, returning its key as a Float or its value as
                // a Color.
                return (Float) ((Map.Entry) obj).getKey();
            case 18:
                return (Color) ((Map.Entry) obj).getValue();
            case 19:
                return new ArrayList();
            case 20:
                return ((Threshold) obj).a();
            case 21:
                // Kind 21 takes a LocaleID key from a SimpleEntry. Kinds 22 and 23 return that
                // type's b and a fields.
                return (LocaleID) ((AbstractMap.SimpleEntry) obj).getKey();
            case 22:
                return ((LocaleID) obj).b;
            case 23:
                return ((LocaleID) obj).a;
            case 24:
                return LoggerRegistry.b((Map) obj);
            case 25:
                return new WeakHashMap();
            case 26:
                // Kind 26 creates a marker named by the input string.
                return new MarkerManager.Log4jMarker((String) obj);
            case 27:
                return ((XmlError) obj).toString(null);
            case 28:
                return ((HtmlNode) obj).value();
            default:
                return ((String) obj).toCharArray();
        }
    }
}
