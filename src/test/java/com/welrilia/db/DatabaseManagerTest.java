package com.welrilia.db;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.welrilia.bll.controllers.MyIllnessController;
import com.welrilia.dal.entities.illness.MyIllness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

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
		SQLiteDatabase db = WelriliaDatabase.getInstance().getWritableDatabase();
		db.execSQL("DROP TABLE `MyIllness`");
		db.execSQL("CREATE TABLE `MyIllness` (`time_stamp` VARCHAR, `illness_word` VARCHAR, `illness_form_id` BIGINT,"
				+ " `lat` DOUBLE PRECISION, `lon` DOUBLE PRECISION, `id` INTEGER PRIMARY KEY AUTOINCREMENT)");
		db.setVersion(9);
		WelriliaDatabase.getInstance().close();

		WelriliaDatabase.initialize(RuntimeEnvironment.getApplication());
		MyIllness illness = new MyIllness();
		illness.setReportId(77);
		new MyIllnessController().insert(illness);

		assertEquals(77, new MyIllnessController().loadAll().get(0).getReportId());
	}
}
