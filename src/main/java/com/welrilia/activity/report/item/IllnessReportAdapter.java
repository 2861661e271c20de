/*
 * Lists the illness forms loaded once at construction as checkbox rows and records the ids the
 * user ticks. Each tap toggles the id in the selection list, swaps the checkbox image, logs an
 * analytics event, and calls the supplied observer's onChanged so the host can react.
 * getSelectedIds hands out the live list itself, so the host reads the current selection directly.
 */
package com.welrilia.activity.report.item;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrilia.bll.controllers.IllnessFormController;
import com.welrilia.dal.entities.IllnessForm;
import com.welrilia.flurry.FlurryAgent;
import com.welrilia.welrilia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IllnessReportAdapter extends RecyclerView.Adapter<IllnessReportAdapter.IllnessReportViewHolder> {
	private List<IllnessForm> data;
	/**
	 * The toggle logic adds an id only when it is absent, so each id appears at most once, in tap
	 * order.
	 */
	private List<Long> selectedIds = new ArrayList<>();
	private RecyclerView.AdapterDataObserver dataObserver;

	public IllnessReportAdapter(RecyclerView.AdapterDataObserver dataObserver) {
		this.dataObserver = dataObserver;
		// Forms are loaded once here and never reloaded while this adapter lives.
		data = new IllnessFormController().loadSingle();
	}

	@Override
	public int getItemCount() {
		return data.size();
	}

	@Override
	public IllnessReportAdapter.IllnessReportViewHolder onCreateViewHolder(ViewGroup parent, int position) {
		return new IllnessReportViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_report_item, parent, false));
	}

	@Override
	public void onBindViewHolder(final IllnessReportViewHolder holder, int position) {
		final IllnessForm illnessForm = data.get(position);
		holder.textView.setText(illnessForm.getName());
		// Holders are reused, so the check image is rebuilt from selectedIds on every bind instead
		// of being kept in the view.
		holder.imageView.setImageResource(selectedIds.contains(illnessForm.getId()) ? R.drawable.checkbox_checked : R.drawable.checkbox_unchecked);
		// The listener captures this position's form and is replaced each time the holder is
		// rebound.
		holder.rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Map<String, String> params = new HashMap<>();
				params.put("illness", illnessForm.getName());
				if (!selectedIds.contains(illnessForm.getId())) {
					selectedIds.add(illnessForm.getId());
					holder.imageView.setImageResource(R.drawable.checkbox_checked);
					params.put("checked", "true");
				} else {
					// Boxing to Long makes this a remove by value, so the id itself is removed
					// rather than the element at that index.
					selectedIds.remove(Long.valueOf(illnessForm.getId()));
					holder.imageView.setImageResource(R.drawable.checkbox_unchecked);
					params.put("checked", "false");
				}
				FlurryAgent.logEvent("Total illnesses reported", params);
				// The observer is called directly, not through notifyDataSetChanged, so no rows
				// are redrawn by this call.
				dataObserver.onChanged();
			}
		});
	}

	public List<Long> getSelectedIds() {
		return selectedIds;
	}

	public static class IllnessReportViewHolder extends RecyclerView.ViewHolder {
		ImageView imageView;
		TextView textView;
		View rootView;

		public IllnessReportViewHolder(View itemView) {
			super(itemView);
			rootView = itemView;
			imageView = (ImageView) itemView.findViewById(R.id.ivCheckBox);
			textView = (TextView) itemView.findViewById(R.id.tvCheckBox);
		}
	}
}
