// A stand-in for ActiveAndroid, which the registry does not serve: only the members this app calls.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Opens the SQLite database "launcher.db" and creates a table for every registered model class.
 * dispose() closes it (so the file can be replaced); the next access or initialize opens it again.
 */
public final class ActiveAndroid {

    private static final String DATABASE_NAME = "launcher.db";

    private static Configuration sConfiguration;
    private static SQLiteOpenHelper sHelper;

    private ActiveAndroid() {
    }

    /**
     * Opens the database for this configuration, closing one opened before.
     */
    public static synchronized void initialize(Configuration configuration) {
        dispose();
        sConfiguration = configuration;
        getDatabase();
    }

    /**
     * Harmless after initialize(Configuration) with the same application: it only reopens a disposed
     * database. For another application the model classes registered before are kept.
     */
    public static synchronized void initialize(Context context) {
        Configuration configuration = new Configuration(context, sConfiguration != null
                ? sConfiguration.modelClasses : new ArrayList<Class<? extends Model>>());
        if (sConfiguration != null && sConfiguration.context == configuration.context) {
            getDatabase();
            return;
        }
        initialize(configuration);
    }

    /**
     * The open database, reopened after dispose(). Used by Model and the queries.
     */
    public static synchronized SQLiteDatabase getDatabase() {
        if (sConfiguration == null) {
            throw new IllegalStateException("ActiveAndroid is not initialized");
        }
        if (sHelper == null) {
            sHelper = new DatabaseHelper(sConfiguration);
        }
        return sHelper.getWritableDatabase();
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }

    /**
     * Closes the database file.
     */
    public static synchronized void dispose() {
        if (sHelper != null) {
            sHelper.close();
            sHelper = null;
        }
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        private final Configuration configuration;

        DatabaseHelper(Configuration configuration) {
            super(configuration.context, DATABASE_NAME, null, 1);
            this.configuration = configuration;
            // Without write-ahead logging every commit is in the file itself, so a copy of it is
            // a complete backup.
            setWriteAheadLoggingEnabled(false);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (Class<? extends Model> type : configuration.modelClasses) {
                db.execSQL(Model.createTableSql(type));
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
