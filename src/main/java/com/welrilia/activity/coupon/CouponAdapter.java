/*
 * Supplies RecyclerView rows for coupons read from the Parse local datastore. reloadData runs an
 * asynchronous query for enabled coupons ordered by displayOrder, turns each row into a Coupon,
 * replaces the whole list and then notifies observers; the hosting activity reacts to that
 * notification. Each row shows a title, a description and a thumbnail. A tap is passed on to the
 * activity only if it implements OnCouponItemClickListener.
 */
package com.welrilia.activity.coupon;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.welrilia.welrilia.R;
import com.welrilia.views.DisplayImageView;

import java.util.ArrayList;
import java.util.List;

public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.CouponViewHolder> {

    /**
     * Null until the first successful query; getItemCount treats null as empty, so the list can be
     * bound before any data arrives.
     */
    private List<Coupon> coupons;

    private Activity activity;

    public CouponAdapter(Activity activity) {
        this.activity = activity;
    }

    public void reloadData() {
        // Reads only rows already stored on the device, not the network. Rows with enabled false
        // are left out, and the rest are sorted so that displayOrder 1 comes before 2.
        ParseQuery<ParseObject> query = ParseQuery.getQuery(Coupon.NAME)
                .fromLocalDatastore()
                .whereEqualTo(Coupon.ENABLED, true)
                .orderByAscending(Coupon.DISPLAY_ORDER);

        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                // On a failed query, objects is null. The current list is then kept, and the change
                // is still reported so that the observers end the loading as for an empty result.
                if (objects != null) {
                    setData(objects);
                } else {
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public CouponViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CouponViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_coupon_item, parent, false));
    }

    @Override
    public void onBindViewHolder(CouponViewHolder holder, final int position) {
        Coupon couponWrapper = coupons.get(position);

        holder.title.setText(couponWrapper.getTitle());
        holder.description.setText(couponWrapper.getDescription());

        // A coupon without a thumbnail shows the placeholder, not a recycled row's last image.
        holder.imageView.displayImage(couponWrapper.getThumbnail(), R.drawable.avatar_empty);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The coupon is looked up again at click time, using the position captured when
                // the row was bound.
                if (activity instanceof OnCouponItemClickListener) {
                    ((OnCouponItemClickListener) activity).onItemClick(coupons.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return coupons == null ? 0 : coupons.size();
    }

    /**
     * Replaces the list as a whole rather than merging, then signals a full change, which the
     * activity's observer relies on.
     */
    private void setData(List<ParseObject> parseObjectList) {
        coupons = parseObjectsToCoupons(parseObjectList);
        notifyDataSetChanged();
    }

    /**
     * A null input gives an empty list, never null, so after any successful load getItemCount
     * reports the real count.
     */
    private List<Coupon> parseObjectsToCoupons(List<ParseObject> couponList) {
        List<Coupon> couponWrappersList = new ArrayList<>();
        if (couponList != null) {
            for (ParseObject coupon : couponList) {
                couponWrappersList.add(new Coupon(coupon));
            }
        }
        return couponWrappersList;
    }

    public static class CouponViewHolder extends RecyclerView.ViewHolder {

        private DisplayImageView imageView;

        private TextView title;

        private TextView description;

        public CouponViewHolder(View itemView) {
            super(itemView);
            imageView = (DisplayImageView) itemView.findViewById(R.id.coupon_item_image_view);
            title = (TextView) itemView.findViewById(R.id.coupon_item_title_view);
            description = (TextView) itemView.findViewById(R.id.coupon_item_description_view);
        }
    }

    /**
     * Callback that the hosting activity implements to receive the tapped coupon; the adapter
     * finds it with instanceof rather than taking a listener.
     */
    public interface OnCouponItemClickListener {

        void onItemClick(Coupon coupon);
    }
}
