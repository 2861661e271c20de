/*
 * Shows one coupon for redemption. It reads the Coupon parcel stored under
 * CouponDetailActivity.COUPON, then fills the description, validity range, terms, brand logo and
 * full-screen image. If no coupon came with the intent, the screen closes at once, and finish
 * slides it out to the bottom.
 */
package com.welrilia.activity.coupon;

import android.os.Bundle;
import android.widget.TextView;

import com.welrilia.activity.BackButtonActivity;
import com.welrilia.welrilia.R;
import com.welrilia.utils.DateUtils;
import com.welrilia.utils.Utils;
import com.welrilia.views.DisplayImageView;

public class RedeemActivity extends BackButtonActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem);

        Coupon coupon = getIntent().getParcelableExtra(CouponDetailActivity.COUPON);
        // When the extra is missing, finish() runs and no view is filled, but onCreate still
        // returns normally.
        if(coupon == null)
            finish();
        else {
            setTitle("Redeem Offer");
            DisplayImageView brandLogo = (DisplayImageView)findViewById(R.id.redeem_brand_logo);
            DisplayImageView barCode = (DisplayImageView)findViewById(R.id.redeem_bar_code);
            TextView description = (TextView)findViewById(R.id.redeem_description);
            TextView validDate = (TextView)findViewById(R.id.redeem_valid_date);
            TextView terms = (TextView)findViewById(R.id.terms_conditions);

            description.setText(coupon.getDescription());
            validDate.setText("(valid " + DateUtils.format(coupon.getValidFrom(), "MM/dd/yy") + " - " + DateUtils.format(coupon.getValidTo(), "MM/dd/yy") + ")");
            terms.setText(coupon.getTerms());

            // An image is requested only when its URL passes Utils.isEmpty, so an empty field
            // leaves that view as the layout set it.
            if(!Utils.isEmpty(coupon.getBrandLogo()))
                brandLogo.displayImage(coupon.getBrandLogo());
            if(!Utils.isEmpty(coupon.getFullScreenImage()))
                barCode.displayImage(coupon.getFullScreenImage());
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish() so it applies to this closing: the screen below uses the
        // nothing animation while this one slides down.
        overridePendingTransition(R.anim.nothing, R.anim.slide_out_to_bottom);
    }
}
