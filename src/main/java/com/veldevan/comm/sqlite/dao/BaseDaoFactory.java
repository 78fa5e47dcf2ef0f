/*
 * Opens imi_home.db once per process and hands out one BaseDao per class over that single
 * connection, caching each so its table is created only once. The instance is built lazily from
 * BaseApplication's context.
 */
package com.veldevan.comm.sqlite.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.veldevan.comm.BaseApplication;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's own database (imi_home.db in the app's database folder) and one dao per class kept
 * in it.
 */
public class BaseDaoFactory {
    public static final String DB_NAME = "imi_home.db";
    /**
     * Volatile so the double-checked null test in getInstance never sees a half-built factory.
     */
    private static volatile BaseDaoFactory sInstance;
    private final SQLiteDatabase mDatabase;
    private final Map<Class<?>, BaseDao<?>> mDaos = new HashMap<>();

    private BaseDaoFactory(Context context) {
        File file = context.getDatabasePath(DB_NAME);
        File dir = file.getParentFile();
        // Creates the databases folder first, since opening a database file in a missing folder
        // fails.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        mDatabase = SQLiteDatabase.openOrCreateDatabase(file, null);
    }

    /** The factory over the application's database (BaseApplication must be set up). */
    public static BaseDaoFactory getInstance() {
        if (sInstance == null) {
            synchronized (BaseDaoFactory.class) {
                if (sInstance == null) {
                    sInstance = new BaseDaoFactory(BaseApplication.getAppContext());
                }
            }
        }
        return sInstance;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> BaseDaoInterface<T> getBaseDao(Class<T> clazz) {
        BaseDao<T> dao = (BaseDao<T>) mDaos.get(clazz);
        if (dao == null) {
            dao = new BaseDao<>(mDatabase, clazz);
            mDaos.put(clazz, dao);
        }
        return dao;
    }
}
