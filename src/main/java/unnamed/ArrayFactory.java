/*
 * Creates an array of the requested length, with the element type chosen by the kind byte fixed at
 * construction. Its shape fits array generators such as Stream.toArray(IntFunction). Kinds 1 and 2
 * break the pattern and return an empty ArrayList. Kinds 11, 27 and 28 hand allocation to other
 * classes, and several kinds read a static field into an unused local before allocating.
 */
package unnamed;

import java.net.URL;
import java.util.ArrayList;
import java.util.function.IntFunction;

import net.telrario.office.fc.doc.GroupedVmlCoordinates;

import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.message.ParameterizedMessage;
import org.apache.poi.hemf.draw.HemfGraphics;
import org.apache.poi.hslf.record.EscherTextboxWrapper;
import org.apache.poi.hslf.record.PPDrawing;
import org.apache.poi.hssf.record.ExtSSTRecord;
import org.apache.poi.hssf.record.FeatRecord;
import org.apache.poi.hssf.record.cf.ColorGradientFormatting;
import org.apache.poi.hssf.record.cf.ColorGradientThreshold;
import org.apache.poi.hssf.record.cf.IconMultiStateFormatting;
import org.apache.poi.hssf.record.cf.Threshold;
import org.apache.poi.hssf.record.common.ExtRst;
import org.apache.poi.hssf.record.common.ExtendedColor;
import org.apache.poi.hssf.record.common.PhRun;
import org.apache.poi.hwmf.record.HwmfColorRef;
import org.apache.poi.hwpf.converter.NumberFormatter;
import org.apache.poi.hwpf.model.TabDescriptor;
import org.apache.poi.hwpf.model.types.PAPAbstractType;
import org.apache.poi.java.awt.Color;
import org.apache.poi.ss.formula.eval.NumberEval;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.util.BitField;
import org.apache.xmlbeans.InterfaceExtension;
import org.apache.xmlbeans.SchemaGlobalAttribute;
import org.apache.xmlbeans.XmlAnyURI;
import org.apache.xmlbeans.impl.schema.SchemaTypeSystemImpl;
import org.apache.xmlbeans.impl.xb.xsdownload.impl.DownloadedSchemaEntryImpl;
import org.apache.xmlbeans.soap.SOAPArrayType;

public final class ArrayFactory implements IntFunction {
   /**
    * Values 0 to 28 pick a specific element type. Every other byte value, including all negatives,
    * reaches the default branch.
    */
   public final byte kind;

   public ArrayFactory(byte kind) {
      this.kind = kind;
   }

   // The unused static field reads make sure the owning classes are initialized.
   @Override
   public final Object apply(int size) {
      // Each call allocates afresh. In the cases that use new directly, a negative size throws
      // NegativeArraySizeException.
      switch(this.kind) {
      case 0:
         return new InterfaceExtension[size];
      // The size is ignored here, and the result is a list, not an array.
      case 1:
         return new ArrayList<>();
      case 2:
         return new ArrayList<>();
      case 3: {
         Logger logger = ColorGradientFormatting.d;
         return new ColorGradientThreshold[size];
      }
      case 4: {
         Logger logger = ColorGradientFormatting.d;
         return new ExtendedColor[size];
      }
      case 5: {
         int marker = DownloadedSchemaEntryImpl.a;
         return new XmlAnyURI[size];
      }
      case 6: {
         int marker = DownloadedSchemaEntryImpl.a;
         return new String[size];
      }
      case 7: {
         Logger logger = ExtRst.h;
         return new PhRun[size];
      }
      case 8:
         return new ExtSSTRecord.InfoSubRecord[size];
      case 9: {
         Logger logger = FeatRecord.i;
         return new CellRangeAddress[size];
      }
      case 10:
         return new NumberEval[size];
      case 11:
         // GroupedVmlCoordinates.newPointArray decides the element type for kind 11; its result is
         // returned as is.
         return GroupedVmlCoordinates.newPointArray(size);
      case 12: {
         HwmfColorRef colorRef = HemfGraphics.m;
         return new Color[size];
      }
      case 13: {
         Logger logger = IconMultiStateFormatting.d;
         return new Threshold[size];
      }
      // Seven kinds share a plain String array; for example, kind 23 with size 4 gives four null
      // strings.
      case 14:
      case 15:
      case 16:
      case 17:
      case 18:
      case 19:
      case 23:
         return new String[size];
      case 20:
         // Kind 20 gives the same array type as kind 9, but without the static field read.
         return new CellRangeAddress[size];
      case 21: {
         char[][] digits = NumberFormatter.a;
         // Only the outer dimension is allocated, so size 3 gives three null rows that callers
         // fill in.
         return new char[size][];
      }
      case 22: {
         BitField field = PAPAbstractType.p0;
         return new TabDescriptor[size];
      }
      case 24: {
         int marker = PPDrawing.h;
         return new EscherTextboxWrapper[size];
      }
      case 25: {
         String prefix = ParameterizedMessage.RECURSION_PREFIX;
         return new Object[size];
      }
      case 26:
         return new URL[size];
      case 27:
         // Kinds 27 and 28 hand allocation to SOAPArrayType and return its result unchanged.
         return SOAPArrayType.c(size);
      case 28:
         return SOAPArrayType.a(size);
      default: {
         int marker = SchemaTypeSystemImpl.DATA_BABE;
         return new SchemaGlobalAttribute[size];
      }
      }
   }
}
