/*
 * The application's OrmLite database, which fixes the file name, the schema version and the table
 * list. It is created through initialize and then read through getInstance. Raising
 * DATABASE_VERSION makes the base class run onUpgrade with the stored old version.
 */
package com.welrilia.db;

import android.content.Context;

import com.welrilia.activity.groups.MyGroups;
import com.welrilia.activity.searchlocation.SavedLocation;
import com.welrilia.dal.entities.Alert;
import com.welrilia.dal.entities.IllnessForm;
import com.welrilia.dal.entities.IllnessToIllnessForm;
import com.welrilia.dal.entities.Notification;
import com.welrilia.dal.entities.illness.Illness;
import com.welrilia.dal.entities.illness.MyIllness;
import com.welrilia.dal.entities.illness.SHealthIllness;
import com.welrilia.dal.entities.illness.SponsoredMarker;
import com.welrilia.dal.interfaces.IEntity;
import com.welrilia.welrilia.R;

import java.util.ArrayList;
import java.util.List;

public final class WelriliaDatabase extends DatabaseManager {


    /**
     * Current schema version, and onUpgrade migrates any older number up to it.
     */
    public final static int DATABASE_VERSION = 11;

    public static final String DATABASE_NAME = "welrilia.db";

    private static WelriliaDatabase instance;

    private WelriliaDatabase(Context context) {
        super(context, DATABASE_NAME, DATABASE_VERSION, R.raw.ormlite_config);
    }

    /**
     * Must run before getInstance, which otherwise returns null, and calling it again replaces the
     * instance.
     */
    public static void initialize(Context context) {
        instance = new WelriliaDatabase(context);
    }

    public static WelriliaDatabase getInstance() {
        return instance;
    }

    @Override
    public List<Class<? extends IEntity>> getEntityTableList() {
        return getTables();
    }

    /**
     * Builds a fresh list on every call, so callers may change it. Order matters because
     * createTables and dropTables walk it front to back.
     */
    public static List<Class<? extends IEntity>> getTables() {
        List<Class<? extends IEntity>> entityTableList = new ArrayList<Class<? extends IEntity>>();
        entityTableList.add(MyIllness.class);
        entityTableList.add(SHealthIllness.class);
        entityTableList.add(Illness.class);
        entityTableList.add(SponsoredMarker.class);
        entityTableList.add(IllnessToIllnessForm.class);
        entityTableList.add(IllnessForm.class);
        entityTableList.add(Alert.class);
        entityTableList.add(Notification.class);
        entityTableList.add(SavedLocation.class);
        entityTableList.add(MyGroups.class);
        return entityTableList;
    }
}
