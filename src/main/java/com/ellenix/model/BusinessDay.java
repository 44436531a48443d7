/*
 * Mutable holder of a weekday name and two times stored as longs. It does no checking, so an end
 * time before the start time, or a time left at 0, is kept exactly as set.
 */
package com.ellenix.model;

/**
 * Opening hours of one weekday while FactoryBusinessDate merges the lines naming that day. Times
 * come from DateUtil.getLongFromString(..., "HH:mm").
 */
public class BusinessDay {
    private String day;
    /**
     * 0 until setStartTime is called, which cannot be told apart from a real time of 0.
     */
    private long startTime;
    private long endTime;

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
