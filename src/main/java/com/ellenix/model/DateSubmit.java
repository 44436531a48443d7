/*
 * Mutable picker row. A day row fills year, month and day, and a time slot fills hour and minute.
 * The fields a row does not use stay 0.
 */
package com.ellenix.model;

/**
 * One row of the date or time picker. A day row carries year, month (1-based) and day; a time
 * slot carries hour (0-23) and minute. date is the label shown.
 */
public class DateSubmit {
    private String date;
    private int year;
    private int month;
    private int day;
    /**
     * 0 on day rows, so hour 0 alone cannot tell a day row from a midnight slot.
     */
    private int hour;
    private int minute;
    /**
     * false until setCheck(true); nothing here keeps only one row checked.
     */
    private boolean check;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
