package unnamed;

import androidx.work.impl.WorkDatabase_Impl;
import androidx.work.impl.model.DependencyDao_Impl;
import androidx.work.impl.model.PreferenceDao_Impl;
import androidx.work.impl.model.SystemIdInfoDao_Impl;
import androidx.work.impl.model.WorkNameDao_Impl;
import androidx.work.impl.model.WorkProgressDao_Impl;
import androidx.work.impl.model.WorkSpecDao_Impl;
import androidx.work.impl.model.WorkTagDao_Impl;

/**
 * Allocations 0 to 5 each pick a DAO; any other value falls back to PreferenceDaoImpl.
 */
public final class DaoFactory implements Task {

    public final byte field$allocation;

    public final WorkDatabase_Impl field$androidx_work_impl;

    public DaoFactory(WorkDatabase_Impl $outer, byte $allocation) {
        this.field$allocation = $allocation;
        this.field$androidx_work_impl = $outer;
    }

    @Override
    public final Object invoke() {
        // Each call builds a new DAO bound to the database; nothing is cached here.
        byte $allocation = this.field$allocation;
        WorkDatabase_Impl $outer = this.field$androidx_work_impl;
        switch ($allocation) {
            case 0:
                return new WorkSpecDao_Impl($outer);
            case 1:
                return new DependencyDao_Impl($outer);
            case 2:
                return new WorkTagDao_Impl($outer);
            case 3:
                return new SystemIdInfoDao_Impl($outer);
            case 4:
                return new WorkNameDao_Impl($outer);
            case 5:
                return new WorkProgressDao_Impl($outer);
            default:
                return new PreferenceDao_Impl($outer);
        }
    }
}
