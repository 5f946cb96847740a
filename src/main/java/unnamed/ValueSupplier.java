/*
 * Supplier whose get reads one value from a wrapped object, with the getter chosen by kind:
 * element counts from XML bean objects, fields of spreadsheet and presentation records, a
 * ClassID's text, a key's encoded bytes, a DOCReader flag, or a list of SelectedFile entries built
 * from an adapter's items. Primitive results come back boxed, and any kind above 28 reads a schema
 * entry's location count.
 */
package unnamed;

import com.microsoft.schemas.vml.impl.CTShapeImpl;

import java.util.ArrayList;
import java.util.function.Supplier;

import javax.crypto.spec.SecretKeySpec;

import net.telrario.office.fc.doc.DOCReader;
import net.telrario.officereader.model.DocItem;
import net.telrario.officereader.ui.adapters.DocItemAdapter;
import net.telrario.officereader.ui.selection.SelectedFile;

import org.apache.poi.hpsf.ClassID;
import org.apache.poi.hslf.record.DocumentEncryptionAtom;
import org.apache.poi.hssf.record.CalcCountRecord;
import org.apache.poi.hssf.record.CalcModeRecord;
import org.apache.poi.hssf.record.CodepageRecord;
import org.apache.poi.hssf.record.ContinueRecord;
import org.apache.poi.hssf.record.DateWindow1904Record;
import org.apache.poi.hssf.record.DefaultColWidthRecord;
import org.apache.poi.hssf.record.DeltaRecord;
import org.apache.poi.hssf.record.cf.ColorGradientThreshold;
import org.apache.poi.hssf.record.chart.ChartTitleFormatRecord;
import org.apache.poi.hssf.record.chart.DefaultDataLabelTextPropertiesRecord;
import org.apache.xmlbeans.impl.values.XmlObjectBase;
import org.apache.xmlbeans.impl.xb.xsdownload.impl.DownloadedSchemaEntryImpl;
import org.openxmlformats.schemas.drawingml.x2006.chart.impl.CTScatterChartImpl;
import org.openxmlformats.schemas.drawingml.x2006.chart.impl.CTSurface3DChartImpl;
import org.openxmlformats.schemas.drawingml.x2006.chart.impl.CTSurfaceChartImpl;
import org.openxmlformats.schemas.drawingml.x2006.main.impl.CTTableImpl;
import org.openxmlformats.schemas.drawingml.x2006.main.impl.CTTableStyleListImpl;
import org.openxmlformats.schemas.drawingml.x2006.main.impl.CTTextBodyImpl;
import org.openxmlformats.schemas.drawingml.x2006.main.impl.CTTextParagraphImpl;
import org.openxmlformats.schemas.presentationml.x2006.main.impl.CTSlideIdListImpl;
import org.openxmlformats.schemas.presentationml.x2006.main.impl.CTSlideMasterIdListImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTTableColumnsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTTableStyleImpl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.impl.CTTblImpl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.impl.CTTcImpl;

public final class ValueSupplier implements Supplier {
  /**
   * The object that get reads from; despite the name it is whatever type kind expects, and a
   * mismatch makes get throw ClassCastException.
   */
  public final Object array;

  /**
   * Picks the branch in get; codes 0 to 28 name distinct reads and every other value takes the
   * default branch.
   */
  public final byte kind;

  public ValueSupplier(byte kind, Object array) {
    this.kind = kind;
    this.array = array;
  }

  @Override
  public final Object get() {
    byte b = this.kind;
    int count;
    switch (b) {
      // Cases 0, 2, 3 and 4 store an int in count and break to the shared return, which boxes it;
      // the other cases return directly.
      case 0: {
        XmlObjectBase scatterChart = (CTScatterChartImpl) this.array;
        // The generated count locks the object and fails if it was removed from its document.
        count = ((CTScatterChartImpl) scatterChart).sizeOfSerArray();
        break;
      }
      case 1:
        return ((CTShapeImpl) this.array).sizeOfTextboxArray();
      case 2: {
        XmlObjectBase slideIdList = (CTSlideIdListImpl) this.array;
        count = ((CTSlideIdListImpl) slideIdList).sizeOfSldIdArray();
        break;
      }
      case 3: {
        XmlObjectBase slideMasterIdList = (CTSlideMasterIdListImpl) this.array;
        count = ((CTSlideMasterIdListImpl) slideMasterIdList).sizeOfSldMasterIdArray();
        break;
      }
      case 4: {
        XmlObjectBase surface3DChart = (CTSurface3DChartImpl) this.array;
        count = ((CTSurface3DChartImpl) surface3DChart).sizeOfSerArray();
        break;
      }
      case 5:
        // Cases 5, 6, 8, 9 and 11 hand off to the private helpers below, which cast and count the
        // same way as cases 0 to 4.
        return this.countSurfaceChartElements();
      case 6:
        return this.countTableColumnElements();
      case 7:
        return ((CTTableImpl) this.array).sizeOfTrArray();
      case 8:
        return this.countTableStyleElements();
      case 9:
        return this.countTableStyleListElements();
      case 10:
        return ((CTTblImpl) this.array).sizeOfTrArray();
      case 11:
        return this.countTcElements();
      case 12:
        return ((CTTextBodyImpl) this.array).sizeOfPArray();
      case 13:
        return ((CTTextParagraphImpl) this.array).sizeOfRArray();
      case 14:
        return ((CalcCountRecord) this.array).getIterations();
      case 15:
        return ((CalcModeRecord) this.array).getCalcMode();
      case 16:
        return ((ChartTitleFormatRecord) this.array).getFormatCount();
      case 17:
        // Returns the ClassID's string form, not the object itself.
        return ((ClassID) this.array).toString();
      case 18:
        return ((CodepageRecord) this.array).getCodepage();
      case 19:
        return ((ColorGradientThreshold) this.array).getPosition();
      case 20:
        return ((ContinueRecord) this.array).getData();
      case 21:
        return ((DOCReader) this.array).isWordCandidate();
      case 22:
        return ((DateWindow1904Record) this.array).getWindowing();
      case 23:
        // Returns the key material of the SecretKeySpec as a byte array.
        return ((SecretKeySpec) this.array).getEncoded();
      case 24:
        return ((DefaultColWidthRecord) this.array).getColWidth();
      case 25:
        return ((DefaultDataLabelTextPropertiesRecord) this.array).getCategoryDataType();
      case 26:
        return ((DeltaRecord) this.array).getMaxChange();
      case 27: {
        // Builds a new list on each call; a null items list gives an empty result, and items keep
        // their order.
        ArrayList arrayList = new ArrayList();
        ArrayList items = ((DocItemAdapter) this.array).items;
        if (items != null) {
          int size = items.size();
          int i = 0;
          while (i < size) {
            Object item = items.get(i);
            i++;
            // Each item must be a DocItem, or the cast throws partway through and the partial list
            // is lost.
            arrayList.add(SelectedFile.from((DocItem) item));
          }
        }
        return arrayList;
      }
      case 28:
        return ((DocumentEncryptionAtom) this.array).getEncryptionInfo();
      default:
        // Kinds 29 and above, and negative kinds, all end here.
        return ((DownloadedSchemaEntryImpl) this.array).sizeOfSchemaLocationArray();
    }
    return count;
  }

  /**
   * Works like case 4, but for the series of a surface chart, and returns a boxed int.
   */
  private final Object countSurfaceChartElements() {
    XmlObjectBase surfaceChart = (CTSurfaceChartImpl) this.array;
    int count;
    count = ((CTSurfaceChartImpl) surfaceChart).sizeOfSerArray();
    return count;
  }

  /**
   * Returns the boxed number of table column children.
   */
  private final Object countTableColumnElements() {
    XmlObjectBase tableColumns = (CTTableColumnsImpl) this.array;
    int count;
    count = ((CTTableColumnsImpl) tableColumns).sizeOfTableColumnArray();
    return count;
  }

  /**
   * Returns the boxed number of table style elements.
   */
  private final Object countTableStyleElements() {
    XmlObjectBase tableStyle = (CTTableStyleImpl) this.array;
    int count;
    count = ((CTTableStyleImpl) tableStyle).sizeOfTableStyleElementArray();
    return count;
  }

  /**
   * Returns the boxed number of table styles in the list.
   */
  private final Object countTableStyleListElements() {
    XmlObjectBase tableStyleList = (CTTableStyleListImpl) this.array;
    int count;
    count = ((CTTableStyleListImpl) tableStyleList).sizeOfTblStyleArray();
    return count;
  }

  /**
   * Returns the boxed number of paragraphs in the table cell.
   */
  private final Object countTcElements() {
    XmlObjectBase tableCell = (CTTcImpl) this.array;
    int count;
    count = ((CTTcImpl) tableCell).sizeOfPArray();
    return count;
  }
}
