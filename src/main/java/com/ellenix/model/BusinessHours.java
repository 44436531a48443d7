package com.ellenix.model;

/**
 * One day's row of opening hours. FactoryBusinessDate returns only rows whose isHide is true, so
 * true means the row is listed.
 */
public class BusinessHours {
	private boolean isHide = true;
	private boolean isChecked = true;
	/**
	 * Start and end are filled from "HH:mm" strings by DateUtil.getLongFromString.
	 */
	private long startHours;
	private long endHours;
	private DateSubmit dateSubmit = new DateSubmit();
	
	public BusinessHours() {
		
	}
	

	public long getStartHours() {
		return startHours;
	}
	public void setStartHours(long startHours) {
		this.startHours = startHours;
	}
	public long getEndHours() {
		return endHours;
	}
	public void setEndHours(long endHours) {
		this.endHours = endHours;
	}
	public DateSubmit getDateSubmit() {
		return dateSubmit;
	}
	public void setDateSubmit(DateSubmit dateSubmit) {
		this.dateSubmit = dateSubmit;
	}
	public boolean isHide() {
		return isHide;
	}
	public void setHide(boolean isHide) {
		this.isHide = isHide;
	}
	public boolean isChecked() {
		return isChecked;
	}
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	
	
}
