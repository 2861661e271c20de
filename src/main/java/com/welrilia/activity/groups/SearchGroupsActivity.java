/*
 * Group search screen. It reads the location, the starting query and the "my groups" mode from the
 * intent, and lets SearchGroupsItemAdapter fetch and hold the results. adapter.search is triggered
 * three ways: the first load at the end of onCreate, a submitted or debounced typed query, and
 * scrolling to the list end, which asks for the next page. The adapter reports when loads start
 * and end so the matching progress bar shows, and a data observer swaps the list for the "no
 * groups" text when a result is empty. Tapping a group opens GroupDetailActivity with its id and
 * Foursquare id.
 */
package com.welrilia.activity.groups;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrilia.activity.BackButtonActivity;
import com.welrilia.api.json_dal.group.GetGroupsJson;
import com.welrilia.welrilia.R;
import com.welrilia.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class SearchGroupsActivity extends BackButtonActivity {


    /**
     * Intent extra keys read in onCreate. A missing string extra becomes an empty string, and a
     * missing MY_GROUPS flag means false.
     */
    public static final String SEARCH_LOCATION = "searchLocation";
    public static final String SEARCH_QUERY = "searchQuery";
    public static final String MY_GROUPS = "myGroups";

    /**
     * Current query, shared by the scroll and text listeners. It is written only on the UI thread,
     * since timer tasks post their work with runOnUiThread.
     */
    private String searchQuery = "";
    /**
     * Replaced on every text change because a cancelled Timer cannot schedule again.
     */
    private Timer timer = new Timer();
    /**
     * Debounce delay: if the letters of "flu" are typed less than 500 ms apart, only the search
     * for "flu" runs.
     */
    private final long DELAY = 500; // in ms
    private boolean myGroups = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_groups);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        myGroups = getIntent().getBooleanExtra(MY_GROUPS, false);

        setTitle(myGroups ? "My Groups" : "Group Search");

        String searchLocation = getIntent().getStringExtra(SEARCH_LOCATION);
        if(searchLocation == null) searchLocation = "";
        searchQuery = getIntent().getStringExtra(SEARCH_QUERY);
        if(searchQuery == null) searchQuery = "";

        // Only one of the two section headers is made visible, matching the mode.
        if(myGroups)
            findViewById(R.id.my_groups_header).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.nearby_groups_header).setVisibility(View.VISIBLE);

        final ProgressBar progressBarCenter = (ProgressBar)findViewById(R.id.progressBarCenter);
        final ProgressBar progressBarBottom = (ProgressBar)findViewById(R.id.progressBarBottom);
        final TextView errorTextView = (TextView)findViewById(R.id.search_group_no_groups_found);
        final RecyclerView recyclerView = (RecyclerView)findViewById(R.id.search_group_results_container);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter keeps all paging state; this screen only supplies queries and reacts to its
        // callbacks.
        final SearchGroupsItemAdapter adapter = new SearchGroupsItemAdapter(searchLocation, myGroups, new SearchGroupsItemAdapter.OnSearchGroupItemClickListener() {

            @Override
            public void onSearchGroupItemClicked(GetGroupsJson.Group groupItem) {
                Intent intent = new Intent(SearchGroupsActivity.this, GroupDetailActivity.class);
                intent.putExtra(GroupDetailActivity.GROUP_ID, groupItem.getId());
                intent.putExtra(GroupDetailActivity.FOURSQUARE_ID, groupItem.getFourSquareId());
                startActivity(intent);
            }

        }, new SearchGroupsItemAdapter.OnGroupSearchListener() {
            @Override
            public void searchStart(boolean pagination) {
                // A page load shows the bottom bar so the rows already loaded stay visible; a new
                // search uses the centre bar.
                if(pagination)
                    progressBarBottom.setVisibility(View.VISIBLE);
                else
                    progressBarCenter.setVisibility(View.VISIBLE);
            }

            @Override
            public void searchEnd(boolean pagination) {
                if(pagination)
                    progressBarBottom.setVisibility(View.GONE);
                else
                    progressBarCenter.setVisibility(View.GONE);
            }
        });

        // Fires on each notifyDataSetChanged from the adapter, so an empty answer, including a
        // failed new search, shows the error text instead of the list.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if(adapter.getItemCount() <= 0) {
                    recyclerView.setVisibility(View.GONE);
                    errorTextView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    errorTextView.setVisibility(View.GONE);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls count. With 8 children shown, first visible position 12
                // and 20 items, 8 + 12 >= 20 asks for the next page. The adapter ignores the
                // request while loading or once the total is reached.
                if(dy > 0)
                if (layoutManager.getChildCount() + layoutManager.findFirstVisibleItemPosition() >= layoutManager.getItemCount()) {
                    adapter.search(searchQuery, true);
                }

            }
        });

        final SearchView searchView = (SearchView)findViewById(R.id.search_more_groups);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint("Search for groups...");
        // The query listener is attached only after this, so the starting text fills the box
        // without searching; the call at the end of onCreate does that.
        searchView.setQuery(searchQuery, true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // A submit searches at once. The adapter skips text equal to its last new search, so
            // submitting right after a debounced search of the same text does nothing.
            @Override public boolean onQueryTextSubmit(String s) {
                Utils.hideSoftKeyboard(searchView);
                searchView.clearFocus();
                searchQuery = s;
                adapter.search(searchQuery, false);
                return true;
            }
            // The task runs on the Timer's own thread, so the adapter call is posted back to the
            // UI thread.
            @Override public boolean onQueryTextChange(final String s) {
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                searchQuery = s;
                                adapter.search(searchQuery, false);
                            }
                        });
                    }
                }, DELAY);
                // Returning false leaves the SearchView's default handling of the change in place.
                return false;
            }
        });

        // Runs even for an empty query, since the adapter's last query starts as null and so never
        // matches.
        adapter.search(searchQuery, false);
    }

    @Override
    public void finish() {
        // Reverses the slide-in set in onCreate.
        super.finish();
        overridePendingTransition(R.anim.slide_in_from_left,R.anim.slide_out_to_right);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the timer's thread and drops a search still pending from typing.
        timer.cancel();
    }
}
