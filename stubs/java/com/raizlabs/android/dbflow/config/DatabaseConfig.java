// Stand-in for DBFlow's DatabaseConfig: names the class that describes one database; only the
// members the app calls.
package com.raizlabs.android.dbflow.config;

public final class DatabaseConfig {
    private final Class<?> databaseClass;

    private DatabaseConfig(Class<?> databaseClass) {
        this.databaseClass = databaseClass;
    }

    Class<?> getDatabaseClass() {
        return databaseClass;
    }

    public static final class Builder {
        private final Class<?> databaseClass;

        public Builder(Class<?> databaseClass) {
            if (databaseClass == null) throw new NullPointerException("databaseClass");
            this.databaseClass = databaseClass;
        }

        public DatabaseConfig build() {
            return new DatabaseConfig(databaseClass);
        }
    }
}
