/*
 * Fills a RecyclerView with illness notifications loaded on a background thread and grouped under
 * sticky headers, one per calendar day. The list stays null until the AsyncTask finishes, and
 * getItemCount reports zero until then; notifyDataSetChanged then triggers binding. Tapping a row
 * hands that notification's coordinates and illness form id back to the calling activity through
 * setResult and closes it.
 */
package com.welrilia.Notification;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrilia.bll.controllers.NotificationController;
import com.welrilia.dal.entities.Notification;
import com.welrilia.welrilia.R;
import com.welrilia.utils.DateUtils;
import com.welrilia.utils.Utils;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder>
        implements StickyRecyclerHeadersAdapter{

    private List<Notification> notifications;
    private NotificationActivity activity;

    /**
     * Loading starts at once, and rows appear only after onPostExecute swaps in the list.
     */
    public NotificationAdapter(NotificationActivity activity) {
        this.activity = activity;

        loadData();
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.view_notification_item, viewGroup, false);
        NotificationViewHolder holder = new NotificationViewHolder(itemView);
        itemView.setOnClickListener(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder viewHolder, int i) {
        String date = DateUtils.formatTime(notifications.get(i).getDate());
        String illnessWord = Utils.toTitleCase(notifications.get(i).getIllnessWord());
        String illnessLoc = notifications.get(i).getIllnessLocation();
        // The row reads "<word> reported in <location> at <time>", with the illness word
        // title-cased.
        viewHolder.notificationTxtView.setText(illnessWord + " reported in " + illnessLoc + " at " + date);

        // A row followed by a different day gets plain white, and every other row, including the
        // last, gets the bottom-border drawable; e.g. for days A, A, B, row 0 gets the border, row
        // 1 white and row 2 the border.
        if (i < notifications.size() - 1 && getHeaderId(i) != getHeaderId(i + 1)) {
            viewHolder.itemView.setBackgroundResource(android.R.color.white);
        } else {
            viewHolder.itemView.setBackgroundResource(R.drawable.border_bottom_white_bg);
        }
    }

    private void loadData(){
        // The controller query runs off the main thread; onPostExecute runs on it, so the field
        // swap and the notify happen on the UI thread.
        new AsyncTask<Void, Void, List<Notification>>(){
            @Override
            protected List<Notification> doInBackground(Void... params) {
                return new NotificationController().getNotifications();
            }

            @Override
            protected void onPostExecute(List<Notification> notifications) {
                super.onPostExecute(notifications);
                // Replaces the list wholesale; a null result keeps the adapter empty through
                // getItemCount.
                NotificationAdapter.this.notifications = notifications;
                notifyDataSetChanged();
            }
        }.execute();
    }

    @Override
    public int getItemCount() {
        return notifications == null ? 0 : notifications.size();
    }

    @Override
    public long getHeaderId(int i) {
        // The id is the start of the item's day in milliseconds, so rows from the same day share
        // one header.
        return DateUtils.removeTime(notifications.get(i).getDate()).getTime();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract; the
        // inflated root must be a TextView for the cast in onBindHeaderViewHolder.
        return new RecyclerView.ViewHolder(LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.view_header, parent, false)) {};
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView header = (TextView) holder.itemView;
        // position is the adapter position of the item whose header is being drawn, so the heading
        // follows that item's date.
        header.setText(DateUtils.convertToNotificationHeading(notifications.get(position).getDate()));
    }

    class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView notificationTxtView;

        public NotificationViewHolder(View itemView) {
            super(itemView);
            this.notificationTxtView = (TextView) itemView.findViewById(R.id.notification_textView);
        }

        @Override
        public void onClick(View v) {
            // The position is looked up at click time rather than stored; the bounds check rejects
            // -1 and a list that is not yet loaded.
            int itemPosition = activity.getRecyclerView().getChildAdapterPosition(v);
            if (notifications != null && itemPosition >= 0 && itemPosition < notifications.size()) {
                Notification notification = notifications.get(itemPosition);
                Intent data = new Intent();
                data.putExtra("lat", notification.getLat());
                data.putExtra("lon", notification.getLon());
                data.putExtra("illnessForm", notification.getIllnessFormId());
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
        }
    }

}
