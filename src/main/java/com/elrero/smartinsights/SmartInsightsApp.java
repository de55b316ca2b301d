package com.elrero.smartinsights;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.orm.SugarApp;
import com.elrero.smartinsights.helpers.RealmMigration;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * Application class: SugarApp initialises Sugar, then Realm and the shared ImageLoader are set up.
 */
public class SmartInsightsApp extends SugarApp {

    @Override
    public void onCreate() {
        super.onCreate();
        Realm.init(this);
        // RealmMigration changes nothing for any version pair, so the schema stays at version 0.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder().schemaVersion(0).migration(new RealmMigration()).build());
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
