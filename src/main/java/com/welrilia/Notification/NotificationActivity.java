/*
 * Lists notifications in a vertical RecyclerView. A single NotificationAdapter feeds both the rows
 * and the sticky header decoration, so the headers follow the rows. getRecyclerView exposes the
 * list, and it returns null until onCreate has run.
 */
package com.welrilia.Notification;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.welrilia.activity.BackButtonActivity;
import com.welrilia.welrilia.R;

/**
 * Notification history under day headers. The adapter sets the result when a row is tapped.
 */
public class NotificationActivity extends BackButtonActivity {

	private RecyclerView recyclerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);
		setTitle(R.string.notifications_title);

		recyclerView = (RecyclerView) findViewById(R.id.notification_recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		NotificationAdapter adapter = new NotificationAdapter(this);
		recyclerView.setAdapter(adapter);
		// The decoration takes the same adapter as its header source, so headers are computed from
		// the same data as the rows.
		recyclerView.addItemDecoration(new StickyRecyclerHeadersDecoration(adapter));
	}

	public RecyclerView getRecyclerView() {
		return recyclerView;
	}
}
