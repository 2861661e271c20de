package com.welrilia.activity.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welrilia.activity.ScreenTestSupport;
import com.welrilia.activity.ShareReportActivity;
import com.welrilia.bll.controllers.IllnessFormController;
import com.welrilia.dal.entities.IllnessForm;
import com.welrilia.event.ReportSharedEvent;
import com.welrilia.welrilia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest extends ScreenTestSupport {

	public static class Events {
		final List<ReportSharedEvent> shared = new ArrayList<ReportSharedEvent>();

		public void onEvent(ReportSharedEvent event) {
			shared.add(event);
		}
	}

	@Test
	public void reportWithoutALocationGivesTheToast() throws Exception {
		downloadForms();
		signIn();
		Intent intent = new Intent().putExtra("can_write_fever", false).putExtra("startWithAnimation", true);
		ReportActivity activity = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
		RecyclerView grid = (RecyclerView) activity.findViewById(R.id.lvIllness);
		View report = activity.findViewById(R.id.reportAnonymouslyBtn);
		assertFalse(report.isEnabled());

		grid.findViewHolderForAdapterPosition(0).itemView.performClick();
		assertTrue(report.isEnabled());
		report.performClick();

		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.cant_detect_location_error), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void reportIsSharedWithTheTickedGroup() throws Exception {
		downloadForms();
		signIn();
		callSignedIn("addFollow.php", "group_id=3");
		IllnessForm cough = form("Cough");
		Events events = new Events();
		EventBus.getDefault().register(events);
		try {
			Intent intent = new Intent().putExtra(ReportActivity.ILLNESS_IDS, new long[] {cough.getId()});
			ShareReportActivity activity = Robolectric.buildActivity(ShareReportActivity.class, intent).setup().get();
			RecyclerView groups = (RecyclerView) activity.findViewById(R.id.recycler_view);
			View share = activity.findViewById(R.id.share_anonymously_btn);
			await(() -> groups.getAdapter().getItemCount() == 1 && groups.findViewHolderForAdapterPosition(0) != null);
			View row = groups.findViewHolderForAdapterPosition(0).itemView;
			assertEquals("Echo Park Daycare", ((TextView) row.findViewById(R.id.group_item_name)).getText().toString());
			assertFalse(share.isEnabled());

			row.performClick();
			assertEquals(View.VISIBLE, row.findViewById(R.id.group_item_tick).getVisibility());
			((EditText) activity.findViewById(R.id.note)).setText("Stay home if you cough");
			share.performClick();
			await(activity::isFinishing);

			assertEquals("3", events.shared.get(0).getGroupIds().get(0));
			JsonObject group = callSignedIn("getGroupProfile.php", "group_id=3&per_page=100");
			assertTrue(group.toString(), group.toString().contains("Stay home if you cough"));
		} finally {
			EventBus.getDefault().unregister(events);
		}
	}

	private static IllnessForm form(String name) {
		for (IllnessForm form : new IllnessFormController().loadSingle()) {
			if (form.getName().equals(name))
				return form;
		}
		throw new AssertionError("No form " + name);
	}
}
