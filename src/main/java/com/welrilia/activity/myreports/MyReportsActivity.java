/*
 * Shows the user's stored illness reports as a list grouped under sticky date headings. onCreate
 * wires the list, the adapter and a data observer, then calls loadData, whose gateway callback
 * reads every stored report through MyIllnessController into the adapter. Every adapter change
 * runs the observer, which swaps between the empty view and the list, hides the progress bar and
 * rebuilds the cached headers. A row offers deletion behind a confirmation dialog; a tap on the
 * row posts MyReportClicked and returns to MainActivity.
 */
package com.welrilia.activity.myreports;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.api.connection.gateway.DomainGatewayResult;
import com.api.connection.gateway.interfaces.DomainGatewayHandler;
import com.welrilia.activity.BackButtonActivity;
import com.welrilia.activity.main.MainActivity;
import com.welrilia.api.gateways.BaseResultGateway;
import com.welrilia.api.gateways.illness.DeleteIllnessGateway;
import com.welrilia.api.gateways.illness.MyIllnessGateway;
import com.welrilia.bll.controllers.MyIllnessController;
import com.welrilia.dal.entities.illness.MyIllness;
import com.welrilia.event.MyReportClicked;
import com.welrilia.event.ReportDeleted;
import com.welrilia.flurry.FlurryAgent;
import com.welrilia.welrilia.R;
import com.welrilia.utils.DateUtils;
import com.welrilia.utils.Utils;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyReportsActivity extends BackButtonActivity
{
    private RecyclerView mRecyclerView;
    /**
     * Kept as a field because the data observer must call invalidateHeaders on it; it takes its
     * header ids and header views from MyReportsAdapter.
     */
    private StickyRecyclerHeadersDecoration headersDecoration;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Paired with the reverse animation in finish, so the screen slides in from the right and
        // leaves to the right.
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        setContentView(R.layout.activity_my_reports);
        setTitle("Report History");

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        final TextView mEmptyView = (TextView)findViewById(R.id.empty_view);
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Add the sticky headers decoration
        final MyReportsAdapter mAdapter = new MyReportsAdapter();
        mRecyclerView.setAdapter(mAdapter);
        headersDecoration = new StickyRecyclerHeadersDecoration(mAdapter);

        // Switches between the empty view and the list on every data change, so deleting the last
        // report shows the empty view again.
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if (mAdapter.getItemCount() == 0) {
                    mEmptyView.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                } else {
                    mEmptyView.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                }
                progressBar.setVisibility(View.GONE);
                headersDecoration.invalidateHeaders();
            }
        });

        // The decoration is added after the observer is registered, and loadData runs last, so the
        // first notifyDataSetChanged already finds both in place.
        mRecyclerView.addItemDecoration(headersDecoration);
        mAdapter.loadData();
    }

    /**
     * Backs the list with a List of MyIllness that stays null until the first load finishes, and
     * supplies the sticky headers from the same list by position.
     */
    class MyReportsAdapter extends RecyclerView.Adapter<MyReportViewHolder> implements StickyRecyclerHeadersAdapter
    {
        private List<MyIllness> data;

        public MyReportsAdapter()
        {

        }

        /**
         * The gateway result is not inspected: whether or not the refresh succeeded, the list is
         * reread in full from MyIllnessController.loadAll and the observer is notified.
         */
        public void loadData()
        {
            MyIllnessGateway myIllnessGateway = new MyIllnessGateway();
            myIllnessGateway.loadMyIllness(new DomainGatewayHandler() {
                @Override
                public void handleDomainGatewayResult(DomainGatewayResult domainGatewayResult) {
                    data = new MyIllnessController().loadAll();
                    for(MyIllness myIllness : data){
                        Log.d("Date", "" + myIllness.getTimeStamp());
                    }
                    MyReportsAdapter.this.notifyDataSetChanged();
                }
            });

        }

        @Override
        public MyReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return new MyReportViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_myreport_item, parent, false));
        }


        @Override
        public void onBindViewHolder(MyReportViewHolder holder, int position)
        {
            final MyIllness myIllness = data.get(position);
            holder.illnessWord.setText(Utils.toTitleCase(myIllness.getIllnessWord()));
            holder.reportTime.setText(DateUtils.formatTime(myIllness.getTimeStamp()));

            // A row gets a plain white background when the next row starts a new heading, and the
            // bottom border otherwise. For rows at 09:00 and 18:00 on one day followed by a row on
            // the next day, row 0 gets the border, row 1 gets white, and row 2 (the last) gets the
            // border.
            if (position < (data.size() - 1) && getHeaderId(position) != getHeaderId(position + 1))
            {
                holder.itemView.setBackgroundResource(android.R.color.white);
            }
            else
            {
                holder.itemView.setBackgroundResource(R.drawable.border_bottom_white_bg);
            }

            // Listeners are set again on every bind, so a recycled holder always acts on the
            // report now bound to it.
            holder.removeReport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(MyReportsActivity.this)
                            .setTitle("Delete Report")
                            .setMessage("Do you really want to delete this report?")
                            .setIconAttribute(android.R.attr.alertDialogIcon)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The server request is keyed by getReportId, while the local
                                    // row below is deleted by getId.
                                    DeleteIllnessGateway deleteIllnessGateway = new DeleteIllnessGateway(myIllness.getReportId());
                                    deleteIllnessGateway.executeAsync(getActivity(), "Deleting Report", new BaseResultGateway.ResultCallback() {
                                        @Override
                                        public void onSuccess(Object resultObject) {
                                            // Local deletion happens only in this success
                                            // callback, so a failed request leaves the report both
                                            // stored and listed.
                                            super.onSuccess(resultObject);
                                            FlurryAgent.logEvent("Report deleted from \"Report History\"");
                                            MyIllnessController controller = new MyIllnessController();
                                            controller.delete(myIllness.getId());
                                            // Removes the same instance captured at bind time; the
                                            // notify that follows runs the observer, which shows
                                            // the empty view once the list is empty.
                                            data.remove(myIllness);
                                            // Lets other EventBus subscribers know that a report
                                            // is gone.
                                            EventBus.getDefault().post(new ReportDeleted());
                                            MyReportsAdapter.this.notifyDataSetChanged();
                                        }
                                    });
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Do nothing.
                                }
                            }).show();
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Map<String, String> params = new HashMap<String, String>();
                    // The analytics parameter carries the report id as a string, not the illness
                    // name.
                    params.put("Illness", "" + myIllness.getReportId());
                    FlurryAgent.logEvent("My report clicked", params);

                    // The event is posted before MainActivity starts. FLAG_ACTIVITY_CLEAR_TOP then
                    // brings an existing MainActivity in the task to the front and closes the
                    // activities above it.
                    EventBus.getDefault().post(new MyReportClicked(myIllness.getId()));
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);

                    // Must follow startActivity so that it replaces the default transition for
                    // this switch.
                    overridePendingTransition(R.anim.nothing, R.anim.slide_out_to_bottom);
                }
            });
        }

        @Override
        public long getHeaderId(int position)
        {
            // Reports whose timestamps map to the same Date under DateUtils.removeTime share an id
            // and sit under one heading. The decoration compares ids of neighbouring rows, so
            // grouping depends on the order loadAll returns.
            return DateUtils.removeTime(data.get(position).getTimeStamp()).getTime();
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent)
        {
            // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_header, parent, false)) {};
        }
        /**
         * The cast below requires the root of view_header to be a TextView; the heading text is
         * the row's date in "MMMM dd, yyyy" form.
         */
        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            ((TextView) holder.itemView).setText(DateUtils.convertHeading(data.get(position).getTimeStamp(), "MMMM dd, yyyy"));
        }

        @Override
        public int getItemCount()
        {
            // Reports zero until the first load sets data.
            return data == null ? 0 : data.size();
        }
    }

    /**
     * Looks up the three child views once per inflation, so binding does not search the tree
     * again.
     */
    class MyReportViewHolder extends RecyclerView.ViewHolder
    {
        TextView illnessWord;
        TextView reportTime;
        ImageView removeReport;

        public MyReportViewHolder(View itemView)
        {
            super(itemView);
            illnessWord = (TextView) itemView.findViewById(R.id.illness_textView);
            reportTime = (TextView) itemView.findViewById(R.id.reportTime);
            removeReport = (ImageView) itemView.findViewById(R.id.removeReport);

        }
    }

    @Override
    public void finish()
    {
        super.finish();
        // Runs after super.finish so that the exit slide replaces the default close animation.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }
}
