/*
 * A vertical LinearLayout that stacks a title bar, a weekday header and the swipeable MonthView,
 * and draws a border along its background's bounds. Construction wires the children together.
 * MonthView reports page changes to MonthTitleView and day clicks to this view, and the title's
 * arrows call back into MonthView. On each day click the border paint switches between a bitmap
 * shader made from the background drawable (a day is selected) and the plain orange stroke
 * (nothing is selected), then the view redraws.
 */
package com.cyvorix.app.activity.myaccount.calendar.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.cyvorix.app.R;
import com.cyvorix.app.util.ScreenUtils;

/**
 * 此类说明：《月日历表》
 */
public class CalendarDateView extends LinearLayout implements MonthView.OnDayClickListener {
    private Paint paint;

    public CalendarDateView(Context context) {
        this(context, null);
    }

    /**
     * @param context
     * @param attrs  定义在布局内的属性
     */
    public CalendarDateView(Context context, AttributeSet attrs) {
        super(context, attrs);

        //初始化控件
        initView();
    }

    /**
     * initView()作用:初始化画笔并添加标题、星期标签和月日历表
     */
    private void initView() {
        //是否在可视化编辑模式
        boolean inEditMode = isInEditMode();

        // The paint, the background and the three children are created only outside the layout
        // editor's preview mode.
        if (!inEditMode) {

            //初始化画笔
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.parseColor("#FF7C25"));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(ScreenUtils.dipToPx(4));

            // Setting a background also makes Android run onDraw for this ViewGroup, which the
            // border drawing needs. onDraw takes the border's rectangle from this drawable's
            // bounds.
            setBackgroundResource(R.drawable.bg_calendar);

            this.setOrientation(LinearLayout.VERTICAL);

            // All three children share these params: full width and wrapped height. MonthView's
            // height then comes from its own onMeasure, 4/7 of its width.
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            //标题
            MonthTitleView monthTitleView = new MonthTitleView(getContext());
            addView(monthTitleView, llp);

            //星期标签
            WeekView mWeekView = new WeekView(getContext());
            addView(mWeekView, llp);

            //月日历表
            MonthView monthView = new MonthView(getContext());
            // The title is registered as a page listener, so its text follows both swipes and
            // arrow taps. This view is registered for day clicks so it can restyle the border.
            monthView.setOnPageChangeListener(monthTitleView);
            monthView.setOnClickDayListener(this);
            // Gives the title's arrows a MonthView to page. Until this is set, the title's click
            // handler skips paging because monthView is null.
            monthTitleView.setOnMonthView(monthView);
            addView(monthView, llp);
        }
    }

    /**
     * 用户点击某一天时，改变边框画笔
     *
     * @param year
     * @param month
     * @param day
     * @param isSelect
     */
    @Override
    public void onDayClick(int year, int month, int day, boolean isSelect) {

        // 如果选中了某一天，使用背景图作为着色器
        if (isSelect) {
            // The bitmap is decoded again on every click that selects a day. CLAMP on both axes
            // repeats the bitmap's edge pixels wherever the border extends past the bitmap.
            BitmapShader mBitmapShader = new BitmapShader(BitmapFactory.decodeResource(getResources(),
                    R.drawable.bg_calendar), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(mBitmapShader);
        } else {
            //如果取消了某一天，还原为自身的颜色
            paint.setShader(null);
            // Removing the shader alone would keep whatever color the paint had, so the initial
            // orange is set again.
            paint.setColor(Color.parseColor("#FF7C25"));
        }

        //重绘
        invalidate();
    }

    /**
     * Implement this to do your drawing.
     *
     * @param canvas the canvas on which the background will be drawn <p/>该画布绘制背景
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // The border is drawn after super.onDraw, so it sits on top of the background.
        super.onDraw(canvas);

        //沿背景范围绘制边框
        canvas.drawRect(this.getBackground().getBounds(), paint);
    }

}
