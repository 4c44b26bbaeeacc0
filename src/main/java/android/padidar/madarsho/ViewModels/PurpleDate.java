/*
 * An immutable day, month and year in the Persian calendar, taken from today's date, from explicit
 * numbers or from a PersianCalendar. Two dates are equal when all three fields match.
 */
package android.padidar.madarsho.ViewModels;

import android.padidar.madarsho.CustomComponents.MyCalendarView.utils.PersianCalendar;

public class PurpleDate {

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof PurpleDate) {
			PurpleDate o = (PurpleDate) obj;
			return day != o.day ? false : (month != o.month ? false : (year != o.year ? false : true));
		}
		// Any object that is not a PurpleDate, null included, falls back to identity comparison
		// and so gives false.
		return super.equals(obj);
	}

	@Override
	public int hashCode() {
		return 1;
	}

	//-----------------------variables----------------
	public final int day, month, year;
	//-----------------------constructors--------------
	public PurpleDate() {
		PersianCalendar calendar = new PersianCalendar();
		day = calendar.getPersianDay();
		month = calendar.getPersianMonth();
		year = calendar.getPersianYear();
	}

	public PurpleDate(int day,int month,int year) {
		this.day = day;
		this.month = month;
		this.year = year;
	}

	public PurpleDate(PersianCalendar calendar) {
		this.day = calendar.getPersianDay();
		this.month = calendar.getPersianMonth();
		this.year = calendar.getPersianYear();
	}


	//---------------------------------------------
	public boolean equals(PurpleDate o) {
		// This overload is picked only when the argument's static type is PurpleDate; a null
		// argument throws NullPointerException here, unlike equals(Object).
		return day != o.day ? false : (month != o.month ? false : (year != o.year ? false : true));

	}
}
