package com.cyvorix.app.activity.myaccount.calendar.model;

/**
 * 此类作用：封装每一个日期格子
 */
public class DateCell {
    // 格子里的日期内容
    private String text;
    
    // 该日期是否属于当前月
    private boolean currentMonth;

    public String getText() {
        return text;
    }

    public void setText(String date) {
        this.text = date;
    }
    
    /**
     * Returns the currentMonth flag. It is true when the cell belongs to the month its grid was
     * built for.
     */
    public boolean getCurrentMonth() {
        return currentMonth;
    }

    public void setCurrentMonth(boolean currentMonth) {
        this.currentMonth = currentMonth;
    }
}
