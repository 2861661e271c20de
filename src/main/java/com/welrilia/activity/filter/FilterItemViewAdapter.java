/*
 * Backs the illness filter list. The constructor builds one fixed list: a "My Reports" entry with
 * id -1, then the grouped illness forms, then the single ones from IllnessFormController. Each row
 * gets a check mark when its id matches the filter id read from AppSettings. getHeaderId sorts
 * rows into sticky header sections 0, 1 and 2; onBindHeaderViewHolder turns these into labels from
 * R.array.filter, and onBindViewHolder uses them to drop the border on a section's last row. The
 * list and the selected id are read only once, so later changes need a new adapter.
 */
package com.welrilia.activity.filter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrilia.AppSettings;
import com.welrilia.WelriliaApp;
import com.welrilia.bll.controllers.IllnessFormController;
import com.welrilia.dal.entities.IllnessForm;
import com.welrilia.welrilia.R;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

public class FilterItemViewAdapter extends RecyclerView.Adapter<FilterItemViewAdapter.FilterRecyclerViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder>{

    public interface OnFilterItemClickListener {
        void onItemClick(IllnessForm illness);
    }

    private OnFilterItemClickListener onFilterItemClickListener;
    private List<IllnessForm> dataHolderList = new ArrayList<IllnessForm>();
    /**
     * Indexed by header id, so entry 0 labels the "My Reports" section and entries 1 and 2 label
     * single and grouped forms.
     */
    String[] filters;
    /**
     * Set only in the constructor; a click here does not move the check mark, the listener is
     * expected to close the screen.
     */
    private long selectedFilterId;

    public FilterItemViewAdapter(OnFilterItemClickListener listener) {
        onFilterItemClickListener = listener;
        filters = WelriliaApp.getContext().getResources().getStringArray(R.array.filter);
        IllnessFormController illnessController = new IllnessFormController();
        List<IllnessForm> groupedIllness = illnessController.loadGrouped();
        List<IllnessForm> singleIllness = illnessController.loadSingle();

        selectedFilterId = AppSettings.getSelectedFilterId();

        // Placeholder row for the user's own reports. Position 0 gives it header section 0, and a
        // saved filter id of -1 makes it the checked row.
        IllnessForm fakeIllnessForm = new IllnessForm();
        fakeIllnessForm.setId(-1L);
        fakeIllnessForm.setName(WelriliaApp.getContext().getString(R.string.filter_activity_my_reports));
        fakeIllnessForm.setDescription(WelriliaApp.getContext().getString(R.string.filter_activity_my_reports_description));

        dataHolderList.add(fakeIllnessForm);

        // Each kind is added as one run because sticky headers draw one header per run of equal
        // header ids.
        for(IllnessForm illnessForm: groupedIllness) {
            dataHolderList.add(illnessForm);
        }
        for(IllnessForm illnessForm: singleIllness) {
            dataHolderList.add(illnessForm);
        }
    }

    @Override
    public FilterRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FilterRecyclerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_filter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(FilterRecyclerViewHolder holder, int position) {
        final IllnessForm illnessForm = dataHolderList.get(position);
        // Hidden with INVISIBLE rather than GONE so the check area keeps its space and titles stay
        // aligned.
        if(illnessForm.getId() == selectedFilterId) {
            holder.chSelected.setVisibility(View.VISIBLE);
        } else {
            holder.chSelected.setVisibility(View.INVISIBLE);
        }
        holder.tvTitle.setText(illnessForm.getName());
        // Visibility is set on both branches because holders are recycled and may still carry a
        // hidden description from an earlier row.
        if(TextUtils.isEmpty(illnessForm.getDescription())) {
            holder.tvItemDescription.setVisibility(View.GONE);
        }else {
            holder.tvItemDescription.setText(illnessForm.getDescription());
            holder.tvItemDescription.setVisibility(View.VISIBLE);
        }
        // For example, row 0 (header 0) followed by row 1 (header 2) ends its section, so it drops
        // the border and the next header marks the break. The final row has no next row and keeps
        // the bordered background.
        if(position < dataHolderList.size() - 1 && getHeaderId(position) != getHeaderId(position + 1)) {
            holder.filterTextContainer.setBackgroundResource(android.R.color.transparent);
        } else {
            holder.filterTextContainer.setBackgroundResource(R.drawable.border_bottom_white_transparent_bg);
        }
        // A fresh listener on each bind captures this row's form, so a recycled holder reports the
        // item it now shows.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onFilterItemClickListener != null) {
                    onFilterItemClickListener.onItemClick(illnessForm);
                }
            }
        });
    }

    @Override
    public long getHeaderId(int position) {
        // Position 0 gives 0; otherwise a group gives 2 and a single form gives 1. A grouped form
        // at position 3 therefore shows the label filters[2].
        return position == 0 ? 0 : getItem(position).isGroup() ? 2 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // Empty anonymous subclass because RecyclerView.ViewHolder is abstract; the header
        // layout's root view must be a TextView for onBindHeaderViewHolder's cast.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_header, parent, false)) {

        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

        final int headerId = (int) getHeaderId(position);

        // A header id past the end of the string array gets empty text instead of an index error.
        if(headerId < filters.length) {
            ((TextView) holder.itemView).setText(filters[headerId]);
        } else {
            ((TextView) holder.itemView).setText("");
        }

    }



    @Override
    public int getItemCount() {
        return dataHolderList.size();
    }

    public IllnessForm getItem(int position) {
        return dataHolderList.get(position);
    }

    /**
     * Caches the row's child views so each bind avoids findViewById lookups.
     */
    public static class FilterRecyclerViewHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private ImageView chSelected;
        private TextView tvTitle;
        private TextView tvItemDescription;
        private View filterTextContainer;

        public FilterRecyclerViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            chSelected = (ImageView)itemView.findViewById(R.id.chSelected);
            tvTitle = (TextView)itemView.findViewById(R.id.tvItemTitle);
            tvItemDescription = (TextView)itemView.findViewById(R.id.tvItemDescription);
            filterTextContainer = itemView.findViewById(R.id.filterTextContainer);
        }
    }

}
