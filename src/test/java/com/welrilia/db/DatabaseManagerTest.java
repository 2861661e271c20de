/*
 * Recreates stores from older schema versions by reshaping tables in the open database, setting
 * its version number back and closing it. WelriliaDatabase.initialize then reopens the file, which
 * brings the upgrade step for that version into play. Afterwards, inserts through the controllers
 * show that the columns and the table added by the upgrade are present.
 */
package com.welrilia.db;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.welrilia.activity.groups.MyGroups;
import com.welrilia.bll.controllers.MyGroupsController;
import com.welrilia.bll.controllers.MyIllnessController;
import com.welrilia.bll.controllers.SponsoredMarkerController;
import com.welrilia.dal.entities.illness.MyIllness;
import com.welrilia.dal.entities.illness.SponsoredMarker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseManagerTest {

	@Before
	public void openStore() {
		// What WelriliaApp.onCreate does first.
		WelriliaDatabase.initialize(RuntimeEnvironment.getApplication());
	}

	@Test
	public void version9StoreGainsTheReportIdColumnOnUpgrade() {
		// MyIllness is rebuilt without its report_id column, in the shape of a version 9 store.
		SQLiteDatabase db = WelriliaDatabase.getInstance().getWritableDatabase();
		db.execSQL("DROP TABLE `MyIllness`");
		db.execSQL("CREATE TABLE `MyIllness` (`time_stamp` VARCHAR, `illness_word` VARCHAR, `illness_form_id` BIGINT,"
				+ " `lat` DOUBLE PRECISION, `lon` DOUBLE PRECISION, `id` INTEGER PRIMARY KEY AUTOINCREMENT)");
		// With the version set to 9, reopening must add report_id back.
		db.setVersion(9);
		// Closing the database forces the next initialize to reopen the file and read the stored
		// version.
		WelriliaDatabase.getInstance().close();

		WelriliaDatabase.initialize(RuntimeEnvironment.getApplication());
		MyIllness illness = new MyIllness();
		illness.setReportId(77);
		new MyIllnessController().insert(illness);

		// Reading back 77 shows that the report_id column exists again.
		assertEquals(77, new MyIllnessController().loadAll().get(0).getReportId());
	}

	@Test
	public void version6StoreGainsTheSponsorColumnsAndTheGroupsTableOnUpgrade() {
		SQLiteDatabase db = WelriliaDatabase.getInstance().getWritableDatabase();
		// MyGroups is dropped, and four columns are removed from SponsoredMarkers.
		db.execSQL("DROP TABLE `MyGroups`");
		for (String column : new String[] {"advertiser_id", "special_offers_link", "special_offers_img", "status"})
			db.execSQL("ALTER TABLE SponsoredMarkers DROP COLUMN " + column);
		// The index goes before its column because SQLite will not drop a column that an index
		// still uses.
		db.execSQL("DROP INDEX MyIllness_report_id_idx");
		db.execSQL("ALTER TABLE `MyIllness` DROP COLUMN report_id");
		// Version 6 means the reopen must restore the groups table, the sponsor columns and
		// report_id.
		db.setVersion(6);
		WelriliaDatabase.getInstance().close();

		WelriliaDatabase.initialize(RuntimeEnvironment.getApplication());
		// Both inserts succeeding shows that the MyGroups table and the SponsoredMarkers columns
		// are back.
		assertTrue(new MyGroupsController().insert(new MyGroups()));
		assertTrue(new SponsoredMarkerController().insert(new SponsoredMarker()));
	}
}
