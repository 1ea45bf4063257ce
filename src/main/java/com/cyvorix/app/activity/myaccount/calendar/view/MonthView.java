/*
 * Draws a horizontally paged month calendar in which page k lies k view widths to the right of
 * page zero, the month shown at creation. Each swipe or arrow tap moves monthOffset, year and
 * month together. updateAdjacentMonths then recomputes the neighbouring months and notifies page
 * listeners, and a Scroller animates scrollX to monthOffset × viewWidth. onDraw paints the
 * previous, current and next pages from grids cached in MonthGrid, then the repayment dots, the
 * selection box and today's circle. All of these are placed using the page-local cellRegions
 * computed in onSizeChanged. Taps become day selections that are reported to every
 * OnDayClickListener.
 */
package com.cyvorix.app.activity.myaccount.calendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.cyvorix.app.activity.myaccount.calendar.model.DateCell;
import com.cyvorix.app.activity.myaccount.calendar.model.MonthGrid;
import com.cyvorix.app.util.CommonUtils;
import com.cyvorix.app.util.DateUtils;
import com.cyvorix.app.util.TextFormatter;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 此类作用：绘制《月日历表》每格(填充数字信息:包含今天,上月,下月,已还款,未还款)
 */
public class MonthView extends View {

    /** 控件的宽 */
    private int viewWidth;

    /** 当前月偏移量
     *  0代表首页 当前月 ,
     *  1代表 下一月 ,
     *  -1代表上一月
     *  */
    private int monthOffset;

    /** 选中日期 */
    private String selectedDate;

    /** 滑动偏移量 */
    private int scrollOffset;

    /** 月格中的字体大小(即日期数字信息) */
    private float textSize;

    /** 按月偏移量缓存的日历网格 */
    private MonthGrid gridCache;

    /**计时滑动*/
    private Scroller scroller;

    /** 每个日期格子的区域 */
    private Region[][] cellRegions = new Region[6][7];

    /** 点击选中的格子,按月偏移量存放 */
    private SparseArray<Region> selectedRegions = new SparseArray<Region>();

    /** 画笔 */
    private TextPaint textPaint;

    /** 手指按下时的x坐标 */
    private int downX;

    /** 文字绘制的间距 */
    private int padding = 4;

    /**
     * The year and 1-based month of the page at monthOffset. moveMonth and onTouchEvent always
     * change these together with monthOffset.
     */
    private int year;

    private int month;

    // 当前天
    private int todayYear;
    private int todayMonth;
    private int todayDay;

    /**
     * The neighbouring pages' year and month, derived from year and month by updateAdjacentMonths.
     * drawPages uses them for the pages at monthOffset − 1 and monthOffset + 1.
     */
    private int prevYear;
    private int nextYear;
    private int prevMonth;
    private int nextMonth;

    /**
     * Both listener lists are created on the first registration and never drop duplicates, so a
     * listener registered twice receives each event twice.
     */
    private List<OnPageChangeListener> pageListeners;

    private List<OnDayClickListener> dayListeners;

    /**
     * Only one width listener is kept. A later setter call replaces it.
     */
    private OnWidthChangedListener sizeListener;

    // 已还款和未还款日期
    private List<String> repayDates;
    /**
     * Each entry must start with the shown month as yyyyMM, and its text from index 6 onward must
     * parse as the day number.
     */
    private List<String> unpaidDates;

    public interface OnWidthChangedListener {
        public void onWidthChanged(int width);
    }

    public interface OnPageChangeListener {
        public void onPageChanged(int year, int month);
    }

    public interface OnDayClickListener {
        /**
         * isSelected is true when the tap left a day selected and false when the tap cleared the
         * selection.
         */
        public void onDayClick(int year, int month, int day, boolean isSelected);
    }

    /** 翻页所需的最小滑动距离(控件宽度的0.2) */
    private int touchSlop;
    private enum Direction {
        NEXT, PRE
    }

    public MonthView(Context context) {
        this(context, null);
    }

    public MonthView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here. The grid for offset 0 is cached and the neighbour fields are
     * filled before any listener can be registered, so no page event fires during construction.
     */
    public MonthView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        //获取TextPaint实例
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

        //获取计时器的实例
        scroller = new Scroller(context);

        //获取当前日期信息
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);

        /*
        * 注意：
        * Calendar.MONTH	获取得到的值跟实际的月份相差一个月
        * Java月份是从0开始。0 代表1月，11代表12月
         */
        month = calendar.get(Calendar.MONTH) + 1;

        // 当前天
        todayYear = year;
        todayMonth = month;
        // The today fields are captured once and never updated afterwards.
        todayDay = calendar.get(Calendar.DAY_OF_MONTH);

        //初始化当前月的日历网格
        gridCache = new MonthGrid(monthOffset, year, month);

        //初始化相邻的月
        this.updateAdjacentMonths();

    }

    public void setRepayDates(List<String> alreadyRePayDateList,List<String> noRePayDateList){
        this.repayDates=alreadyRePayDateList;
        this.unpaidDates=noRePayDateList;
        // Redraws so the new markers appear without waiting for another event.
        this.invalidate();
    }

    public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
        if (pageListeners == null) {
            pageListeners = new ArrayList<OnPageChangeListener>();
        }
        pageListeners.add(onPageChangeListener);
    }

    public void setOnClickDayListener(OnDayClickListener onClickDayListener) {
        if (dayListeners == null) {
            dayListeners = new ArrayList<OnDayClickListener>();
        }
        dayListeners.add(onClickDayListener);
    }

    public void setOnSizeChangedListener(OnWidthChangedListener onSizeChangedListener) {
        this.sizeListener = onSizeChangedListener;
    }

    /**
     * 把用户点击天的相关信息给监听者
     *
     * @param year
     * @param month
     * @param day
     * @param isSelect
     */
    private void notifyDaySelected(int year, int month, int day, boolean isSelect) {
        // dayListeners stays null until a listener is first registered.
        if (dayListeners != null) {
            for (OnDayClickListener onClickDayListener : dayListeners) {
                onClickDayListener.onDayClick(year, month, day, isSelect);
            }
        }
    }

    /**
     * 更新下月和上月
     */
    private void updateAdjacentMonths() {

        // Starts both neighbours at the shown month ±1. This leaves 13 for December and 0 for
        // January until the wrap checks below correct them.
        prevYear = nextYear = year;
        nextMonth = month + 1;
        prevMonth = month - 1;


        // Listeners receive only the shown year and month, so notifying them before the neighbour
        // wrap is fixed does not change what they see.
        if (pageListeners != null) {

            for (OnPageChangeListener onPageChangeListener : pageListeners) {
                onPageChangeListener.onPageChanged(year, month);
            }
        }

        //如果当前是12月,下月为下一年的1月
        if (month == 12) {
            nextYear ++;
            nextMonth = 1;
        }

        //如果当前是1月,上月为上一年的12月
        if (month == 1) {
            prevYear --;
            prevMonth = 12;
        }
    }

    /**
     处理手指点击事件
     *
     * @param x
     * @param y
     */
    private void handleDayClick(int x, int y) {

        // Tests every cell region against the tap. Only a current-month cell of the shown page's
        // cached grid can become selected.
        for (int row = 0; row < cellRegions.length; row++) {
            for (int col = 0; col < cellRegions[row].length; col++) {
                Region r = cellRegions[row][col];

                //得到当前某一天的所在位置数字信息
                DateCell mDateEntry = gridCache.getGrids().get(DateUtils.getDateAfterMonths(monthOffset))[row][col];

                //判断当前区域是否包含点击位置的坐标
                if (mDateEntry != null &&  r.contains(x, y) && mDateEntry.getCurrentMonth()) {

                    // The selection key is "year-month-day" without zero padding, e.g. month 3 and
                    // day 7 give "…-3-7". drawToday and drawSelection build today's key the same
                    // way so the two can be compared.
                    String date = year + "-" + month + "-" + mDateEntry.getText();

                    //如果之前点击的日期，等于当前日期
                    if (TextUtils.equals(date, selectedDate)) {
                        //之前选中的日期清除，其背景也不用绘制
                        selectedDate = null;
                        // Tapping the already selected day clears the selection, so the next
                        // redraw draws no box.
                        selectedRegions.clear();
                    } else {
                        //保存当前点击的日期
                        selectedDate = date;
                        //清除之前选中的点
                        selectedRegions.clear();
                        //记录点
                        selectedRegions.put(monthOffset, r);
                    }

                    //重绘
                    invalidate();

                    //将点击日的信息传给外界
                    if (dayListeners != null) {
                        // The cell text is the day number, and -1 is the fallback if it fails to
                        // parse.
                        int day = CommonUtils.parseIntOrDefault(mDateEntry.getText(), -1);
                        // True when a day remains selected after this tap, false when the tap
                        // cleared it.
                        notifyDaySelected(year, month, day, selectedRegions.size() != 0);
                    }
                }
            }
        }
    }

    /**
     * 查找指定日期在某月日历表中的位置
     * @param offset 该月的月偏移量
     * @param specifyDay 该月中的某一天
     * @return 该天所在格子的区域,找不到返回null
     */
    private Region findRegionForDay(int offset, int specifyDay) {

        //根据偏移量获取该月日历表
        DateCell[][] datas = gridCache.getGrids().get(DateUtils.getDateAfterMonths(offset));

        // Null when no grid is cached for the offset.
        if (datas != null) {

            // The region returned is page-local. Callers that draw on the scrolled canvas must
            // shift it by offset × viewWidth.
            for (int row = 0; row < datas.length; row++) {
                for (int col = 0; col < datas[row].length; col++) {

                    //找到属于当前月的那一天
                    if (specifyDay == CommonUtils.parseIntOrDefault(datas[row][col].getText(), -1)
                            && (datas[row][col].getCurrentMonth())) {
                        //返回指定日期所在本月日历表的位置
                        return cellRegions[row][col];
                    }
                }
            }
        }

        // Returns null both when no grid is cached for the offset and when the day is not a
        // current-month cell, e.g. 31 in a 30-day month.
        return null;
    }

    /**
     * The target is absolute. Measuring the delta from the scroller's last end point means a call
     * made during a running animation starts from that end point rather than the current position.
     */
    public void smoothScrollTo(int fx, int fy) {

        // 以scroller上一次的终点计算本次的偏移量
        int dx = fx - scroller.getFinalX();
        int dy = fy - scroller.getFinalY();

        animateScrollBy(dx, dy);
    }

    /**
     * 月日历翻到下一月
     */
    public void nextMonth() {
        moveMonth(Direction.NEXT);
    }

    /**
     * 月日历翻到上一月
     */
    public void prevMonth() {
        moveMonth(Direction.PRE);
    }

    /**
     * 翻页并计算滑动偏移量
     *
     * @param direction
     *            方向
     */
    public void moveMonth(Direction direction) {

        // Steps the year and month the same way a completed swipe does in onTouchEvent.
        if (direction == Direction.NEXT) {

            //翻到下个月
            monthOffset ++;
            // For December, ++month gives 13 and % 13 gives 0, which the check below turns into
            // January of the next year. For months 1 to 11 the modulo changes nothing.
            month = (++month) % 13;

            //如果翻到下一年
            if (month == 0) {
                month = 1;
                year ++;
            }
        } else if (direction == Direction.PRE) {

            //翻到上个月
            monthOffset --;
            // For January, --month gives 0, which the check below turns into December of the
            // previous year. Months 2 to 12 become 1 to 11, which % 12 leaves unchanged.
            month = (--month) % 12;

            //如果翻到上一年
            if (month == 0) {
                month = 12;
                year --;
            }
        }

        //更新前后月
        updateAdjacentMonths();

        //传递偏移量
        scrollOffset = viewWidth * monthOffset;

        // With viewWidth 700 and monthOffset 2, this scrolls to x 1400, where drawPages draws that
        // month.
        smoothScrollTo(scrollOffset, 0);
    }

    /**
     * 自定义滑动方法,时长等于水平滑动距离
     * 
     * @param dx
     * @param dy
     */
    private void animateScrollBy(int dx, int dy) {

        // The duration in milliseconds equals the distance in pixels, so a 700-pixel page turn
        // lasts 700 ms.
        int duration = Math.abs(dx);

        animateScroll(dx, dy, duration);
    }

    /**
     * 自定义动画滑动方法
     * 
     * @param dx
     *            下一次需要滑动的距离
     * @param dy
     *            垂直滑动距离
     * @param duration
     *            滑动时长
     */
    private void animateScroll(int dx, int dy, int duration) {
        // 以 scroller 上一次的位置作为开始值
        scroller.startScroll(scroller.getFinalX(), scroller.getFinalY(), dx, dy, duration);
        // The invalidate leads to computeScroll, which advances the animation frame by frame.
        invalidate();
    }

    /**
     * 控制左右手势动作
     *
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // On ACTION_UP, horizontal travel of more than 10 px counts as a swipe and anything less
        // as a tap. A swipe changes the page only if it reaches touchSlop, a fifth of the width.
        switch (event.getAction()) {

        //手指按下屏幕
        case MotionEvent.ACTION_DOWN:

            //记录手指按下时的x坐标
            downX = (int) event.getX();
            // Only downX is recorded here. scrollOffset keeps the settled page position that move
            // events drag from.
            break;

        //手指从屏幕上抬起
        case MotionEvent.ACTION_UP:

            //判断此次按下和抬起的距离
            if (Math.abs(downX - event.getX()) > 10) {

                //向左滑动
                if (downX > event.getX()) {

                    //判断滑动像素量是否大于控件宽度的0.2
                    if (Math.abs(downX - event.getX()) >= touchSlop) {

                        //月偏移量加1
                        monthOffset ++;
                        //月份加1 = 下月
                        month = (++month) % 13;

                        //跳转到下一年
                        if (month == 0) {
                            // Wraps December into January of the next year, as moveMonth does.
                            month = 1;
                            year ++;
                        }

                        //更新前后月
                        updateAdjacentMonths();
                    }
                    //向右滑动
                } else if (downX < event.getX()) {

                    //判断滑动像素量是否大于控件宽度的0.2
                    if (Math.abs(downX - event.getX()) >= touchSlop) {

                        //月偏移量减1
                        monthOffset --;
                        //月份减1 = 上月
                        month = (--month) % 12;

                        //跳转到上一年
                        if (month == 0) {
                            // Wraps January into December of the previous year, as moveMonth does.
                            month = 12;
                            year --;
                        }

                        //更新前后月
                        updateAdjacentMonths();
                    }
                }

                //滑动后的偏移量
                scrollOffset = viewWidth * monthOffset;
                // Runs even when the swipe fell short of touchSlop. In that case scrollOffset is
                // unchanged, so the drag springs back to the current page.
                this.smoothScrollTo(scrollOffset, 0);

            } else {
                //移动距离很小,按点击处理
                this.handleDayClick((int) event.getX(), (int) event.getY());
            }
            break;


        case MotionEvent.ACTION_MOVE:

            //计算滚动的距离
            int moveX = (int) (downX - event.getX()) + scrollOffset;

            // Makes the page follow the finger. With scrollOffset 700 and the finger moved 50 px
            // left, the target is 750. Each move event starts a new short scroll.
            this.smoothScrollTo(moveX, 0);
            break;

        default:
            break;
        }

        // Returning true for every event keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * 滚动动画未结束时滚到当前位置并继续重绘,结束后请求重新布局
     */
    @Override
    public void computeScroll() {

        // computeScrollOffset returns false once the animation has finished. Until then, each
        // frame scrolls and invalidates again.
        if (scroller.computeScrollOffset()) {

            //滚动到当前位置
            scrollTo(scroller.getCurrX(), scroller.getCurrY());

            //再次刷新
            invalidate();

        } else {
            //动画结束,请求重新布局
            requestLayout();
        }
    }

    /**
     * 宽度取父布局给定的值,高度按 7:4 的比例计算
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        //获取父类设置给的宽
        int width = MeasureSpec.getSize(widthMeasureSpec);

        //按照日历大小比例给高
        int height = (int) (width * 4 / 7f);

        // The height spec is ignored. A width of 700 gives a height of 400.
        setMeasuredDimension(width, height);
    }

    /**
     * 当控件大小发生改变时回调,计算字体大小和每个格子的位置
     * @param w Current width of this view.
     * @param h Current height of this view.
     * @param oldw oldw Old width of this view.
     * @param oldh oldh Old height of this view.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        //控件的宽度
        viewWidth = w;
        // touchSlop stays 0 until the first size change. A width of 700 gives a slop of 140 px.
        touchSlop = (int)(0.2f * viewWidth);

        //每格的宽度
        int fix_width = (int) (viewWidth / 7f);
        // Cell height is two thirds of cell width, so six rows take about 4/7 of the width,
        // matching onMeasure. 700 px gives 100 × 66 cells, 396 px in all.
        //每格的高度
        int fix_height = (int) (fix_width * 2 / 3f);

        //日期字体
        textSize = viewWidth / 24f;
        // The text size is a 24th of the width, about 29 px at 700.
        textPaint.setTextSize(textSize);

        //通知宽度变化
        if (sizeListener != null) {
            sizeListener.onWidthChanged(w);
        }

        //计算每个日期格子在 View 中的范围
        // i 行 ，j 列
        for (int i = 0; i < cellRegions.length; i++) {
            // Regions are page-local, starting at (0,0). drawMonthPage shifts them through the
            // canvas translation, drawSelection adds the page offset itself, and drawToday uses
            // them unshifted.
            for (int j = 0; j < cellRegions[i].length; j++) {
                Region mRegion = new Region();
                mRegion.set(j * fix_width, i * fix_height, (j + 1) * fix_width, (i + 1) * fix_height);
                cellRegions[i][j] = mRegion;
            }
        }
    }

    /**
     * Implement this to do your drawing.
     *
     * @param canvas the canvas on which the background will be drawn <p/>该画布绘制背景
     */
    @Override
    protected void onDraw(Canvas canvas) {

        //绘制当前月和前后月
        drawPages(canvas);

        //绘制还款标记
       try {
           // A ParseException from marker drawing is caught here, so the selection and today are
           // still drawn.
           drawDateMarks(canvas);
       }catch (ParseException e){

       }

        //绘制选中日期的背景
        drawSelection(canvas);

        //绘制月日历表当前天
        drawToday(canvas);

    }

    /**
     * Paid dates are drawn first, then unpaid ones, with the same dot color.
     */
    private void drawDateMarks(Canvas canvas) throws ParseException{

        //绘制已还款标记
        if(this.repayDates != null && this.repayDates.size() > 0){

            drawDateMarkers(canvas,"·",this.repayDates);
        }

        //绘制未还款标记
        if(this.unpaidDates != null && this.unpaidDates.size() > 0){

            drawDateMarkers(canvas,"·",this.unpaidDates);
        }

    }

    private void drawDateMarkers(Canvas canvas,String drawText,List<String> textDateList) throws ParseException{

        // Only dates of the month shown are marked, by their day part, against the grid of the page
        // at monthOffset. 20240315 gives 15.
        for(String textDate : textDateList){

            //yyyyMM
            String yearMonth = year + TextFormatter.twoDigits(month);

            // The dot's x is moved by monthDiff × viewWidth to land on the page, because the
            // region from findRegionForDay is page-local.
            int monthDiff = DateUtils.getMonthDiff(yearMonth);

            //获取还款日期
            int coordinateDay = CommonUtils.parseInt(textDate.substring(6));

            //根据还款日期查找位置
            Region dayRegion = findRegionForDay(monthOffset, coordinateDay);

            //如果查到了
            if (dayRegion != null && textDate.startsWith(yearMonth)) {

                //设置画笔
                Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                mPaint.setColor(Color.parseColor("#FF7C25"));

                // The circle has a 12 px radius and sits 18 + 2 × padding = 26 px below the cell
                // centre, under the day number.
                canvas.drawCircle(dayRegion.getBounds().centerX()+monthDiff*viewWidth,dayRegion.getBounds().centerY()+ 18 + (padding * 2), 12, mPaint);

            }

        }

    }

    /**
     * 绘制今天背景
     */
    private void drawToday(Canvas canvas) {

        // Today is on page zero, the month shown at start, which is drawn unshifted whichever
        // month is shown now.
        Region mRegion = findRegionForDay(0, this.todayDay);

        //如果查到了
        if (mRegion != null) {

            //设置画笔
            Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

            //选中的是今天时使用灰色
            if((todayYear + "-" + todayMonth + "-" + todayDay).equals(selectedDate)){

                //设置背景为灰色
                mPaint.setColor(Color.parseColor("#999999"));
            }else{

                //设置背景为今日底色
                mPaint.setColor(Color.parseColor("#FF7C25"));
            }

            // The number's width is used to centre it horizontally in the cell, the same placement
            // drawMonthPage uses.
            float xText = textPaint.measureText(this.todayDay + "");

            // 测量今天日期文字的范围
            Rect mRect = new Rect();
            textPaint.getTextBounds(this.todayDay + "", 0, (this.todayDay + "").length(), mRect);

            //圆的半径:两位数取宽高较小值,一位数取宽高较大值
            int radius=0;

             // Both branches subtract padding. For a two-digit day the smaller of width and height
             // sets the radius, and for a one-digit day the larger.
             if(this.todayDay > 9){
                 radius = (mRect.width() < mRect.height() ? mRect.width() : mRect.height()) - padding;
             }else{
                 radius=(mRect.width() > mRect.height() ? mRect.width() : mRect.height()) - padding;
             }

            // 绘制当前今天这一天的背景颜色
            canvas.drawCircle(
                    mRegion.getBounds().centerX(),//圆心x
                    mRegion.getBounds().centerY() - mRect.height() / 2 - padding,//圆心y
                    radius,//圆心半径
                    mPaint
                    );

            // textPaint is shared with drawMonthPage, which sets a color for every cell before
            // drawing, so the white set here does not carry into the next frame.
            textPaint.setColor(Color.WHITE);

            // The white number is drawn over the number drawMonthPage already drew at the same
            // position.
            canvas.drawText(
                    this.todayDay + "",
                    mRegion.getBounds().centerX() - xText / 2,
                    mRegion.getBounds().centerY() - padding,
                    textPaint
            );
        }
    }

    /**
     * 绘制选择的背景日期
     */
    private void drawSelection(Canvas canvas) {

        //选中的是今天时不绘制,今天的背景由drawToday()绘制
        if(!(todayYear + "-" + todayMonth + "-" + todayDay).equals(selectedDate)){

            //根据偏移量获取被选中的格子
            Region mRegion = selectedRegions.get(monthOffset);

            // Null when nothing is selected or when the selection belongs to a page other than the
            // shown one.
            if (mRegion != null) {
                //绘制被选格子背景
                Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setColor(Color.parseColor("#FF7C25"));
                mPaint.setStrokeWidth(4);

                //获取两位数字的宽高,存储在mRectText
                Rect mRectText = new Rect();
                // Every selected day gets a box sized from "30", so boxes are the same size
                // whatever the day.
                String sample="30";
                textPaint.getTextBounds(sample, 0, sample.length(), mRectText);

                Rect mRect = new Rect();
                mRegion.getBounds(mRect);


                // Shifts the page-local region onto the page drawn at monthOffset × viewWidth.
                mRect.left += monthOffset * viewWidth;
                mRect.right += monthOffset * viewWidth;

                // 取文字宽高中的较大值
                int width = (mRectText.width() > mRectText.height() ? mRectText.width() : mRectText.height());

                //以格子为基准,根据文字大小计算选中框的范围
                mRect.set(
                        (mRect.left + ((mRect.width() - width) / 2)) - padding * 2
                        ,
                        (mRect.top + ((mRect.height() / 2 - width))) - padding
                        ,
                        (mRect.right - ((mRect.width() - width) / 2)) + padding * 2
                        ,
                        mRect.bottom - (mRect.height() / 2)  + padding * 2);

                // For a 100×66 cell at the origin and a 30 px sample, the box spans x 27 to 73 and
                // y −1 to 41.
                canvas.drawRect(mRect, mPaint);
            }
        }
    }

    /**
     * 绘制当前月和前后月
     *   绘制月格中的数字信息
     */
    private void drawPages(Canvas canvas) {

        // 前一页 偏移量
        int prevOffset = (monthOffset - 1) * viewWidth;

        // 下一页 偏移量
        int nextOffset = (monthOffset + 1) * viewWidth;

        // 当前页 偏移量
        int currentOffset = monthOffset * viewWidth;

        //绘制前/当前/后月的数字信息
        drawMonthPage(canvas, prevOffset, prevYear, prevMonth);
        // The neighbouring pages are drawn off screen so that a drag shows them before the page
        // changes.
        drawMonthPage(canvas, currentOffset, year, month);
        drawMonthPage(canvas, nextOffset, nextYear, nextMonth);
    }

    /**
     * 绘制某一页月日历信息
     * 
     * @param canvas
     * @param offset
     */
    private void drawMonthPage(Canvas canvas, float offset, int year, int month) {
        // save and restore bracket the translation, so each page's offset does not add to the next
        // page's offset.
        canvas.save();

        //将画布平移到该页的位置
        canvas.translate(offset, 0);

        // Recovers the month offset from the pixel offset, e.g. 1400 / 700 gives page 2, which is
        // the key for the grid cache.
        int index = (int) (offset / viewWidth);

        textPaint.setTextSize(textSize);

        // 获取二维网格,缓存中没有则新建
        DateCell[][] datas = gridCache.getGrids().get(DateUtils.getDateAfterMonths(index));

        // A missing grid is built from the year and month passed in and stored below, so each
        // visited page's grid is built once and reused after that.
        if (datas == null) {
            datas = gridCache.buildGrid(year, month);
        }

        //绘制具体数字信息
        for (int i = 0; i < datas.length; i++) {
            for (int j = 0; j < datas[i].length; j++) {

                DateCell dateCell = datas[i][j];

                // The text color is set for every cell, which also resets the white that drawToday
                // leaves on the shared paint.
                if (dateCell.getCurrentMonth()) {
                    // 当前月使用#333333颜色
                    textPaint.setColor(Color.parseColor("#333333"));
                } else {
                    // 非当前月使用#999999颜色
                    textPaint.setColor(Color.parseColor("#999999"));
                }

                //返回要绘制文本的宽度(Return the advance width for characters in the string.)
                float xText = textPaint.measureText(dateCell.getText());

                //绘制指定日历表内的数字信息
                canvas.drawText(
                        dateCell.getText(),
                        cellRegions[i][j].getBounds().centerX() - (xText / 2),
                        cellRegions[i][j].getBounds().centerY() - padding,
                        textPaint);

            }
        }

        gridCache.getGrids().put(DateUtils.getDateAfterMonths(index), datas);

        canvas.restore();
    }



}
