/*
 * Holds group search results and fetches them page by page through GetGroupsGateway. search either
 * starts a new query, resetting paging state, or asks for the next page of the current one. A
 * loading flag allows one request at a time, and the listener is told when each request starts and
 * ends. The async result replaces or extends groupList, moves startIndex on by the page count,
 * records the server's total, and then calls notifyDataSetChanged. In "my groups" mode the counts
 * come from the nested my-groups part of the response, and rows show member and report counts
 * instead of an address.
 */
package com.welrilia.activity.groups;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.api.connection.gateway.DomainGatewayResult;
import com.api.connection.gateway.interfaces.DomainGatewayHandler;
import com.welrilia.api.gateways.group.GetGroupsGateway;
import com.welrilia.api.json_dal.group.GetGroupsJson;
import com.welrilia.flurry.FlurryAgent;
import com.welrilia.welrilia.R;
import com.welrilia.utils.Utils;
import com.welrilia.views.DisplayImageView;

import java.util.ArrayList;
import java.util.List;

public class SearchGroupsItemAdapter extends RecyclerView.Adapter<SearchGroupsItemAdapter.GroupItemViewHolder> {

    /**
     * Page size requested; startIndex moves by the count the response reports, not by this value.
     */
    private static final int PER_PAGE_RESULTS_COUNT = 20;

    /**
     * -1 means no total has arrived for the current query yet.
     */
    private int totalCount = -1;
    /**
     * Offset sent with the next request; reset to 0 by each new query.
     */
    private int startIndex = 0;
    private boolean myGroups = false;
    private boolean loading = false;
    private String searchLocation = "";
    /**
     * Null until the first search, so that first call is never treated as a repeat, even with
     * empty text.
     */
    private String searchQuery = null;

    private List<GetGroupsJson.Group> groupList = new ArrayList<GetGroupsJson.Group>();

    public interface OnSearchGroupItemClickListener {
        void onSearchGroupItemClicked(GetGroupsJson.Group groupItem);
    }
    private OnSearchGroupItemClickListener onSearchGroupItemClickListener;

    public interface OnGroupSearchListener {
        void searchStart(boolean pagination);
        void searchEnd(boolean pagination);
    }
    private OnGroupSearchListener onGroupSearchListener;

    public SearchGroupsItemAdapter(String searchLocation, boolean myGroups, OnSearchGroupItemClickListener onSearchGroupItemClickListener, OnGroupSearchListener onGroupSearchListener) {
        this.myGroups = myGroups;
        this.searchLocation = searchLocation;
        this.onSearchGroupItemClickListener = onSearchGroupItemClickListener;
        this.onGroupSearchListener = onGroupSearchListener;
    }

    public void search(String searchQuery, final boolean pagination) {
        // While a request is in flight, both new queries and page requests are dropped, not
        // queued.
        if(loading) return;
        if(pagination) {
            // Paging goes on only when the total is greater than startIndex. For example, with a
            // total of 45, the third page starts at offset 40; after it, startIndex is 45 and
            // further scrolls return. A total of -1 also returns, because no first page has
            // arrived yet.
            if(totalCount >= 0 && totalCount <= startIndex) {
                return;
            }
            if(totalCount <= startIndex) return;
        } else {
            // Repeating the last new query is ignored, so a debounced search and a submit of the
            // same text fetch only once.
            if(searchQuery.equals(this.searchQuery)) return;
            this.searchQuery = searchQuery;
            // Resetting the total to -1 blocks paging until this query's first page arrives.
            totalCount = -1;
            startIndex = 0;
        }
        loading = true;
        onGroupSearchListener.searchStart(pagination);
        FlurryAgent.logEvent("Search " + (myGroups ? "My" : "All") + " Groups");
        // A page continues the query whose results are shown, even if a newer one was dropped.
        GetGroupsGateway getGroupsGateway = new GetGroupsGateway(searchLocation, this.searchQuery, myGroups, PER_PAGE_RESULTS_COUNT, startIndex);
        getGroupsGateway.executeAsync(new DomainGatewayHandler<GetGroupsJson>() {
            @Override
            public void handleDomainGatewayResult(DomainGatewayResult<GetGroupsJson> getGroupJsonDomainGatewayResult) {
                // A new search clears the list even when the response is null, so a failed search
                // leaves the list empty.
                if(!pagination) {
                    groupList.clear();
                }
                if(getGroupJsonDomainGatewayResult != null && getGroupJsonDomainGatewayResult.getResult() != null) {
                    // If the nested part is missing, the total stays at its old value; after a new
                    // search that is -1, which blocks paging.
                    if(myGroups) {
                        if(getGroupJsonDomainGatewayResult.getResult().getMyGroupsJson()!= null) {
                            totalCount = getGroupJsonDomainGatewayResult.getResult().getMyGroupsJson().getTotalCount();
                            startIndex += getGroupJsonDomainGatewayResult.getResult().getMyGroupsJson().getPageCount();
                            groupList.addAll(getGroupJsonDomainGatewayResult.getResult().getMyGroupsJson().getGroups());
                        }
                    } else {
                        totalCount = getGroupJsonDomainGatewayResult.getResult().getTotalCount();
                        startIndex += getGroupJsonDomainGatewayResult.getResult().getPageCount();
                        groupList.addAll(getGroupJsonDomainGatewayResult.getResult().getGroups());
                    }
                }
                // The listener is told before loading clears, so the progress bar hides before a
                // new request can start.
                onGroupSearchListener.searchEnd(pagination);
                loading = false;
                // Refreshes the rows and fires the activity's observer, which checks for an empty
                // result.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public GroupItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GroupItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_search_group_item, parent, false));
    }

    @Override
    public void onBindViewHolder(GroupItemViewHolder holder, int position) {

        final GetGroupsJson.Group groupItem = groupList.get(position);

        // A listener is rebound on each bind so a recycled row reports the group it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onSearchGroupItemClickListener != null) {
                    onSearchGroupItemClickListener.onSearchGroupItemClicked(groupItem);
                }
            }
        });

        if(!Utils.isEmpty(groupItem.getThumbnailImageUrl())) {

            // Restores the layout's 10dp margin, which a recycled row without a thumbnail cleared.
            ((RelativeLayout.LayoutParams) holder.imageView.getLayoutParams()).rightMargin = Utils.dpToPixel(10);
            holder.imageView.displayImage(groupItem.getThumbnailImageUrl());
            holder.imageView.setVisibility(View.VISIBLE);
        } else {
            ((RelativeLayout.LayoutParams) holder.imageView.getLayoutParams()).rightMargin = 0;
            // INVISIBLE keeps the image's width, and the zero margin drops only the extra gap.
            holder.imageView.setVisibility(View.INVISIBLE);
        }

        holder.textView.setText(groupItem.getName());

        // In "my groups" mode this reads, for example, "12 members - 3 reports" and is never
        // empty. Otherwise it is the address, and an empty address hides the line.
        String subText = myGroups ?
                groupItem.getMembersCount() + " members - "
                + groupItem.getReportsCount() + " reports" :
                groupItem.getAddress();

        if(Utils.isEmpty(subText)) {
            holder.subTextView.setVisibility(View.GONE);
        } else {
            holder.subTextView.setText(subText);
            holder.subTextView.setVisibility(View.VISIBLE);
        }

        // Padding is saved because setting a background drawable can replace the view's padding;
        // it is restored after the background is chosen.
        int left = holder.itemView.getPaddingLeft();
        int top = holder.itemView.getPaddingTop();
        int right = holder.itemView.getPaddingRight();
        int bottom = holder.itemView.getPaddingBottom();

        // The last row gets a plain white background so the list ends without a divider line.
        if(position + 1 == groupList.size()) {
            holder.itemView.setBackgroundColor(Color.WHITE);
        } else {
            holder.itemView.setBackgroundResource(R.drawable.border_bottom_white_bg);
        }
        holder.itemView.setPadding(left, top, right, bottom);
    }

    @Override
    public int getItemCount() {
        return groupList.size();
    }


    /**
     * Caches the thumbnail, name and subtext views so binding avoids repeated lookups.
     */
    public static class GroupItemViewHolder extends RecyclerView.ViewHolder {

        DisplayImageView imageView;
        TextView textView;
        TextView subTextView;

        public GroupItemViewHolder(View view){
            super(view);
            imageView = (DisplayImageView)view.findViewById(R.id.search_group_thumbnail);
            textView = (TextView) view.findViewById(R.id.search_group_text_view);
            subTextView = (TextView) view.findViewById(R.id.search_group_subtext_view);
        }
    }
}
