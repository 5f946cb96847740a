/*
 * Forwards one accepted value to a static record handler, pairing it with the object held in
 * target. The single method reads target and its argument, makes one call and returns nothing, so
 * any effect depends entirely on that handler.
 */
package unnamed;

import android.content.Context;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Consumer;
import org.apache.poi.hssf.record.RecordFactory;
import net.telrario.officereader.databinding.FgDocsBinding;
import net.telrario.officereader.executors.OpenFileExecutor;
import net.telrario.officereader.model.RecentItem;
import net.telrario.officereader.model.StarItem;
import net.telrario.officereader.ui.RecentFileRecoveryController;
import net.telrario.officereader.ui.SwipeRefreshLayoutHelper;
import net.telrario.officereader.ui.activities.ViewCodeActivity;
import net.telrario.officereader.ui.activities.ViewComicActivity;
import net.telrario.officereader.ui.activities.ViewEmailEmlActivity;
import net.telrario.officereader.ui.activities.ViewEmailMsgActivity;
import net.telrario.officereader.ui.activities.ViewEpubActivity;
import net.telrario.officereader.ui.activities.ViewFb2Activity;
import net.telrario.officereader.ui.activities.ViewHtmlActivity;
import net.telrario.officereader.ui.activities.ViewHwpActivity;
import net.telrario.officereader.ui.activities.ViewIpynbActivity;
import net.telrario.officereader.ui.activities.ViewMarkDownActivity;
import net.telrario.officereader.ui.activities.ViewMhtmlActivity;
import net.telrario.officereader.ui.activities.ViewMobiActivity;
import net.telrario.officereader.ui.activities.ViewOdfActivity;
import net.telrario.officereader.ui.activities.ViewOdsActivity;
import net.telrario.officereader.ui.activities.ViewPdfActivity;
import net.telrario.officereader.ui.adapters.RecentItemAdapter;
import net.telrario.officereader.ui.adapters.StarredItemAdapter;
import net.telrario.officereader.ui.fragments.home.RecentFragment;
import net.telrario.officereader.ui.listeners.OnUpdateCallback;
import net.telrario.officereader.ui.selection.SelectedFile;
import org.apache.commons.compress.archivers.Lister;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.logging.log4j.util.PropertySource;
import org.apache.poi.hslf.record.EscherTextboxWrapper;
import org.apache.poi.hsmf.datatypes.Chunk;
import org.apache.poi.hsmf.datatypes.ChunkGroup;
import org.apache.poi.hssf.record.PageBreakRecord;
import org.apache.xmlbeans.impl.xb.ltgfmt.impl.TestCaseImpl;
import org.apache.xmlbeans.impl.xb.ltgfmt.impl.TestsDocumentImpl;
import org.apache.xmlbeans.impl.xb.xsdschema.impl.KeybaseImpl;
import org.apache.xmlbeans.impl.xb.xsdschema.impl.UnionDocumentImpl;

// DispatchingConsumer's kind 10 (hands records to a RecordFactory member that no longer exists; accept body); no constructor reaches it, kept out of the build
final class DispatchingConsumerDeadKinds
{
    /**
     * Takes the accepted value as obj. A target that is not a Runnable, or an obj that is not a
     * List, fails with ClassCastException before the handler is reached, and the raw List cast
     * does not check element types.
     */
    final void kind10(Object obj) {
                // Arguments are cast in order, target before obj, so a bad target is the one
                // reported even when obj is also wrong. A null target or null obj casts without
                // error and reaches the handler as null, and the return right after ends the body
                // with no other step.
                RecordFactory.handleRecords((Runnable) this.target, (List) obj);
                return;
    }
}
