/*
 * Packs many unrelated one-argument functions into one class. The kind byte chosen at construction
 * picks the branch, and target is the captured object that branch needs. Each branch casts request
 * and target to its own types, so a kind paired with the wrong target throws ClassCastException.
 * Kinds 1 and 2 ignore target, and kind 4 ignores the request.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Stream;

import net.telrario.officereader.services.RememberService;
import net.telrario.officereader.services.officeedit.OfficeEditorImageSupport;

import org.apache.logging.log4j.Logger;
import org.apache.poi.ddf.EscherContainerRecord;
import org.apache.poi.ddf.EscherRecordTypes;
import org.apache.poi.hslf.record.PPDrawing;
import org.apache.poi.hslf.usermodel.HSLFPictureData;
import org.apache.poi.hslf.usermodel.HSLFSlideShowEncrypted;
import org.apache.poi.hslf.usermodel.HSLFSlideShowImpl;
import org.apache.poi.ss.formula.eval.BoolEval;
import org.apache.poi.ss.formula.eval.ValueEval;
import org.apache.poi.ss.formula.functions.LogicalFunction;
import org.apache.poi.util.LittleEndian;
import org.apache.xmlbeans.impl.schema.SchemaTypeLoaderImpl;
import org.apache.xmlbeans.impl.soap.Detail;
import org.apache.xmlbeans.impl.soap.Text;
import org.apache.xmlbeans.impl.store.DomImpl;
import org.jsoup.helper.Validate;
import org.jsoup.nodes.Element;
import org.jsoup.select.Evaluator;

public final class SwitchingFunction implements Function {
    public final byte kind;
    public final Object target;

    public SwitchingFunction(byte kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // java.util.function.Function
    public final Object apply(Object request) {
        byte kind = this.kind;
        Object target = this.target;
        Object appLogger = null;
        switch (kind) {
            case 1:
                return DomImpl._soapText_isComment((DomImpl.Dom) request);
            case 2:
                return DomImpl.detail_getDetailEntries((DomImpl.Dom) request);
            case 3:
                DisplayFormatter displayFormatter = (DisplayFormatter) target;
                String colorName = (String) request;
                // indexOf gives -1 for a name not in the list, so the array lookup then throws
                // ArrayIndexOutOfBoundsException.
                int index = OfficeEditorImageSupport.THEME_COLOR_NAMES.indexOf(colorName);
                return ((String[]) displayFormatter.labels)[index];
            case 4:
                Map.Entry entry = (Map.Entry) target;
                return (String) entry.getKey();
            case 6:
                // Evaluates the single argument with row and column index 0.
                return ((LogicalFunction) target).evaluate(0, 0, (ValueEval) request);
            case 7:
                // Tries the path as given and the path resolved under the target directory, and
                // keeps only those that exist, so the stream holds zero, one or two files.
                return Stream.of(new File((String) request), new File((File) target, (String) request)).filter(File::exists);
            case 8:
                EscherRecordTypes escherRecordTypes = (EscherRecordTypes) target;
                EscherContainerRecord containerRecord = (EscherContainerRecord) request;
                // Keeps only child records whose record id equals the captured type's id.
                return containerRecord.getChildRecords().stream().filter(child -> child.getRecordId() == escherRecordTypes.typeID);
            case 9:
                kotlin.jvm.functions.Function1 transform = (kotlin.jvm.functions.Function1) target;
                RememberService.Companion companion = RememberService.Companion;
                // Applies the captured Kotlin function to the request and casts its result to
                // PositionCache.
                return (PositionCache) transform.invoke(request);
            case 10:
                String key = (String) request;
                // A Map lookup, so a key that is missing yields null.
                return (List) ((Map) target).get(key);
            case 11:
                return ((SchemaTypeLoaderImpl) target).typeSystemForName((String) request);
            case 12:
                Element elementBase = (Element) target;
                Evaluator evaluator = (Evaluator) request;
                // Rejects a null evaluator before matching it against the element.
                Validate.notNull(evaluator);
                return elementBase.is(evaluator);
            default:
                // Kinds 0 and 5, and any other value not listed, end up here.
                return ((CrashReportController) target).getThemeColor((String) request);
        }
    }
}
