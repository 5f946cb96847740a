package unnamed;

import androidx.work.impl.WorkDatabase_Impl;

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
                return new WorkSpecDao($outer);
            case 1:
                return new DependencyDaoImpl($outer);
            case 2:
                return new WorkTagDaoImpl($outer);
            case 3:
                return new SystemIdInfoDaoImpl($outer);
            case 4:
                return new WorkNameDaoImpl((byte) 0, $outer);
            case 5:
                return new WorkProgressDaoImpl($outer);
            default:
                return new PreferenceDaoImpl($outer);
        }
    }
}
