/*
 * Base SQLite helper built on OrmLite that creates, drops and migrates tables for whatever entity
 * classes a subclass returns from getEntityTableList. onCreate and clearDb create every listed
 * table, and dropTables removes them in list order. onUpgrade either rebuilds the schema or adds
 * columns and tables step by step, depending on the old version. clearTables resets only the
 * chosen tables, and the form downloader uses it to replace its data.
 */
package com.welrilia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.welrilia.activity.groups.MyGroups;
import com.welrilia.bll.controllers.MyIllnessController;
import com.welrilia.bll.controllers.NotificationController;
import com.welrilia.bll.controllers.SponsoredMarkerController;
import com.welrilia.dal.entities.Entity;
import com.welrilia.dal.entities.Notification;
import com.welrilia.dal.entities.illness.SponsoredMarker;
import com.welrilia.dal.interfaces.IEntity;

import java.sql.SQLException;
import java.util.List;

public abstract class DatabaseManager extends OrmLiteSqliteOpenHelper {

    public DatabaseManager(Context context, String databaseName, int databaseVersion) {
        super(context, databaseName, null, databaseVersion);
    }

    /**
     * The extra int is the raw resource id of an OrmLite table config file, and it is passed
     * through to the helper.
     */
    public DatabaseManager(Context context, String databaseName, int databaseVersion, int configFile) {
        super(context, databaseName, null, databaseVersion, configFile);
    }

    /**
     * Runs only when the database has no schema yet, and any table failure surfaces as a
     * RuntimeException from createTables.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        createTables(connectionSource);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys=ON; encoding = \"UTF-8\";");
        }
    }

    /**
     * Empties the whole database by dropping every listed table and recreating it, so all rows are
     * lost. An error in either pass throws a RuntimeException.
     */
    public void clearDb() {
        dropTables(getConnectionSource());
        createTables(getConnectionSource());
    }

    /**
     * Resets only the given tables, dropping and recreating each in argument order. A failure is
     * logged and the loop moves on to the next class, so one bad class still leaves the others
     * reset. Unlike clearDb, it never throws.
     */
    public void clearTables(Class<? extends Entity>... classes) {
        for (Class<? extends Entity> cl : classes) {
            try {
                TableUtils.dropTable(connectionSource, cl, true);
                TableUtils.createTable(connectionSource, cl);
            } catch (SQLException e) {
                Log.e(DatabaseManager.class.getName(), "Can't create tables", e);
            }
        }
    }

    /**
     * Cases from 4 onward have no break, so each step also runs every later one. Example: from
     * version 5 it adds the two Notifications string columns, then the four SponsoredMarkers
     * columns, then creates MyGroups, then adds report_id to MyIllness. Versions 1 to 3 instead
     * drop and recreate all tables and stop there. Any exception is printed and swallowed, leaving
     * the later steps unapplied.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            Log.d("Version", "Old version " + oldVersion + " new version " + newVersion);
            switch (oldVersion) {
                case 1:
                case 2:
                case 3:
                    // Rebuilds from scratch, so all existing data in the listed tables is
                    // discarded.
                    dropTables(connectionSource);
                    onCreate(sqLiteDatabase, connectionSource);
                    break;
                case 4:
                    Dao<Notification, Integer> notificationDao = new NotificationController().getDao();
                    notificationDao.executeRawNoArgs("ALTER TABLE `Notifications` ADD COLUMN illness_form_id INTEGER;");
                    notificationDao.executeRawNoArgs("ALTER TABLE `Notifications` ADD COLUMN lat REAL;");
                    notificationDao.executeRawNoArgs("ALTER TABLE `Notifications` ADD COLUMN lon REAL;");
                case 5:
                    Dao<Notification, Integer> notificationDaoo = new NotificationController().getDao();
                    notificationDaoo.executeRawNoArgs("ALTER TABLE `Notifications` ADD COLUMN illness_word VARCHAR;");
                    notificationDaoo.executeRawNoArgs("ALTER TABLE `Notifications` ADD COLUMN illness_location VARCHAR;");
                case 6:
                case 7:
                    Dao<SponsoredMarker, Integer> sponsoredMarkerDao = new SponsoredMarkerController().getDao();
                    sponsoredMarkerDao.executeRawNoArgs("ALTER TABLE SponsoredMarkers ADD COLUMN advertiser_id INTEGER;");
                    sponsoredMarkerDao.executeRawNoArgs("ALTER TABLE SponsoredMarkers ADD COLUMN special_offers_link VARCHAR;");
                    sponsoredMarkerDao.executeRawNoArgs("ALTER TABLE SponsoredMarkers ADD COLUMN special_offers_img VARCHAR;");
                    sponsoredMarkerDao.executeRawNoArgs("ALTER TABLE SponsoredMarkers ADD COLUMN status VARCHAR;");
                case 8:
                    TableUtils.createTable(connectionSource, MyGroups.class);
                case 9:
                case 10:
                    new MyIllnessController().getDao().executeRawNoArgs("ALTER TABLE `MyIllness` ADD COLUMN report_id INTEGER;");
                default:
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entity classes this database manages, and their list order is the order in which tables are
     * created and dropped.
     */
    protected abstract List<Class<? extends IEntity>> getEntityTableList();

    /**
     * Creates tables one by one and stops at the first failure, rethrowing it unchecked, so the
     * tables created before it remain.
     */
    protected void createTables(ConnectionSource connectionSource) {
        try {
            Log.i(DatabaseManager.class.getName(), "createTables");
            List<Class<? extends IEntity>> entityTableList = getEntityTableList();
            for (Class<?> tableClass : entityTableList) {
                TableUtils.createTable(connectionSource, tableClass);
            }
        } catch (SQLException e) {
            Log.e(DatabaseManager.class.getName(), "Can't create tables", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * The true flag tells OrmLite to ignore drop errors, such as a missing table, so this also
     * works on a partly created schema.
     */
    protected void dropTables(ConnectionSource connectionSource) {
        try {
            Log.i(DatabaseManager.class.getName(), "dropTables");
            List<Class<? extends IEntity>> entityTableList = getEntityTableList();
            for (Class<?> tableClass : entityTableList) {
                TableUtils.dropTable(connectionSource, tableClass, true);
            }
        } catch (SQLException e) {
            Log.e(DatabaseManager.class.getName(), "Can't drop tables", e);
            throw new RuntimeException(e);
        }
    }
}
