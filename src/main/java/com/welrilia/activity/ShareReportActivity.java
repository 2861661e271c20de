/*
 * Lets the user pick one or more groups from a paged, server-loaded list and share illness reports
 * with them, with an optional note. The inner adapter fetches the first page of groups when it is
 * built, and a further page whenever the list is scrolled to its bottom. Tapping a row toggles its
 * id in the adapter's selectedGroupIds, which the share handler reads to build the request; a
 * group id passed in the intent starts out selected. On a successful share, an event carrying the
 * chosen ids is posted on the event bus and the screen closes.
 */
package com.welrilia.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.api.connection.gateway.DomainGatewayResult;
import com.api.connection.gateway.interfaces.DomainGatewayHandler;
import com.welrilia.activity.report.ReportActivity;
import com.welrilia.api.gateways.BaseResultGateway;
import com.welrilia.api.gateways.group.GetGroupsGateway;
import com.welrilia.api.gateways.group.IllnessToGroupGateway;
import com.welrilia.api.json_dal.group.GetGroupsJson;
import com.welrilia.bll.controllers.IllnessFormController;
import com.welrilia.dal.entities.IllnessForm;
import com.welrilia.event.ReportSharedEvent;
import com.welrilia.flurry.FlurryAgent;
import com.welrilia.welrilia.R;
import com.welrilia.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareReportActivity extends BackButtonActivity {

    private EditText notes;
    /**
     * Enabled only while at least one group is selected; bindSelected sets it each time a row is
     * bound or toggled.
     */
    private Button shareAnonymouslyBtn;
    /**
     * Shared with the adapter, which shows it while a page is loading and hides it when the
     * response arrives.
     */
    private ProgressBar groupLoadingProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_report);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);

        setTitle("Share Your Report");

        groupLoadingProgressBar = (ProgressBar) findViewById(R.id.group_loading_progress_bar);
        // A separate spinner, shown while the share request is running.
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);

        notes = (EditText) findViewById(R.id.note);
        // Ids of the illness forms to share; each one is mapped to an illness id when the share
        // button is tapped.
        final long[] illnessIds = getIntent().getLongArrayExtra("illnessIds");
        shareAnonymouslyBtn = (Button) findViewById(R.id.share_anonymously_btn);


        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        final MyGroupAdapter myGroupAdapter = new MyGroupAdapter();
        recyclerView.setAdapter(myGroupAdapter);
        // The adapter constructor has already started the first page, so if that request is still
        // pending, the loading flag makes this call return at once.
        myGroupAdapter.loadGroups();
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only a downward scroll that has reached the end of the list asks for the next
                // page; loadGroups ignores the call while a page is loading or once every group is
                // in.
                if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                    myGroupAdapter.loadGroups();
                }
            }
        });

        // The id is added before any row is bound, so its row shows the tick and the share button
        // is enabled when that row is first bound.
        if (getIntent().hasExtra(ReportActivity.GROUP_ID)) {
            myGroupAdapter.selectedGroupIds.add(getIntent().getStringExtra(ReportActivity.GROUP_ID));
        }

        shareAnonymouslyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Map<String, String> flurryParams = new HashMap<>();
                // Only whether a note was typed is logged, not its text.
                flurryParams.put("message", Utils.isEmpty(notes.getText().toString()) ? "No message" : "Message typed");

                FlurryAgent.logEvent("Share button in Share Your Report screen tapped", flurryParams);

                List<Long> ids = new ArrayList<>();

                // Each stored form contributes the first id from its illness list; a form that
                // loads as null is skipped, so fewer ids than forms may be sent.
                for (Long illnessId : illnessIds) {
                    IllnessForm illnessForm = new IllnessFormController().loadById(illnessId);
                    if (illnessForm != null) {
                        ids.add(illnessForm.getIllnessIds().get(0));
                    }
                }

                ShareReportActivity.this.hideKeyboard();
                progressBar.setVisibility(View.VISIBLE);
                // The request carries the adapter's selection list and the note text as they are
                // at the moment of the tap.
                IllnessToGroupGateway illnessToGroupGateway = new IllnessToGroupGateway(myGroupAdapter.selectedGroupIds, ids, notes.getText().toString());
                illnessToGroupGateway.executeAsync(getActivity(), true, new BaseResultGateway.ResultCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        super.onSuccess(o);
                        // The event carries the same selection list that was sent with the
                        // request.
                        EventBus.getDefault().post(new ReportSharedEvent(myGroupAdapter.selectedGroupIds));
                        ShareReportActivity.this.finish();
                    }

                    @Override
                    public void onFailure() {
                        // The screen stays open for another try, without the spinner.
                        progressBar.setVisibility(View.GONE);
                    }
                });

            }
        });


        setActionBar();

    }

    /**
     * Adds a close button on the right of the action bar; it leaves through finish, so it gets the
     * same exit animation.
     */
    private void setActionBar() {
        ImageButton closeButton = new ImageButton(this);
        closeButton.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeButton.setBackgroundResource(R.drawable.custom_actionbar_button_bg);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareReportActivity.this.finish();
            }
        });
        addRightButton(closeButton);
    }


    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.nothing, R.anim.slide_out_to_bottom);
    }


    /**
     * Caches a group row's name, stats and tick views so that binding does not look them up again.
     */
    class MyGroupViewHolder extends RecyclerView.ViewHolder {

        TextView groupName;
        TextView groupStats;
        ImageView groupTick;


        public MyGroupViewHolder(View itemView) {
            super(itemView);
            groupName = (TextView) itemView.findViewById(R.id.group_item_name);
            groupStats = (TextView) itemView.findViewById(R.id.group_item_stats);
            groupTick = (ImageView) itemView.findViewById(R.id.group_item_tick);
        }

    }

    /**
     * Keeps groups in load order and appends each new page; the selection is stored as group ids
     * apart from the rows, so it survives rebinding and recycling.
     */
    class MyGroupAdapter extends RecyclerView.Adapter<MyGroupViewHolder> {

        private static final int PER_PAGE_RESULTS_COUNT = 20;
        /**
         * -1 means no page has come back yet, which lets the first load run whatever the value of
         * startIndex.
         */
        private int totalCount = -1;
        /**
         * Offset of the next page to request; it grows by each response's page count.
         */
        private int startIndex = 0;
        /**
         * Blocks overlapping requests; it is set before a request and cleared in its callback,
         * even when the result is empty.
         */
        private boolean loading = false;

        private List<String> selectedGroupIds;
        private List<GetGroupsJson.Group> groupList;

        public MyGroupAdapter() {
            selectedGroupIds = new ArrayList<>();
            groupList = new ArrayList<>();
            loadGroups();
        }

        public void loadGroups() {
            if (loading)
                return;

            // Loads while the total is unknown or not all groups are fetched. For example, if the
            // server reports a total of 45 and page counts of 20, 20 and 5, startIndex goes 0, 20,
            // 40, 45, and the next call does nothing because 45 > 45 is false.
            if (totalCount < 0 || totalCount > startIndex) {
                loading = true;
                // Later pages move the spinner to the bottom of the parent, near the end of the
                // list; the rule is added to the existing params and is never removed.
                if (startIndex != 0) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) groupLoadingProgressBar.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                }
                groupLoadingProgressBar.setVisibility(View.VISIBLE);
                GetGroupsGateway getMyGroupsGateway = new GetGroupsGateway("", "", true, PER_PAGE_RESULTS_COUNT, startIndex);
                getMyGroupsGateway.executeAsync(new DomainGatewayHandler<GetGroupsJson>() {
                    @Override
                    public void handleDomainGatewayResult(DomainGatewayResult<GetGroupsJson> getGroupsJsonDomainGatewayResult) {
                        groupLoadingProgressBar.setVisibility(View.GONE);
                        // A null at any level leaves totalCount and startIndex unchanged, so the
                        // next scroll to the bottom asks for the same page again.
                        if (getGroupsJsonDomainGatewayResult != null && getGroupsJsonDomainGatewayResult.getResult() != null && getGroupsJsonDomainGatewayResult.getResult().getMyGroupsJson() != null) {
                            totalCount = getGroupsJsonDomainGatewayResult.getResult().getMyGroupsJson().getTotalCount();
                            startIndex += getGroupsJsonDomainGatewayResult.getResult().getMyGroupsJson().getPageCount();
                            groupList.addAll(getGroupsJsonDomainGatewayResult.getResult().getMyGroupsJson().getGroups());
                        }
                        loading = false;
                        // A full rebind, which also moves the transparent background to the new
                        // last row.
                        notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        public MyGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return new MyGroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_share_report_group_item, parent, false));
        }

        @Override
        public void onBindViewHolder(MyGroupViewHolder holder, int position) {

            final GetGroupsJson.Group group = groupList.get(position);
            // Produces text such as "12 Members - 3 reports".
            String groupStats = group.getMembersCount() + " Members - " + group.getReportsCount() + " reports";
            holder.groupName.setText(group.getName());
            holder.groupStats.setText(groupStats);

            final MyGroupViewHolder finalHolder = holder;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles by id, so the selection follows the group rather than the row
                    // position; since the id is a String, remove takes the object and not an
                    // index.
                    if (selectedGroupIds.contains(group.getId())) {
                        selectedGroupIds.remove(group.getId());
                    } else {
                        selectedGroupIds.add(group.getId());
                    }
                    // Rebinding only this holder refreshes the tick and the share button without
                    // notifying the adapter.
                    bindSelected(finalHolder, group);
                }
            });

            bindSelected(finalHolder, group);

            // The last row has no bottom border; every other row gets the bordered ripple
            // background.
            if (position == groupList.size() - 1) {
                holder.itemView.setBackgroundResource(android.R.color.transparent);
            } else {
                holder.itemView.setBackgroundResource(R.drawable.border_bottom_white_bg_ripple);
            }
        }

        /**
         * Shows or hides the group's tick, then works out the share button's state from the whole
         * selection, so the button stays correct whichever row changed it.
         */
        private void bindSelected(MyGroupViewHolder holder, GetGroupsJson.Group group) {
            if (selectedGroupIds.contains(group.getId())) {
                holder.groupTick.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the tick's space, so the row layout does not shift when it is
                // toggled.
                holder.groupTick.setVisibility(View.INVISIBLE);
            }

            shareAnonymouslyBtn.setEnabled(!selectedGroupIds.isEmpty());
        }

        @Override
        public int getItemCount() {
            return groupList.size();
        }
    }
}
