/*
 * A row view holding a title and a Switch, inflated into itself by every constructor. The switch,
 * not the row, holds the checked state: callers toggle it and read it back. Disabling the row also
 * disables both children, so they are drawn greyed.
 */
package com.welrilia.alerts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.welrilia.welrilia.R;

public class AlertItemView extends RelativeLayout{

    private TextView tvTitle;
    private Switch switcher;

    public AlertItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public AlertItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AlertItemView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // With this view as the root, the layout's children are attached here, so the lookups
        // below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_alert_item, this);
        tvTitle = (TextView) findViewById(R.id.tvText);
        switcher = (Switch) findViewById(R.id.switcher);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        switcher.setEnabled(enabled);
        tvTitle.setEnabled(enabled);
    }

    public void setText(String title) {
        tvTitle.setText(title);
    }

    public void setChecked (boolean checked) {
        switcher.setChecked(checked);
    }

    public void changeState() {
        // Flips the switch in code. A disabled switch does not block this, so callers decide when
        // a toggle is allowed.
        switcher.setChecked(!switcher.isChecked());
    }

    public boolean isChecked() {
        return switcher.isChecked();
    }
}
