package net.telrario.officereader.ui.activities;

import net.telrario.office.system.DocumentErrorRecovery;

/**
 * Editor view opened as a legacy read-only fallback.
 */
public final class ViewLegacyEditorReadOnlyActivity extends ViewOfficeActivity
        implements DocumentErrorRecovery.LegacyEditorReadOnlyFallback {
}
