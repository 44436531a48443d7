/*
 * Holds one date's opening window as parsed time values, plus the DateSubmit it belongs to and
 * flags for display and selection.
 */
package com.ellenix.model;

/**
 * One day's row of opening hours. FactoryBusinessDate returns only rows whose isShown is true.
 */
public class BusinessHours {
	/**
	 * Defaults to true; FactoryBusinessDate sets it to false for dates that have no matching
	 * hours.
	 */
	private boolean isShown = true;
	private boolean isChecked = true;
	private long startHours;
	private long endHours;
	/**
	 * Starts as a fresh DateSubmit, so getDateSubmit returns non-null unless null is set.
	 */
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
	public boolean isShown() {
		return isShown;
	}
	public void setShown(boolean isShown) {
		this.isShown = isShown;
	}
	public boolean isChecked() {
		return isChecked;
	}
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	
	
}
