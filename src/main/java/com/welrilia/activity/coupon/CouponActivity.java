/*
 * Shows the enabled coupons in a pull-to-refresh list and opens a detail screen for the tapped
 * one. On creation and on each swipe it checks connectivity and, if online, asks CouponAdapter to
 * reload. The adapter's change notification then stops both the progress bar and the refresh
 * spinner, and decides whether the empty-state text shows. A tap reaches onItemClick through the
 * adapter, which passes the Coupon to the detail screen as a Parcelable extra.
 */
package com.welrilia.activity.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrilia.activity.BackButtonActivity;
import com.welrilia.welrilia.R;
import com.welrilia.utils.InternetAvailability;

public class CouponActivity extends BackButtonActivity implements CouponAdapter.OnCouponItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The entry slide is requested before the layout is built; finish plays the matching
        // reverse slide.
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        setTitle("Special Offers");

        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        final RecyclerView couponRecyclerView = (RecyclerView) findViewById(R.id.coupon_recycler_view);
        final TextView noDataFoundText = (TextView) findViewById(R.id.no_data_found_error_TextView);
        final CouponAdapter couponAdapter = new CouponAdapter(CouponActivity.this);

        final SwipeRefreshLayout activitySwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activitySwipeRefreshLayout);
        activitySwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When offline, no reload runs, so no onChanged arrives to stop the spinner; it is
                // turned off here instead.
                if (InternetAvailability.checkInternetOrShowAlert(CouponActivity.this)) {
                    noDataFoundText.setVisibility(View.GONE);
                    couponAdapter.reloadData();
                } else {
                    activitySwipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        couponRecyclerView.setAdapter(couponAdapter);
        couponRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Every reload ends in notifyDataSetChanged, on success or failure, so this observer is
        // the one place that clears the loading indicators. It is registered before the first
        // reload starts.
        couponAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                activitySwipeRefreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                // A query that finds no enabled coupons leaves 0 items and shows the empty text; a
                // result of 3 coupons hides it.
                if (couponAdapter.getItemCount() == 0) {
                    noDataFoundText.setVisibility(View.VISIBLE);
                } else {
                    noDataFoundText.setVisibility(View.GONE);
                }
            }
        });

        if (InternetAvailability.checkInternetOrShowAlert(this)) {
            progressBar.setVisibility(View.VISIBLE);
            couponAdapter.reloadData();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the reverse slide plays as the screen closes.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    @Override
    public void onItemClick(Coupon coupon) {
        Intent intent = new Intent(CouponActivity.this, CouponDetailActivity.class);
        intent.putExtra(CouponDetailActivity.COUPON, coupon);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }
}
