/*
 * Supplies a data access object bound to the given WorkDatabase_Impl: each invoke call builds a
 * new DAO whose type is chosen by the kind byte fixed at construction.
 */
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
 * Kinds 0 to 5 each pick a DAO; any other value falls back to PreferenceDao_Impl.
 */
public final class DaoFactory implements Task {

    /**
     * Chooses which DAO invoke builds; it is set once in the constructor.
     */
    public final byte kind;

    public final WorkDatabase_Impl database;

    public DaoFactory(WorkDatabase_Impl database, byte kind) {
        this.kind = kind;
        this.database = database;
    }

    /**
     * Makes a new instance on every call and caches nothing, so a caller that wants one shared DAO
     * must keep the result itself.
     */
    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return new WorkSpecDao_Impl(database);
            case 1:
                return new DependencyDao_Impl(database);
            case 2:
                return new WorkTagDao_Impl(database);
            case 3:
                return new SystemIdInfoDao_Impl(database);
            case 4:
                return new WorkNameDao_Impl(database);
            case 5:
                return new WorkProgressDao_Impl(database);
            default:
                return new PreferenceDao_Impl(database);
        }
    }
}
