// Stand-in for Realm's RealmConfiguration: what the Application builds and sets as default.
// The store lives in memory and starts empty in every process, so there is no file whose
// schema version could differ and the migration never runs.
package io.realm;

public class RealmConfiguration {

    public static class Builder {

        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder migration(RealmMigration migration) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
