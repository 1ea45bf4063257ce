/*
 * A horizontal row of seven centred weekday labels from Sunday to Saturday. This is the column
 * order MonthGrid.buildGrid uses, with column 0 as Sunday.
 */
package com.cyvorix.app.activity.myaccount.calendar.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 此类作用：星期标签
 */
public class WeekView extends LinearLayout {

    private String[] labels = new String[] { "日", "一", "二", "三", "四", "五", "六" };

    public WeekView(Context context) {
        super(context);
        init();
    }

    public WeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.HORIZONTAL);
        // The padding values are raw pixels.
        setPadding(0, 24, 0, 24);

        for (String label : labels) {
            // Width 0 with weight 1 splits the row equally, so each label lines up over one of
            // MonthView's cells that are a seventh of the width.
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
            llp.weight = 1;

            TextView textView = new TextView(getContext());
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.parseColor("#333333"));
            // setTextSize takes this value in sp.
            textView.setTextSize(16);
            textView.setText(label);

            addView(textView, llp);
        }

    }

}
