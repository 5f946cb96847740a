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
import org.apache.xmlbeans.impl.tool.MavenPlugin;

/**
 * One Function class whose behaviour is picked by kind. target and request must be the types that
 * case casts them to, or apply throws ClassCastException.
 */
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
            case 0:
                // Kind 0 copies the session event with the execution detail replaced. If binaries
                // is missing, it reports that and returns null.
                SessionEvent sessionEvent = (SessionEvent) target;
                ExecutionDetail executionDetail = (ExecutionDetail) request;
                SessionEventBuilder fromStatusCode = sessionEvent.toBuilder();
                AppInfo appInfo = sessionEvent.app;
                AppInfoBuilder appInfoBuilder = appInfo.toBuilder();
                ExecutionInfo executionInfo = appInfo.execution;
                List list = executionInfo.threads;
                ExceptionInfo topLeadingAnchor = executionInfo.exception;
                ExitInfo bottomTrailingAnchor = executionInfo.exitInfo;
                SignalInfo statusCache = executionInfo.signal;
                List backgroundPainter = executionInfo.binaries;
                if (backgroundPainter == null) {
                    StringBuilder sb = new StringBuilder();
                    if (backgroundPainter == null) {
                        sb.append(" binaries");
                    }
                    ErrorReporter2.report(StringIndexHelper.prepend(sb, "Missing required properties:"));
                } else {
                    appInfoBuilder.execution = new ExecutionInfo(list, topLeadingAnchor, bottomTrailingAnchor, executionDetail, statusCache, backgroundPainter);
                    fromStatusCode.app = appInfoBuilder.build();
                    appLogger = fromStatusCode.build();
                }
                return appLogger;
            case 1:
                return DomImpl.R((Text) target, (DomImpl.Dom) request);
            case 2:
                return DomImpl.d0((Detail) target, (DomImpl.Dom) request);
            case 3:
                DisplayFormatter displayFormatter = (DisplayFormatter) target;
                String str = (String) request;
                // An unknown name gives index -1, which throws ArrayIndexOutOfBoundsException.
                int indexOf = OfficeEditorImageSupport.THEME_COLOR_NAMES.indexOf(str);
                return ((String[]) displayFormatter.labels)[indexOf];
            case 4:
                Map.Entry entry = (Map.Entry) target;
                return (String) entry.getKey();
            case 5:
                HSLFSlideShowEncrypted encrypted = (HSLFSlideShowEncrypted) target;
                HSLFPictureData pictureData = (HSLFPictureData) request;
                Logger logger = HSLFSlideShowImpl.k;
                // Kind 5 writes a header, the data length and the raw bytes, and passes the result
                // to encrypted.c. It returns a stream over the bytes, or logs and returns null on
                // IOException.
                try {
                    int defaultSize = FastByteArrayOutputStream.DEFAULT_SIZE;
                    FastByteArrayOutputStream out = new StreamBuilder((byte) 1).build();
                    LittleEndian.n(pictureData.a(), out);
                    // The type id is offset by BLIP_START.
                    LittleEndian.n(pictureData.getType().a + EscherRecordTypes.BLIP_START.a, out);
                    byte[] rawData = pictureData.a;
                    LittleEndian.g(rawData.length, out);
                    out.write(rawData, 0, rawData.length);
                    byte[] bytes = out.toByteArray();
                    encrypted.c(bytes);
                    return new ByteArrayInputStream(bytes);
                } catch (IOException e) {
                    AppLogger.logError(e);
                    return appLogger;
                }
            case 6:
                return BoolEval.f(((LogicalFunction) target).k((ValueEval) request));
            case 7:
                return MavenPlugin.a((File) target, (String) request);
            case 8:
                EscherRecordTypes escherRecordTypes = (EscherRecordTypes) target;
                EscherContainerRecord containerRecord = (EscherContainerRecord) request;
                int drawingValue = PPDrawing.h;
                // Kind 8 returns a lazy Stream; the child records are filtered only when a
                // terminal operation runs.
                return containerRecord.g0().stream().filter(new SwitchingPredicate((byte) 8, escherRecordTypes));
            case 9:
                RememberTransform transform = (RememberTransform) target;
                RememberService.Companion companion = RememberService.Companion;
                return (PositionCache) transform.invoke(request);
            case 10:
                String str2 = (String) request;
                // Kind 10 returns null for an absent key.
                return (List) ((Map) target).get(str2);
            case 11:
                return SchemaTypeLoaderImpl.a((SchemaTypeLoaderImpl) target, (String) request);
            case 12:
                ElementBase elementBase = (ElementBase) target;
                QueryEvaluator evaluator = (QueryEvaluator) request;
                // Kind 12 checks the evaluator before matching it against the element.
                Validation.check(evaluator);
                return QueryMatcher.evaluate(evaluator, elementBase);
            case 13:
                HtmlDocument htmlDocument = (HtmlDocument) target;
                QueryEvaluator documentEvaluator = (QueryEvaluator) request;
                Stream elements = ReleaseMode.streamOf(htmlDocument, ElementBase.class);
                // Kind 13 returns the first match, or null when nothing matches.
                ElementBase element = (ElementBase) EvaluatorSupport.collect(documentEvaluator, htmlDocument, elements, new EvaluatorPredicate(documentEvaluator, htmlDocument, (byte) 1)).findFirst().orElse(null);
                // Reset after each search, whether or not it matched.
                documentEvaluator.reset();
                return element;
            default:
                return ((CrashReportController) target).getThemeColor((String) request);
        }
    }
}
