/* Runs a reader's deferred background read on the thread that picks the task up. */
package unnamed;

import net.telrario.office.system.AbstractReader;

public final class RecordFactory {
    private RecordFactory() {
    }

    public static void runReaderTask(AbstractReader reader) {
        if (!reader.isAborted() && reader.beginBackgroundReading()) {
            reader.finishBackgroundReading();
        }
    }
}
