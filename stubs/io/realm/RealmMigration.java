// Stand-in for Realm's RealmMigration: the interface helpers/RealmMigration implements.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
