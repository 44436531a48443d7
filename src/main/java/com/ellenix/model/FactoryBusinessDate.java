/*
 * Turns lines of opening-hours text into one BusinessHours row per day for the coming week, and
 * into a display string. Each line is normalized by turning spaces into dashes, removing each pair
 * of dashes and splitting on dashes. The token count then decides the shape: three tokens mean a
 * single day or Everyday with start and end times, and five mean a day range. factoryBusinessHour
 * gathers per-day windows into BusinessDay entries, matches them by weekday name against dates
 * from DateUtil and keeps only matched rows. factoryDayToInt and factoryIntToDay let ranges that
 * end on Sunday come out right.
 */
package com.ellenix.model;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.ellenix.R;
import com.ellenix.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FactoryBusinessDate {
	
	private List<BusinessHours> businessHours;
	
	public List<BusinessHours> getBusinessHours() {
		return businessHours;
	}
	public void setBusinessHours(List<BusinessHours> businessHours) {
		this.businessHours = businessHours;
	}
	/**
	 * Builds the shown business hours from lines such as "Everyday 07:00-22:00".
	 */
	public static List<BusinessHours> factoryBusinessHour(List<String> listDate, Context context) {
		// Once an Everyday line is seen this stays true, and the per-day pass below is skipped.
		boolean isEveryday = false;
		List<BusinessHours> listObject = new ArrayList<BusinessHours>();
		List<BusinessDay> listDayTmp = new ArrayList<BusinessDay>();
		for (String date: listDate) {
			if (date.startsWith("Everyday")) {
				isEveryday = true;
				// e.g. "Everyday 07:00-22:00" becomes "Everyday-07:00-22:00" and splits into
				// Everyday, 07:00 and 22:00.
				date = date.replace(" ", "-").replace("--", "");
				String dataFactory[] = date.split("-");
				List<DateSubmit> list = DateUtil.get7DateToday(context);
				for (int i = 0; i < list.size(); i++) {
					BusinessHours businessHours = new BusinessHours();
					businessHours.setDateSubmit(list.get(i));
					businessHours.setShown(true);
					// A 00:00 close becomes 23:59 here, while the day lines below use 24:00
					// instead.
					if (dataFactory[2].equals("00:00")) {
						dataFactory[2] = "23:59";
					}
					
					businessHours.setStartHours(DateUtil.getLongFromString(dataFactory[1], "HH:mm"));
					businessHours.setEndHours(DateUtil.getLongFromString(dataFactory[2], "HH:mm"));
					listObject.add(businessHours);
				}
				// Lines after an Everyday line are never read. Day lines before it are parsed, but
				// their windows are not used because isEveryday skips that pass.
				break;
			} 
			date = date.replace(" ", "-").replace("--", "");
			String dataFactory[] = date.split("-");
			// Five tokens come from a range line such as "Monday to Friday 09:00-17:00". Tokens 0
			// and 2 are the first and last day, and 3 and 4 are the times; token 1 is not read.
			if (dataFactory.length == 5) {
				// Sunday counts as 1 only when the range starts on Sunday, otherwise as 8. So
				// "Friday to Sunday" walks 6, 7, 8 and yields Friday, Saturday, Sunday.
				int day = factoryDayToInt(dataFactory[0], dataFactory[0].equals("Sunday"));
				int dayEnd = factoryDayToInt(dataFactory[2], dataFactory[0].equals("Sunday"));
				
				for (; day <= dayEnd; day++) {
					BusinessDay businessDay = new BusinessDay();
					businessDay.setDay(factoryIntToDay(day, dataFactory[0].equals("Sunday")));
					if (dataFactory[4].equals("00:00")) {
						dataFactory[4] = "24:00";
					}
					
					businessDay.setStartTime(DateUtil.getLongFromString(dataFactory[3], "HH:mm"));
					businessDay.setEndTime(DateUtil.getLongFromString(dataFactory[4], "HH:mm"));
					boolean found = false;
					// If the day already has a window, it widens to the earliest start and latest
					// end, e.g. Monday 09:00-12:00 plus Monday 14:00-22:00 becomes 09:00-22:00.
					for(BusinessDay businessDayChild: listDayTmp) {
						if (businessDayChild.getDay().equals(businessDay.getDay())) {
							found = true;							
							if (businessDayChild.getStartTime() > businessDay.getStartTime()) {
								businessDayChild.setStartTime(businessDay.getStartTime());
								
							}
							if (businessDayChild.getEndTime() < businessDay.getEndTime()) {
								businessDayChild.setEndTime(businessDay.getEndTime());
							}
							break;
						}
					}
					
					if (!found) {
						listDayTmp.add(businessDay);
					}
					
				}
			} else {
				// Three tokens: a single day with its opening and closing time.
				BusinessDay businessDay = new BusinessDay();
				businessDay.setDay(dataFactory[0]);
				if (dataFactory[2].equals("00:00")) {
					dataFactory[2] = "24:00";
				}
				
				businessDay.setStartTime(DateUtil.getLongFromString(dataFactory[1], "HH:mm"));
				businessDay.setEndTime(DateUtil.getLongFromString(dataFactory[2], "HH:mm"));
				boolean found = false;
				for(BusinessDay businessDayChild: listDayTmp) {
					if (businessDayChild.getDay().equals(businessDay.getDay())) {
						found = true;
						if (businessDayChild.getStartTime() > businessDay.getStartTime()) {
							businessDayChild.setStartTime(businessDay.getStartTime());
							
						}
						if (businessDayChild.getEndTime() < businessDay.getEndTime()) {
							businessDayChild.setEndTime(businessDay.getEndTime());
						}
						break;
					}
				}
				if (!found) {
					listDayTmp.add(businessDay);
				}
			}
			
		}
		
		if (!isEveryday) {
			
			// With no day windows collected, nothing is added and an empty list is returned.
			if (!listDayTmp.isEmpty()) {
				listObject.clear();
				// Each date's text has spaces turned into dashes and commas removed. Its first
				// token is then compared with the stored day names, so it must spell the full
				// English weekday exactly.
				List<DateSubmit> list = DateUtil.get7DateBusiness(context);
				for (int i = 0; i < list.size(); i++) {
					BusinessHours businessHours = new BusinessHours();
					businessHours.setDateSubmit(list.get(i));
					String dateFactory = list.get(i).getDate().replace(" ", "-");
			    	dateFactory = dateFactory.replace(",", "");
			    	String dayFactory = dateFactory.split("-")[0];
			    	
			    	boolean found = false;
			    	for (BusinessDay dayBusiness: listDayTmp) {
			    		if (dayFactory.equals(dayBusiness.getDay())) {
			    			found = true;
			    			String subTime = dayFactory.substring(0, 3);
			    			int year = businessHours.getDateSubmit().getYear();
			    		    int month = businessHours.getDateSubmit().getMonth();
			    		    int day = businessHours.getDateSubmit().getDay();
			    		    Calendar caledar = Calendar.getInstance();
			    		    caledar.setTime(new Date());
			    		    // DateSubmit months are compared with Calendar.MONTH plus one, so they
			    		    // count from 1; today's row is relabelled with the today string.
			    		    if (year == caledar.get(Calendar.YEAR) && month == (caledar.get(Calendar.MONTH) + 1) && day == caledar.get(Calendar.DAY_OF_MONTH)) {
			    		    	businessHours.getDateSubmit().setDate(context.getString(R.string.today));
			    		    } else {
			    		    	// Other matched rows are relabelled as the weekday's first three
			    		    	// letters followed by the next two tokens of the original date
			    		    	// text.
			    		    	businessHours.getDateSubmit().setDate(subTime + ", " + dateFactory.split("-")[1] + " " + dateFactory.split("-")[2]);
			    		    }
			    			businessHours.setStartHours(dayBusiness.getStartTime());
			    			businessHours.setEndHours(dayBusiness.getEndTime());
			    			break;
			    		}
			    	}
					
			    	// Dates with no matching day stay in the list hidden and are filtered out
			    	// below.
			    	businessHours.setShown(found);
			    	listObject.add(businessHours);
				}
			}		
		}
		
		
		// Only rows flagged as shown are returned, in date order from DateUtil.
		List<BusinessHours> listTrue = new ArrayList<BusinessHours>();
		for (BusinessHours businessHours: listObject) {
			if (businessHours.isShown()) {
				listTrue.add(businessHours);
			}
		}
		return listTrue;
	}
	
	/**
	 * Monday to Saturday map to 2 to 7, and any unrecognized name also gives 7.
	 */
	public static int factoryDayToInt(String day, boolean isFrontOfDay) {
		int number = 7;
		if (day.equals("Sunday")) {
			return isFrontOfDay ? 1 : 8;
		} else if (day.equals("Monday")) {
			number = 2;
		} else if (day.equals("Tuesday")) {
			number = 3;
		} else if (day.equals("Wednesday")) {
			number = 4;
		} else if (day.equals("Thursday")) {
			number = 5;
		} else if (day.equals("Friday")) {
			number = 6;
		} else if (day.equals("Saturday")) {
			number = 7;
		}
		
		return number;
	}
	
	/**
	 * Inverse of factoryDayToInt: any number not matched, including 7, gives Saturday.
	 */
	public static String factoryIntToDay(int day, boolean isFrontOfDay) {
		String df = "Saturday";
		if ((isFrontOfDay ? (day == 1) : (day == 8))) {
			df = "Sunday";
		} else if (day == 2) { 
			df = "Monday";
		} else if (day == 3) {
			df = "Tuesday";
		} else if (day == 4) {
			df = "Wednesday";
		} else if (day == 5) {
			df = "Thursday";
		} else if (day == 6) {
			df = "Friday";
		} 
		
		return df;
	}
	
	
	/**
	 * Parses an HH:mm string and reformats it as 24-hour time, or as 12-hour time with an AM/PM
	 * marker, following the device setting.
	 */
	private static String factoryBusinessHoursDetail(String date, String formatIn, Context context) {
		long mTime = DateUtil.getLongFromString(date, formatIn);
		String formatDate = "HH:mm";
		if (!DateFormat.is24HourFormat(context)) {
			formatDate = "hh:mm a";
		}
		return DateUtil.getStringTime(mTime, formatDate);
	}
	
	/**
	 * Builds one text line per input line, joined by newlines. Unlike factoryBusinessHour, it
	 * reads every line and keeps 00:00 as given. For a range it repeats all three day tokens
	 * before the times, e.g. "Monday to Friday 09:00 - 17:00".
	 */
	public static String getBusinessHours(List<String> list, Context context) {
		String info = "";
		for (String item: list) {
			if (item.startsWith("Everyday")) {
				item = item.replace(" ", "-").replace("--", "");
				String factor[] = item.split("-");
				if (!TextUtils.isEmpty(info)) {
					info = info +"\n" + factor[0] + " " + factoryBusinessHoursDetail(factor[1], "HH:mm", context) + " - " + factoryBusinessHoursDetail(factor[2], "HH:mm", context);
				} else {
					info = info + factor[0] + " " + factoryBusinessHoursDetail(factor[1], "HH:mm", context) + " - " + factoryBusinessHoursDetail(factor[2], "HH:mm", context);
				}
				
			} else {
				item = item.replace(" ", "-").replace("--", "");
				String factor[] = item.split("-");
				if (!TextUtils.isEmpty(info)) {
					info = info + "\n";
				}
				if (factor.length == 5) {
					info = info + factor[0] + " " + factor[1] + " " + factor[2] + " " + factoryBusinessHoursDetail(factor[3], "HH:mm", context) + " - " + factoryBusinessHoursDetail(factor[4], "HH:mm", context);
				} else {
					info = info + factor[0] + " " + factoryBusinessHoursDetail(factor[1], "HH:mm", context) + " - " + factoryBusinessHoursDetail(factor[2], "HH:mm", context);
				}
				
			}
		}
		
		return info;
	}
}
