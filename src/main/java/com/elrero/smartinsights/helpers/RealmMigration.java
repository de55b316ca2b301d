/*
 * Gives Realm a migration whose migrate method makes no schema changes.
 */
package com.elrero.smartinsights.helpers;

import io.realm.DynamicRealm;

public class RealmMigration implements io.realm.RealmMigration {
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
    }
}
