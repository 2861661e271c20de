/*
 * Screen that lists illness filters through FilterItemViewAdapter with sticky section headers.
 * Choosing a row saves that form's unique id in AppSettings, logs a Flurry event, returns
 * RESULT_OK and closes. The "horizontalTransition" boolean extra picks both the enter animation in
 * onCreate and the exit animation in finish, so the two stay paired. A Flurry session opens in
 * onStart and ends in onStop.
 */
package com.welrilia.activity.filter;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.welrilia.AppSettings;
import com.welrilia.activity.Analytics;
import com.welrilia.activity.BackButtonActivity;
import com.welrilia.dal.entities.IllnessForm;
import com.welrilia.flurry.FlurryAgent;
import com.welrilia.welrilia.R;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.HashMap;
import java.util.Map;

public class FiltersActivity extends BackButtonActivity implements FilterItemViewAdapter.OnFilterItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filters);
        // True slides in from the right like a pushed page; otherwise the screen rises from the
        // bottom over a still background.
        if(getIntent().getBooleanExtra("horizontalTransition", false)) {
            overridePendingTransition(R.anim.slide_in_from_right,R.anim.slide_out_to_left);
        } else
            overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.nothing);
        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.listView);
        setTitle(R.string.filter_activity_title);
        setActionBarBackgroundColor(Color.WHITE);

        FilterItemViewAdapter adapter = new FilterItemViewAdapter(this);
        // The decoration gets the same adapter instance, so its header ids always match the rows
        // shown.
        StickyRecyclerHeadersDecoration headersDecoration = new StickyRecyclerHeadersDecoration(adapter);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(headersDecoration);

    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, Analytics.FLURRY_API_KEY);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Reverses whichever entry animation onCreate chose, using the same extra.
        if(getIntent().getBooleanExtra("horizontalTransition", false)) {
            overridePendingTransition(R.anim.slide_in_from_left,R.anim.slide_out_to_right);
        } else
            overridePendingTransition(R.anim.nothing, R.anim.slide_out_to_bottom);

    }

    @Override
    public void onItemClick(IllnessForm illness) {
        // A positive id logs the form's name; zero or less, as for the "My Reports" row, is logged
        // under a fixed label.
        long selectedFilterId = illness.getUniqueId();
        AppSettings.setSelectedFilterId(selectedFilterId);
        Map<String, String> map = new HashMap<String, String>();
        map.put("Screen Name", "Illness Map");
        map.put("Map Name", selectedFilterId > 0 ? illness.getName() : "My Reports");
        FlurryAgent.logEvent("Select Illness", map);
        // Only this path sets RESULT_OK; leaving the screen any other way sets no result here.
        setResult(RESULT_OK);
        finish();
    }
}
