package com.dalbenex.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dalbenex.orm.util.ContextUtil;
import com.orm.SugarDb;

import java.util.HashSet;
import java.util.Set;

/**
 * Holds the database of the records. Unlike Sugar 1.5, getSugarContext() answers null until
 * init has been called.
 */
public class SugarContext {

    private static SugarContext instance = null;

    private final Context context;
    private final SugarDb sugarDb;
    private final Set<Class<?>> createdTables = new HashSet<>();
    private SQLiteDatabase database;

    private SugarContext(Context context) {
        this.context = context;
        // Sugar 1.5's helper opens the database named by the DATABASE, VERSION and QUERY_LOG
        // meta-data. Its schema work is skipped: it knows only com.orm entities and annotations, so
        // each record class gets its table from SugarRecord when it is first used.
        this.sugarDb = new SugarDb(context) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * A second call with the same context keeps the open database; another context replaces it.
     */
    public static synchronized void init(Context context) {
        if (instance != null && instance.context == context) {
            return;
        }
        terminate();
        ContextUtil.init(context);
        instance = new SugarContext(context);
    }

    public static SugarContext getSugarContext() {
        return instance;
    }

    public static synchronized void terminate() {
        if (instance == null) {
            return;
        }
        synchronized (instance) {
            if (instance.database != null) {
                instance.database.close();
            }
        }
        ContextUtil.terminate();
        instance = null;
    }

    /**
     * The database, with the table of the given record class created if it is not there yet.
     */
    synchronized SQLiteDatabase getDatabase(Class<?> type) {
        if (database == null) {
            database = sugarDb.getDB();
        }
        if (!createdTables.contains(type)) {
            database.execSQL(SugarRecord.createTableSql(type));
            createdTables.add(type);
        }
        return database;
    }
}
