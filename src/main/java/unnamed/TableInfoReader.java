package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class TableInfoReader {

    public static final ApiFeature commitToConfigurationV2Api = new ApiFeature("commit_to_configuration_v2_api", -1, 1L, true);

    public static final ApiFeature registerFlagUpdateListenerApi;

    public static final ApiFeature getStorageInfoApi;

    public static final ApiFeature[] allApis;

    static {
        ApiFeature getServingVersionApi = new ApiFeature("get_serving_version_api", -1, 1L, true);
        ApiFeature getExperimentTokensApi = new ApiFeature("get_experiment_tokens_api", -1, 1L, true);
        registerFlagUpdateListenerApi = new ApiFeature("register_flag_update_listener_api", -1, 2L, true);
        ApiFeature syncAfterApi = new ApiFeature("sync_after_api", -1, 1L, true);
        ApiFeature syncAfterForApplicationApi = new ApiFeature("sync_after_for_application_api", -1, 1L, true);
        ApiFeature setAppWidePropertiesApi = new ApiFeature("set_app_wide_properties_api", -1, 1L, true);
        ApiFeature setRuntimePropertiesApi = new ApiFeature("set_runtime_properties_api", -1, 1L, true);
        getStorageInfoApi = new ApiFeature("get_storage_info_api", -1, 1L, true);
        ApiFeature getRegisteredPackagesApi = new ApiFeature("get_registered_packages_api", -1, 1L, true);
        // allApis holds all ten features in declaration order. The three exposed as fields are the
        // same instances that appear in the array.
        allApis = new ApiFeature[]{
            commitToConfigurationV2Api,
            getServingVersionApi,
            getExperimentTokensApi,
            registerFlagUpdateListenerApi,
            syncAfterApi,
            syncAfterForApplicationApi,
            setAppWidePropertiesApi,
            setRuntimePropertiesApi,
            getStorageInfoApi,
            getRegisteredPackagesApi,};
    }

    /**
     * A table for which table_info returns no rows yields an empty column map rather than an
     * error.
     */
    public static TableSchema readTableInfo(SqliteConnection sqliteConnection, String tableName) {
        Map columns;
        OrderedSetBuilder foreignKeys;
        OrderedSetBuilder indices;
        sqliteConnection.getClass();
        SqliteStatement columnStatement = sqliteConnection.prepare("PRAGMA table_info(`" + tableName + "`)");
        try {
            // Column positions are looked up once, after the first step, and reused for every row.
            // The do-while loop handles the first row, which has already been stepped.
            if (columnStatement.step()) {
                int nameIndex = ColumnLookup.indexOf(columnStatement, "name");
                int typeIndex = ColumnLookup.indexOf(columnStatement, "type");
                int notNullIndex = ColumnLookup.indexOf(columnStatement, "notnull");
                int primaryKeyIndex = ColumnLookup.indexOf(columnStatement, "pk");
                int defaultValueIndex = ColumnLookup.indexOf(columnStatement, "dflt_value");
                OrderedMapBuilder columnBuilder = new OrderedMapBuilder();
                do {
                    String columnName = columnStatement.getText(nameIndex);
                    // A nonzero notnull becomes true. pk is 0 for columns outside the primary key,
                    // otherwise their 1-based position in it. A NULL dflt_value stays null instead
                    // of being read as text.
                    columnBuilder.put(columnName, new ColumnSchema(columnName, columnStatement.getText(typeIndex), columnStatement.getLong(notNullIndex) != 0, (int) columnStatement.getLong(primaryKeyIndex), columnStatement.isNull(defaultValueIndex) ? null : columnStatement.getText(defaultValueIndex), 2));
                } while (columnStatement.step());
                // Columns are keyed by name.
                columns = columnBuilder.build();
            } else {
                columns = EmptyMapHolder.INSTANCE;
            }
        } catch (Throwable e) {
            Closeables.closeFinally(columnStatement, e);
            throw e;
        }
        Closeables.closeFinally(columnStatement, null);
        SqliteStatement foreignKeyStatement = sqliteConnection.prepare("PRAGMA foreign_key_list(`" + tableName + "`)");
        try {
            int idIndex = ColumnLookup.indexOf(foreignKeyStatement, "id");
            int seqIndex = ColumnLookup.indexOf(foreignKeyStatement, "seq");
            int tableIndex = ColumnLookup.indexOf(foreignKeyStatement, "table");
            int onDeleteIndex = ColumnLookup.indexOf(foreignKeyStatement, "on_delete");
            int onUpdateIndex = ColumnLookup.indexOf(foreignKeyStatement, "on_update");
            // Mappings are read in a first pass over the statement, and reset rewinds it so the
            // loop below passes over the same rows again.
            List<ForeignKeyMapping> mappings = SchemaQueries.readForeignKeyMappings(foreignKeyStatement);
            foreignKeyStatement.reset();
            OrderedSetBuilder foreignKeyBuilder = new OrderedSetBuilder();
            while (foreignKeyStatement.step()) {
                // A composite foreign key returns one row per column, with seq 0, 1, and so on, so
                // only the seq 0 row creates a ForeignKeySchema. For example, key id 0 over
                // columns a and b gives rows with seq 0 and 1 but one schema whose fromColumns are
                // [a, b], gathered from the mappings with that id.
                if (foreignKeyStatement.getLong(seqIndex) == 0) {
                    int id = (int) foreignKeyStatement.getLong(idIndex);
                    ArrayList fromColumns = new ArrayList();
                    ArrayList toColumns = new ArrayList();
                    for (ForeignKeyMapping mapping : mappings) {
                        if (mapping.id == id) {
                            fromColumns.add(mapping.fromColumn);
                            toColumns.add(mapping.toColumn);
                        }
                    }
                    foreignKeyBuilder.add(new ForeignKeySchema(foreignKeyStatement.getText(tableIndex), foreignKeyStatement.getText(onDeleteIndex), foreignKeyStatement.getText(onUpdateIndex), fromColumns, toColumns));
                }
            }
            foreignKeys = SetBuilders.build(foreignKeyBuilder);
        } catch (Throwable e) {
            Closeables.closeFinally(foreignKeyStatement, e);
            throw e;
        }
        Closeables.closeFinally(foreignKeyStatement, null);
        SqliteStatement indexStatement = sqliteConnection.prepare("PRAGMA index_list(`" + tableName + "`)");
        try {
            int indexNameIndex = ColumnLookup.indexOf(indexStatement, "name");
            int originIndex = ColumnLookup.indexOf(indexStatement, "origin");
            int uniqueIndex = ColumnLookup.indexOf(indexStatement, "unique");
            // If any of the three needed columns is missing from the result, indices is null,
            // meaning unknown, rather than an empty set.
            if (indexNameIndex != -1 && originIndex != -1 && uniqueIndex != -1) {
                OrderedSetBuilder indexBuilder = new OrderedSetBuilder();
                // One unreadable index leaves the whole index set unknown.
                boolean allIndicesRead = true;
                while (indexStatement.step()) {
                    // Only indices whose origin is "c", created by CREATE INDEX, are read. Those
                    // that SQLite makes for UNIQUE or PRIMARY KEY constraints are skipped.
                    if ("c".equals(indexStatement.getText(originIndex))) {
                        // An index counts as unique only when the unique column equals exactly 1.
                        IndexSchema index = SchemaQueries.readIndex(sqliteConnection, indexStatement.getText(indexNameIndex), indexStatement.getLong(uniqueIndex) == 1);
                        if (index != null) {
                            indexBuilder.add(index);
                        } else {
                            allIndicesRead = false;
                            break;
                        }
                    }
                }
                indices = allIndicesRead ? SetBuilders.build(indexBuilder) : null;
            } else {
                indices = null;
            }
        } catch (Throwable e) {
            Closeables.closeFinally(indexStatement, e);
            throw e;
        }
        Closeables.closeFinally(indexStatement, null);
        // foreignKeys is always built, possibly empty, while indices may be null when the index
        // list could not be fully read.
        return new TableSchema(tableName, columns, foreignKeys, indices);
    }
}
