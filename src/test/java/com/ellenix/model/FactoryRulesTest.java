/*
 * Checks how the server's opening-hour lines become one row per open day, starting today. Also
 * checks the date helpers behind promotions, coupons and pickup slots. The last test fills a cart
 * through the database and checks the JSON order body FactoryPayment builds from its lines; that
 * body exists only while every line's instance is still in the stored dish detail.
 */
package com.ellenix.model;

import android.content.Context;

import com.ellenix.R;
import com.ellenix.db.LOCDatabase;
import com.ellenix.util.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.*;

/** Opening hours, the order body built from the cart, and the date rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class FactoryRulesTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Parses a clock time with DateUtil, so expected values share the base the factory uses.
	 */
	private static long time(String hhmm) {
		return DateUtil.getLongFromString(hhmm, "HH:mm");
	}

	@Test
	public void everydayLineGivesTheWeekFromToday() {
		// An Everyday line wins over the per-day lines around it: all seven rows carry 07:00, and
		// its 00:00 close becomes 23:59.
		List<BusinessHours> week = FactoryBusinessDate.factoryBusinessHour(
				Arrays.asList("Monday 01:00 - 02:00", "Everyday 07:00 - 00:00", "Sunday 05:00 - 06:00"), context);
		assertEquals(7, week.size());
		assertEquals(context.getString(R.string.today), week.get(0).getDateSubmit().getDate());
		for (BusinessHours day : week) {
			assertEquals(time("07:00"), day.getStartHours());
			assertEquals(time("23:59"), day.getEndHours());
		}
	}

	@Test
	public void perDayLinesMergeAndSkipClosedDays() {
		// The two Monday to Thursday ranges merge into one row, from the earliest start (09:00) to
		// the latest end (18:00); Friday has no line, so 7 - 1 = 6 rows.
		List<BusinessHours> week = FactoryBusinessDate.factoryBusinessHour(Arrays.asList("Monday to Thursday 09:00 - 12:00",
				"Monday to Thursday 14:00 - 18:00", "Saturday to Sunday 10:00 - 00:00"), context);
		assertEquals(6, week.size());
		Calendar today = Calendar.getInstance();
		for (BusinessHours row : week) {
			DateSubmit date = row.getDateSubmit();
			Calendar day = Calendar.getInstance();
			// Calendar months are zero-based and DateSubmit months one-based, hence the minus one.
			day.set(date.getYear(), date.getMonth() - 1, date.getDay());
			int weekday = day.get(Calendar.DAY_OF_WEEK);
			assertNotEquals(Calendar.FRIDAY, weekday);
			boolean weekend = weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY;
			assertEquals(time(weekend ? "10:00" : "09:00"), row.getStartHours());
			// Here a closing 00:00 reads as 24:00, the end of that day, unlike the 23:59 of the
			// Everyday case.
			assertEquals(time(weekend ? "24:00" : "18:00"), row.getEndHours());
			// Today is recognised by day of month alone, which is enough within a one-week window.
			boolean isToday = date.getDay() == today.get(Calendar.DAY_OF_MONTH);
			assertEquals(isToday ? "Today" : DateUtil.getStringTime(day.getTimeInMillis(), "EEE, MMM d"), date.getDate());
		}
	}

	@Test
	public void dateRulesForPromotionsCouponsAndPickupSlots() {
		long now = System.currentTimeMillis() / 1000;
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		assertFalse(DateUtil.isStatisPromotion(0));
		// Promotion dates count until their day is out: tomorrow and today's midnight pass, while
		// 0 and two days ago do not.
		assertTrue(DateUtil.isStatisPromotion(now + 3600 * 24));
		assertTrue(DateUtil.isStatisPromotion(today.getTimeInMillis() / 1000));
		assertFalse(DateUtil.isStatisPromotion(now - 3600 * 48));
		// A coupon date a minute past gives true; one an hour ahead gives false.
		assertTrue(DateUtil.compareDateCoupon(now - 60));
		assertFalse(DateUtil.compareDateCoupon(now + 3600));

		// From 09:00 to 11:00 the slots step by half an hour (09:00, 09:30, 10:00, 10:30), giving
		// four slots with the 11:00 end left out.
		List<DateSubmit> slots = DateUtil.get24DateToday(time("09:00"), time("11:00"), false);
		assertEquals(4, slots.size());
		assertEquals("10:30 AM", slots.get(3).getDate());
		// 24:00 parses as one hour after 23:00, so a close of 24:00 falls at the very end of the
		// day.
		assertEquals(3600 * 1000, time("24:00") - time("23:00"));
	}

	@Test
	public void orderBodyFromTheCartAndNoneForALineWithoutItsInstance() {
		String detail = "{'status':'success','result':{'id':31,'instances':[{'id':302,'price':'12.50'}],"
				+ "'extras':[{'id':41,'options':[{'id':411},{'id':412}]},{'id':42,'options':[{'id':421}]}]}}";
		LOCDatabase db = LOCDatabase.INSTANCE;
		int order = db.addOrderRestaurant("1", "Noodle House", 11, "500 Market St", 3, 20, "USD", null, true, 1);
		db.addOrderFood(order, "31", "2", "12.50", "0", 8, "302",
				"[{'id_extras':'41','id_option':'412'},{'id_extras':'42','id_option':'421'}]", detail, "no onions");
		// Ids and amount stored as strings come out as numbers, and options are grouped under
		// their extra id.
		assertEquals("{\"dishes\":[{\"id\":31,\"amount\":2,\"id_instance\":302,\"instruction\":\"no onions\",\"extras\":["
				+ "{\"id\":41,\"options\":[412]},{\"id\":42,\"options\":[421]}]}]}",
				FactoryPayment.getJsonSubmit(db.listOrderFoodOfLocation("1", 11), context).toString());

		// a line whose size is no longer on the menu stops the order
		db.addOrderFood(order, "31", "1", "10.00", "0", 8, "301", "[]", detail, null);
		// Instance 301 is missing from this detail's instances, so the whole body is null and a
		// toast explains why; the line is not just dropped.
		assertNull(FactoryPayment.getJsonSubmit(db.listOrderFoodOfLocation("1", 11), context));
		assertEquals(context.getString(R.string.item_not_available), ShadowToast.getTextOfLatestToast());
	}
}
