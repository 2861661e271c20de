/*
 * Shows one illness report in a map info window: a coloured "days ago" badge, the illness word
 * followed by a reported suffix, and the report time. Each of the three constructors runs init,
 * which inflates the layout into this view and looks up the child views. setIllness then stores
 * the report and refreshes those views from its timestamp and illness word. A null illness is
 * stored but leaves the views showing whatever they held before.
 */
package com.welrilia.activity.main.info;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrilia.dal.interfaces.illness.IAbstractIllness;
import com.welrilia.welrilia.R;
import com.welrilia.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A simple view to be show when clicked on an illness marker.
 */
public class IllnessReportInfoWindowView extends LinearLayout {
    private LinearLayout llDaysAgoPanel;
    private TextView tvDaysAgoNumber;
    private TextView tvDaysAgoSuffix;
    private TextView tvSickName;
    private TextView tvReportedDate;

    private IAbstractIllness illness;

    public IllnessReportInfoWindowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    public IllnessReportInfoWindowView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public IllnessReportInfoWindowView(Context context) {
        super(context);

        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_illness_report_info, this);

        llDaysAgoPanel = (LinearLayout) findViewById(R.id.llDaysAgoPanel);
        tvDaysAgoNumber = (TextView) findViewById(R.id.tvDaysAgoNumber);
        tvDaysAgoSuffix = (TextView) findViewById(R.id.tvDaysAgoSuffix);
        tvSickName = (TextView) findViewById(R.id.tvSickName);
        tvReportedDate = (TextView) findViewById(R.id.tvReportedDate);
    }

    public void setIllness(IAbstractIllness illness) {
        this.illness = illness;
        updateView();
    }

    private void updateView() {
        if (illness != null) {
            int elapsedDays = getElapsedDays(illness.getTimeStamp(), new Date());

            llDaysAgoPanel.setBackgroundResource(getSickIntervalColor(elapsedDays));
            // The elapsed whole days feed both the number and its suffix, so both come from the
            // same value.
            tvDaysAgoNumber.setText(String.valueOf(DateUtils.attemptConvertDaysIntoMonthsYears(elapsedDays)));
            tvDaysAgoSuffix.setText(DateUtils.attemptConvertDaysIntoMonthsYearsAgo(elapsedDays));
            tvSickName.setText(String.format("%s %s", illness.getIllnessWord(), getResources()
                    .getString(R.string.sick_reported_suffix)));
            // Uses the US locale whatever the device language, giving an abbreviated month, day,
            // 12-hour time and AM/PM marker.
            tvReportedDate.setText(new SimpleDateFormat("MMM. dd @ hh:mm a", Locale.US)
                    .format(illness.getTimeStamp()));
        }
    }

    /**
     * Picks the badge colour from elapsed days. 0 or 1 gives red, 2 gives orange, 3 to 6 gives
     * yellow, and 7 or more gives blue. A negative count, from a timestamp later than now, also
     * falls into red.
     */
    private int getSickIntervalColor(int elapsedDays) {
        return elapsedDays <= 1 ? R.drawable.illness_red_bg : (elapsedDays <=2 ? R.drawable.illness_orange_bg :
                (elapsedDays <=6 ? R.drawable.illness_yellow_bg :  R.drawable.illness_blue_bg));
    }


    /**
     * Divides the millisecond difference by 86,400,000 and truncates toward zero, so 47 hours
     * gives 1 and 23 hours gives 0. A d1 later than d2 gives zero or a negative result.
     */
    public int getElapsedDays(Date d1, Date d2){
        return (int) ((d2.getTime() - d1.getTime()) / (1000 * 60 * 60 * 24));
    }
}
