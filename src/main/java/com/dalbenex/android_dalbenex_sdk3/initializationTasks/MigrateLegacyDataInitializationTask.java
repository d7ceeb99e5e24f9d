/*
 * Moves legacy persisted data (saved user, cart, benched items, favorites) into the current store,
 * guarded by a persisted migration flag so later starts skip the work. Everything runs
 * synchronously. Cleanup and setting the flag happen whether or not an upgrade was detected, so a
 * first run with nothing to migrate still marks the data as migrated.
 */
package com.dalbenex.android_dalbenex_sdk3.initializationTasks;

import com.dalbenex.android_dalbenex_sdk3.managers.DalbenexContextManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.LegacyDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.PersistedApplicationStateFusedDataManager;

/**
 * Initialization task to run the migration of legacy persisted data
 */
public class MigrateLegacyDataInitializationTask extends InitializationTask {

    private final static String MIGRATE_LEGACY_DATA_TASK = "MigrateLegacyDataInitializationTask";

    public MigrateLegacyDataInitializationTask() {
    }

    @Override
    public void startTask() {

        // skip if already migrated
        if (PersistedApplicationStateFusedDataManager.getInstance().hasBeenMigrated()) {
            // This check comes before IN_PROGRESS is set, so an already-migrated run goes straight
            // from NEEDS_STARTING to COMPLETE.
            super.setStatus(Status.COMPLETE);
            return;
        }

        // begin task
        super.setStatus(Status.IN_PROGRESS);

        // The legacy manager is obtained with the application context.
        LegacyDataManager manager = LegacyDataManager.getInstance(DalbenexContextManager.getApplicationContext());

        // When no upgrade is detected the migrate calls are skipped, but cleanup and the flag
        // below still run.
        if (manager.isUpgradingFromPrevVersion()) {

            // migrate saved data
            manager.migrateSavedUser();
            manager.migrateCart();
            manager.migrateBenchedItems();
            manager.migrateFavorites();
        }

        // clean up
        LegacyDataManager.finish();

        // set migration flag
        PersistedApplicationStateFusedDataManager.getInstance().setHasBeenMigrated(true);

        // migration complete
        super.setStatus(Status.COMPLETE);

    }

    @Override
    public String getTaskName() {
        return MIGRATE_LEGACY_DATA_TASK;
    }
}
