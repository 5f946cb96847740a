/*
 * Excel editor screen that reports its lifecycle steps through an EditorEventReporter as "excel_editor:"
 * plus the event name, and leaves all editing to EditOfficeActivity.
 */
package net.telrario.officereader.ui.activities.edit;

import android.content.res.Configuration;
import android.os.Bundle;

import java.util.EnumSet;

import unnamed.EditorEvent;
import unnamed.EditorEventReporter;
import unnamed.WrapperConsumer;

public final class EditExcelActivity extends EditOfficeActivity {
    public final EditorEventReporter eventReporter =
            new EditorEventReporter(new WrapperConsumer((byte) 3));

    @Override
    public final void onEditorEvent(EditorEvent event) {
        EditorEventReporter reporter = eventReporter;
        // Repeated events are skipped; MODEL_READY and CONTENT_READY are reported only once.
        if (event != (EditorEvent) reporter.lastEvent
                && (event != EditorEvent.MODEL_READY && event != EditorEvent.CONTENT_READY
                    || ((EnumSet) reporter.readyEvents).add(event))) {
            reporter.lastEvent = event;
            try {
                ((WrapperConsumer) reporter.consumer).accept("excel_editor:" + event.name());
            } catch (RuntimeException ignored) {
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reported before super so OPEN or RESTORED_SCREEN comes ahead of any event raised during
        // setup.
        onEditorEvent(savedInstanceState == null ? EditorEvent.OPEN : EditorEvent.RESTORED_SCREEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        onEditorEvent(EditorEvent.CONFIG_CHANGED);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onResume() {
        super.onResume();
        onEditorEvent(EditorEvent.RESUME);
    }

    @Override
    public void onStop() {
        onEditorEvent(EditorEvent.STOP);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Tells a real finish apart from recreation for a configuration change and from a destroy
        // by the system.
        onEditorEvent(isFinishing() ? EditorEvent.FINISH : isChangingConfigurations()
            ? EditorEvent.RECREATING : EditorEvent.DESTROY);
        super.onDestroy();
    }
}
