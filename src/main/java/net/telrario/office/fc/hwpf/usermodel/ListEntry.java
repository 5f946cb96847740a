/*
 * A Word paragraph that, when built, resolves its list level and override level from the list
 * tables using the paragraph's ilfo and ilvl values, and reports itself as a list-entry range.
 */
package net.telrario.office.fc.hwpf.usermodel;

import org.apache.poi.hwpf.usermodel.Paragraph;
import org.apache.poi.hwpf.usermodel.Range;
import net.telrario.office.fc.hwpf.model.ListFormatOverride;
import org.apache.poi.hwpf.model.ListFormatOverrideLevel;
import org.apache.poi.hwpf.model.ListTables;
import org.apache.poi.hwpf.model.PAPX;
import net.telrario.office.fc.hwpf.model.POIListLevel;

public final class ListEntry extends Paragraph
{

    ListFormatOverrideLevel _overrideLevel;
    POIListLevel _level;

    public ListEntry(PAPX papx, Range parent, ListTables listTables) {
        super(papx, parent);
        if (listTables != null) {
            // For viewer tables the override level is fetched only if a base level was found.
            if (listTables.isViewerListTable()) {
                _level = listTables.getViewerBaseLevel(_props.getIlfo(), _props.getIlvl());
                if (_level != null)
                    _overrideLevel = listTables.getOverride(_props.getIlfo())
                            .getOverrideLevel(_props.getIlvl());
            } else {
                // Otherwise both fields are set only when ilfo is in 1..getOverrideCount(); if it
                // is outside that range, or listTables is null, both stay null.
                if (_props.getIlfo() > 0 && _props.getIlfo() <= listTables.getOverrideCount()) {
                    ListFormatOverride listFormatOverride = listTables
                            .getOverride(_props.getIlfo());
                    _overrideLevel = listFormatOverride.getOverrideLevel(_props.getIlvl());
                    // The level is found through the override's list id plus ilvl.
                    _level = listTables.getLevel(listFormatOverride.getLsid(),
                            _props.getIlvl());
                }
            }
        }
    }

    @Override
    public int type()
    {
        return Range.TYPE_LISTENTRY;
    }

}
