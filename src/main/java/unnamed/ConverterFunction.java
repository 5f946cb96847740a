/*
 * Packs many one-line conversions into one Function, choosing the conversion by the mode byte
 * given at construction. Most modes cast the input to a specific library type and return one of
 * its properties, a copy of it, or a DOM lookup on it, so an input of the wrong type throws
 * ClassCastException. Several modes ignore the input entirely and return a new empty collection on
 * every call. Modes outside 0 to 28 return null.
 */
package unnamed;

import android.util.JsonReader;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import java.util.function.Function;

import org.apache.commons.compress.harmony.pack200.CPMethodOrField;
import org.apache.commons.compress.harmony.unpack200.bytecode.CPUTF8;
import org.apache.commons.compress.harmony.unpack200.bytecode.ClassFileEntry;
import org.apache.logging.log4j.Logger;
import org.apache.poi.hsmf.datatypes.Chunks;
import org.apache.poi.hssf.record.CFRuleBase;
import org.apache.poi.hssf.record.ColumnInfoRecord;
import org.apache.poi.hssf.record.cf.ColorGradientThreshold;
import org.apache.poi.hssf.record.cf.Threshold;
import org.apache.poi.hssf.record.common.ExtendedColor;
import org.apache.poi.java.awt.Color;
import org.apache.poi.ss.format.CellFormat;
import org.apache.xmlbeans.impl.store.DomImpl;

public final class ConverterFunction implements Function {
	public final byte mode;

	public ConverterFunction(byte mode) {
		this.mode = mode;
	}

	public final Object apply(Object input) {
		switch (this.mode) {
			case 0:
				return ((CPMethodOrField) input).getIndexInClass();
			case 1:
				return ((CPMethodOrField) input).getIndexInClassForConstructor();
			case 2:
				// Modes 2, 3, 4 and 12 each build a distinct new HashSet per call, so no two
				// results share one set.
				return new HashSet();
			case 3:
				return new HashSet();
			case 4:
				return new HashSet();
			case 5:
				return new LinkedList();
			case 6:
				return ((CFRuleBase) input).p_2();
			case 7:
				Logger logger = CellFormat.h;
				return new WeakHashMap();
			case 8:
				return new Color(((Integer) input).intValue());
			case 9:
				return ((Path) input).toAbsolutePath();
			case 10:
				Logger logger2 = Chunks.l;
				return new ArrayList();
			case 11:
				// Copies the list, so later changes to the input do not show in the result.
				return new ArrayList((List<?>) input);
			case 12:
				return new HashSet();
			case 13:
				return ((CPUTF8) ((ClassFileEntry) input)).underlyingString();
			case 14:
				return ((org.apache.commons.compress.harmony.unpack200.bytecode.CPClass) ((ClassFileEntry) input)).name;
			case 15:
				// The cast fails with ClassCastException if the entry's value is not a String;
				// mode 16 does the same for the key.
				return (String) ((Map.Entry) input).getValue();
			case 16:
				return (String) ((Map.Entry) input).getKey();
			case 17:
				ColorGradientThreshold colorGradientThreshold = (ColorGradientThreshold) input;
				// getClass() here only forces a NullPointerException for a null input before
				// anything is copied; modes 18 and 19 use the same guard.
				colorGradientThreshold.getClass();
				ColorGradientThreshold colorGradientThreshold2 = new ColorGradientThreshold((Threshold) colorGradientThreshold);
				colorGradientThreshold2.d = colorGradientThreshold.d;
				return colorGradientThreshold2;
			case 18:
				ExtendedColor extendedColor = (ExtendedColor) input;
				extendedColor.getClass();
				return new ExtendedColor(extendedColor);
			case 19:
				ColumnInfoRecord columnInfoRecord = (ColumnInfoRecord) input;
				columnInfoRecord.getClass();
				return new ColumnInfoRecord(columnInfoRecord);
			case 20:
				Optional optional;
				// Reads the file and parses it as JSON; any read or parse failure is logged and
				// becomes Optional.empty(), so callers never see an exception.
				File file = (File) input;
				try {
					ProfilingManager manager = ProfilingFiles.MANAGER;
					String json = ProfilingFiles.readText(file);
					manager.getClass();
					ProfilingData profilingData;
					try (JsonReader jsonReader = new JsonReader(new StringReader(json))) {
						profilingData = ProfilingManager.parse(jsonReader);
					} catch (IllegalStateException e) {
						// Wrapping the parser's IllegalStateException as IOException routes
						// malformed JSON into the same catch as a failed read.
						throw new IOException(e);
					}
					optional = Optional.of(profilingData);
				} catch (IOException e2) {
					Log.w("FirebaseCrashlytics", "Unable to read the Profiling Manager file ", e2);
					optional = Optional.empty();
				}
				return optional;
			case 21:
				// Modes 21 to 28 forward the input, cast to DomImpl.Dom, to the matching static
				// DomImpl accessor.
				return DomImpl.node_getNodeValue((DomImpl.Dom) input);
			case 22:
				return DomImpl.attributes_getLength((DomImpl.Dom) input);
			case 23:
				return DomImpl.document_getDocumentElement((DomImpl.Dom) input);
			case 24:
				return DomImpl.node_getParentNode((DomImpl.Dom) input);
			case 25:
				return DomImpl.document_createDocumentFragment((DomImpl.Dom) input);
			case 26:
				return DomImpl.node_getOwnerDocument((DomImpl.Dom) input);
			case 27:
				return DomImpl.node_getPreviousSibling((DomImpl.Dom) input);
			case 28:
				return DomImpl.node_getFirstChild((DomImpl.Dom) input);
			default:
				return null;
		}
	}
}
