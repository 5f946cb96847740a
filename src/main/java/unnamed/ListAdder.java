/*
 * A Consumer that, depending on a type byte fixed at construction, casts each accepted object to
 * an expected class and adds it to, or removes it from, a caller-supplied ArrayList. An object of
 * the wrong class throws ClassCastException before the list changes, while null passes the cast
 * and is added as null. Types 8 and 9 remove instead of add, type 13 passes the list and a File to
 * ZipSplitReadOnlySeekableByteChannel.c, and all other values add a SeekableByteChannel.
 */
package unnamed;

import java.io.File;
import java.nio.channels.SeekableByteChannel;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.function.Consumer;

import org.apache.commons.compress.archivers.zip.ZipSplitReadOnlySeekableByteChannel;
import org.apache.commons.compress.harmony.unpack200.IcTuple;
import org.apache.poi.ddf.EscherDggRecord;
import org.apache.poi.ddf.EscherRecord;
import org.apache.poi.extractor.ExtractorProvider;
import org.apache.poi.hemf.record.emfplus.HemfPlusRecord;
import org.apache.poi.hslf.model.textproperties.HSLFTabStop;
import org.apache.poi.hssf.record.CFRuleBase;
import org.apache.poi.hssf.record.ColumnInfoRecord;
import org.apache.poi.hssf.record.SubRecord;
import org.apache.poi.sl.usermodel.SlideShowProvider;
import org.apache.poi.ss.usermodel.WorkbookProvider;

public final class ListAdder implements Consumer {
    public final byte type;
    /**
     * Assigned straight from the constructor without copying, so every add or remove shows up in
     * the caller's list.
     */
    public final ArrayList list;

    public ListAdder(ArrayList arrayList, byte type) {
        this.type = type;
        this.list = arrayList;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        switch (this.type) {
            case 0:
                this.list.add((CFRuleBase) obj);
                return;
            case 1:
                this.list.add((ColumnInfoRecord) obj);
                return;
            case 2:
                this.list.add((EscherRecord) obj);
                return;
            case 3:
                this.list.add((EscherDggRecord.FileIdCluster) obj);
                return;
            case 4:
                this.list.add((ExtractorProvider) obj);
                return;
            case 5:
                this.list.add((HSLFTabStop) obj);
                return;
            case 6:
                this.list.add((HemfPlusRecord) obj);
                return;
            case 7:
                this.list.add((SubRecord) obj);
                return;
            case 8:
                // Casting to a reference type selects remove(Object) rather than remove(int); it
                // drops only the first equal element and leaves the list unchanged when none
                // matches.
                this.list.remove((Entry2) obj);
                return;
            case 9:
                this.list.remove((IcTuple) obj);
                return;
            case 10:
                this.list.add((SlideShowProvider) obj);
                return;
            case 11:
                this.list.add((WorkbookProvider) obj);
                return;
            case 12:
                this.list.add((Path) obj);
                return;
            case 13:
                // Unlike the other cases, the list and the File are handed together to
                // ZipSplitReadOnlySeekableByteChannel.c instead of being added here.
                ZipSplitReadOnlySeekableByteChannel.c(this.list, (File) obj);
                return;
            default:
                // Catches every type from 14 upward as well as all negative bytes.
                this.list.add((SeekableByteChannel) obj);
                return;
        }
    }
}
