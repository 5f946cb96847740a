/*
 * Maps a byte code to a value on each call. Codes 0 to 17 build fresh POI WMF record objects.
 * Codes 20 and 21 build a pair of Boolean.FALSE and a new 8192-element byte or char array. Codes
 * 22 and 25 return null, 27 an empty stream and 28 a new DefaultRecord. The remaining codes return
 * values from static members of other classes. Any code outside 0 to 28, negatives included, takes
 * the default branch.
 */
package unnamed;

import java.util.function.Supplier;
import java.util.stream.Stream;

import net.telrario.office.wp.view.LeafView;

import org.apache.logging.log4j.message.ParameterizedMessage;
import org.apache.poi.hwmf.record.HwmfDraw;
import org.apache.poi.hwmf.record.HwmfEscape;
import org.apache.poi.hwmf.record.HwmfFill;
import org.apache.poi.hwmf.record.HwmfMisc;
import org.apache.poi.hwmf.record.HwmfPalette;
import org.apache.poi.hwmf.record.HwmfText;
import org.apache.poi.hwmf.record.HwmfWindowing;
import org.apache.poi.util.LocaleUtil;
import org.apache.xmlbeans.impl.store.Locale;

// Supplier that creates or returns the value selected by its type id.
public final class HwmfRecordFactory implements Supplier
{public final byte type;
public HwmfRecordFactory(byte type){this.type=type;}
/**
 * Codes 1, 10, 11, 14 and 16 pass 0 to their constructors; the others use no-argument
 * constructors.
 */
@Override public final Object get(){switch(type){case 0:return new HwmfText.WmfSetTextColor();case 1:return new HwmfText.WmfSetTextJustification(0);
case 2:return new HwmfWindowing.WmfSetViewportExt();case 3:return new HwmfWindowing.WmfSetViewportOrg();case 4:return new HwmfDraw.WmfEllipse();case 5:return new HwmfWindowing.WmfSetWindowExt();case 6:return new HwmfWindowing.WmfSetWindowOrg();case 7:return new HwmfFill.WmfStretchBlt();case 8:return new HwmfFill.WmfStretchDib();case 9:return new HwmfText.WmfTextOut();case 10:return new HwmfPalette.WmfCreatePalette(0);case 11:return new HwmfMisc.WmfCreatePatternBrush(0);case 12:return new HwmfMisc.WmfCreatePenIndirect();case 13:return new HwmfWindowing.WmfCreateRegion();
// Codes 18 and 19 return the same static value. Each call with 20 or 21 allocates a new array, so
// no two results share a buffer.
case 14:return new HwmfEscape(0);case 15:return new HwmfWindowing.WmfExcludeClipRect();case 16:return new HwmfFill.WmfExtFloodFill(0);case 17:return new HwmfText.WmfExtTextOut();case 18:return LocaleUtil.b;case 19:return LocaleUtil.b;case 20:return new Object[]{Boolean.FALSE,new byte[8192]};case 21:return new Object[]{Boolean.FALSE,new char[8192]};case 22:return null;case 23:return LeafView.createCachedValue();case 24:return LeafView.createDefaultValue();case 25:return null;case 26:return Locale.e();case 27:return Stream.empty();case 28:return new DefaultRecord();default:return ParameterizedMessage.a();}}}
