/*
 * Builds 6×7 arrays of DateCell, one calendar page per month, and keeps them in a map keyed by the
 * string DateUtils.getDateAfterMonths returns for a month offset. The constructor puts one grid
 * into the map. MonthView reads and adds to the map through getGrids as it draws pages. buildGrid
 * fills the first row's leading cells with the last days of the previous month and the cells after
 * the month's last day with days of the next month. Only the month's own days are flagged as
 * current.
 */
package com.cyvorix.app.activity.myaccount.calendar.model;

import com.cyvorix.app.util.DateUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 此类作用：得到二维网格，绘制《月日历表》每格(填充日期)
 */
public class MonthGrid {

    /**
     * The map is returned directly by getGrids, and callers add entries to it. Nothing in this
     * class removes entries.
     */
    private Map<String, DateCell[][]> grids = new HashMap<String, DateCell[][]>();

    public MonthGrid(int monthOffset, int now_year, int now_month) {
        // The key comes from monthOffset alone, while the grid comes from now_year and now_month,
        // so callers must pass a year and month that match that offset.
        grids.put(DateUtils.getDateAfterMonths(monthOffset),buildGrid(now_year, now_month));
    }

    /**
     * 得到二维网格
     * @param year
     * @param month
     * @return
     */
    public DateCell[][] buildGrid(int year, int month) {

        // 创建二维网格,共6行7列（即《一个月日历表》）
        DateCell[][] datas = new DateCell[6][7];

        /*
        *  注意：
        *  Calendar.DAY_OF_WEEK(星期)  1----星期日
        *                              2----星期一
        *                              3----星期二
        *                              4----星期三
        *                              5----星期四
        *                              6----星期五
        *                              7----星期六
         */
        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based, so months 1..12 become 0..11. The day is set to 1 so
        // that the next line reads the weekday of the month's first day.
        calendar.set(year, month - 1, 1);
        // Subtracting 1 turns DAY_OF_WEEK into a column index from 0 (Sunday) to 6 (Saturday), the
        // same order as WeekView's labels. It is also the number of leading cells taken by the
        // previous month.
        int day_week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        int monthDay = 1;

        //monthDay是本月的日期计数,nextMonthDay是下月的日期计数
        int nextMonthDay = 1;
        // For a month outside 1..12 this throws MonthOutOfRangeException before any cell is
        // created.
        int monthDays = daysInMonth(year, month);
        for (int i = 0; i < 6; i++) {
            if (i == 0) {
                int prevMonthDays = daysInPreviousMonth(year, month);
                for (int j = 0; j < 7; j++) {
                    DateCell cell = new DateCell();
                    if (j < day_week) {
                        // Counts backwards from the previous month's last day. With day_week 3 and
                        // a 31-day previous month, columns 0, 1 and 2 get 29, 30 and 31, and
                        // column 3 gets day 1.
                        cell.setText(prevMonthDays - (day_week - j - 1) + "");
                        cell.setCurrentMonth(false);
                    } else {
                        cell.setText(monthDay + "");
                        cell.setCurrentMonth(true);
                        monthDay++;
                    }
                    datas[i][j] = cell;
                }
            } else {
                for (int j = 0; j < 7; j++) {
                    DateCell cell = new DateCell();
                    // Six rows always hold the whole month: at most 6 leading cells plus 31 days
                    // fill 37 of the 42 cells. Once monthDay passes monthDays, the remaining cells
                    // count up from 1 of the next month.
                    if (monthDay <= monthDays) {
                        cell.setText(monthDay + "");
                        cell.setCurrentMonth(true);
                        datas[i][j] = cell;
                        monthDay++;
                    } else {
                        cell.setText(nextMonthDay + "");
                        cell.setCurrentMonth(false);
                        datas[i][j] = cell;
                        nextMonthDay++;
                    }
                }
            }
        }

        return datas;
    }

    public Map<String, DateCell[][]> getGrids() {
        return grids;
    }

    // 根据年月，得到该月天数
    private int daysInMonth(int year, int month) {

        if (month < 1 || month > 12) {
            throw new MonthOutOfRangeException("The month must be greater than 1 is less than 12");
        }

        switch (month) {
        case 1:
        case 3:
        case 5:
        case 7:
        case 8:
        case 10:
        case 12:
            return 31;
        case 4:
        case 6:
        case 9:
        case 11:
            return 30;
        case 2:
            // Gregorian leap rule: a year divisible by 4 is a leap year, except century years not
            // divisible by 400. So 1900 gives 28 days and 2000 gives 29.
            if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
                return 29;
            } else {
                return 28;
            }
        default:
            return -1;
        }
    }

    // 根据年月，得到前一月天数
    private int daysInPreviousMonth(int year, int month) {
        // January's previous month is December of the year before.
        if(month == 1){
            return daysInMonth(year-1, 12);
        }else{
            return daysInMonth(year, month-1);
        }
    }
}
