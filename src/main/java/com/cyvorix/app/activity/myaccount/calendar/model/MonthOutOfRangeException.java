package com.cyvorix.app.activity.myaccount.calendar.model;

/**
 * Raised when the month is out of range.
 * 月份超出范围,即1-12
 */
public class MonthOutOfRangeException extends IndexOutOfBoundsException {

    /**
     * Unchecked, as a subclass of IndexOutOfBoundsException, so callers need not declare it.
     */
    public MonthOutOfRangeException() {
        super();
    }

    public MonthOutOfRangeException(String detailMessage) {
        super(detailMessage);
    }

}
