// Stand-in for DBFlow (no registry serves a version with this API for AndroidX): only the members
// the app calls. init opens one SQLite database per configured database class.
package com.raizlabs.android.dbflow.config;

import java.util.HashMap;
import java.util.Map;

public final class FlowManager {
    private static final Map<Class<?>, DatabaseDefinition> DATABASES = new HashMap<>();

    private FlowManager() {
    }

    /** Opens (creating when missing) the database of every DatabaseConfig in the config. */
    public static synchronized void init(FlowConfig config) {
        for (DatabaseConfig databaseConfig : config.getDatabaseConfigs()) {
            DatabaseDefinition definition =
                    new DatabaseDefinition(config.getContext(), databaseConfig.getDatabaseClass());
            definition.open();
            DATABASES.put(databaseConfig.getDatabaseClass(), definition);
        }
    }
}
