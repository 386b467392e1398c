/*
 * Builds the cells of a month grid and binds them to views. The constructor calls printMonth once
 * to fill list with "day-COLOR-MonthName-year" strings: the shown month is padded with
 * previous-month days before it and next-month days after it to whole weeks that start on Sunday,
 * and the first and last visible days are stored as UTC second stamps in static fields. getView
 * splits each string back into its parts and styles the cell: grey for neighbour days, a filled
 * circle for today or for the 1st, and a dot when an event's MM/dd/yyyy start date matches. All
 * instances share the static fields, and each new adapter rewrites them.
 */
package com.my.city.app.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.beans.Event;
import com.my.city.app.circularlist.Global;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Items are the strings in list: getCount and getItem read list directly, and getItemId returns
 * the position.
 */
@Deprecated
public class CalendarAdapter extends BaseAdapter {
	private static final String tag = "GridCellAdapter";
	// Each entry has the form "day-COLOR-MonthName-year"
	private final List<String> list;
	private final Context _context;
	/**
	 * Indexed by 0-based month; February holds 28 here, and printMonth adds the leap day.
	 */
	private final int[] daysOfMonth = { 31, 28, 31, 30, 31, 30, 31, 31, 30,
			31, 30, 31 };
	/**
	 * Read as days[position % 7], which lines up with the grid because printMonth starts each row
	 * on Sunday.
	 */
	private final String[] days = { "Sunday", "Monday", "Tuesday",
			"Wednesday", "Thursday", "Friday", "Saturday" };
	private static final int DAY_OFFSET = 1;
	public static int daysInMonth;
	private int currentDayOfMonth;
	private int currentWeekDay;
	private ImageView img_dot;
	private CustomTextView gridcell;
	private View firstChildRow;
	int select_pos = 0;
	int same_month = 0;
	int cnt = 0;
	private View cell;
	List<Event> calendarObj = new ArrayList<Event>();
	/**
	 * Day-of-month numbers of the first and last visible cells, written by printMonth.
	 */
	public static int lastdate, startdate;
	static int day = 1;
	/**
	 * Seconds since the epoch at UTC midnight of the first and last visible cells.
	 */
	public static long FirstVisibleTimeStemp, LastVisibleTimeStemp;

	/**
	 * month and year are the shown month, and getView compares them with currentMonth and
	 * currentYear to decide which circle highlights apply.
	 */
	private int month, year, currentMonth, currentYear;

	public CalendarAdapter(Context context, int select_month, int month,
						   int year, int currentMonth, int currentYear, int day,
						   List<Event> calendarObj) {
		super();
		this._context = context;
		// One 4 dp oval tinted light grey is built here and reused for every event dot.
		dotDrawable = new GradientDrawable();
		dotDrawable.setShape(GradientDrawable.OVAL);
		dotDrawable.setSize((int) (Global.density * 4),
				(int) (Global.density * 4));
		dotDrawable.setColorFilter(
				ContextCompat.getColor(context, R.color.light_gray_text),
				PorterDuff.Mode.SRC_ATOP);
		this.list = new ArrayList<String>();
		this.month = month;
		this.year = year;
		this.currentMonth = currentMonth;
		this.currentYear = currentYear;
		CalendarAdapter.day = (day == 0) ? day + 1 : day;
		this.calendarObj = calendarObj;
		Calendar calendar = Calendar.getInstance();
		// Today's day number from the device clock; printMonth marks this number BLUE in whatever
		// month it builds.
		setCurrentDayOfMonth(calendar.get(Calendar.DAY_OF_MONTH));
		setCurrentWeekDay(calendar.get(Calendar.DAY_OF_WEEK));
		initMonthsObject();
		// The cell list is built only here, since printMonth is private and has no other caller.
		printMonth(month, year);
	}

	private String[] months;

	private void initMonthsObject() {
		try {
			months = new String[] { "January", "February", "March", "April",
					"May", "June", "July", "August", "September", "October",
					"November", "December" };
		} catch (Exception e) {
			Print.log(e);
		}
	}

	private String getMonthAsString(int i) {
		return months[i];
	}

	private int getNumberOfDaysOfMonth(int i) {
		return daysOfMonth[i];
	}

	@Override
	public String getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Fills the list with the days of the given month, padded with the
	 * days of the neighbouring months to full weeks.
	 * 
	 * @param mm month, 1-based
	 * @param yy year
	 */
	private void printMonth(int mm, int yy) {
		int trailingSpaces = 0;
		int daysInPrevMonth = 0;
		int prevMonth = 0;
		int prevYear = 0;
		int nextMonth = 0;
		int nextYear = 0;

		int currentMonth = mm - 1;
		// This local is the 0-based index of mm and hides the field of the same name.
		daysInMonth = getNumberOfDaysOfMonth(currentMonth);
		GregorianCalendar gc;
		// December and January wrap around: December's next month is index 0 of yy + 1, and
		// January's previous month is index 11 of yy - 1.
		if (currentMonth == 11) {
			prevMonth = currentMonth - 1;
			daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
			nextMonth = 0;
			prevYear = yy;
			nextYear = yy + 1;
			gc = new GregorianCalendar(yy, currentMonth, 1);
		} else if (currentMonth == 0) {
			prevMonth = 11;
			prevYear = yy - 1;
			nextYear = yy;
			daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
			nextMonth = 1;
			gc = new GregorianCalendar(yy, currentMonth, 1);
		} else {
			prevMonth = currentMonth - 1;
			nextMonth = currentMonth + 1;
			nextYear = yy;
			prevYear = yy;
			daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
			gc = new GregorianCalendar(yy, currentMonth, 1);
		}
		// DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting 1 gives the number of padding
		// cells before the 1st; a month that starts on a Wednesday gets 3.
		int currentWeekDay = gc.get(Calendar.DAY_OF_WEEK) - 1;
		trailingSpaces = currentWeekDay;

		if (gc.isLeapYear(gc.get(Calendar.YEAR)) && mm == 2) {
			++daysInMonth;
		}
		// Covers a shown March whose previous February has a leap day.
		if (prevMonth == 1 && gc.isLeapYear(prevYear)) {
			++daysInPrevMonth;
		}
		// Without padding cells the 1st of the shown month is the earliest visible day.
		if (trailingSpaces == 0) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
			calendar.set(yy, currentMonth, 1, 0, 0, 0);
			// Dividing by 1000 gives seconds and drops the milliseconds that Calendar.getInstance
			// carried over, because set() leaves that field alone.
			FirstVisibleTimeStemp = calendar.getTimeInMillis() / 1000;
			startdate = calendar.get(Calendar.DATE);
		}
		// Trailing Month days
		for (int i = 0; i < trailingSpaces; i++) {
			if (i == 0) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
				// Only the first padding cell sets the start stamp; with 3 padding cells and a
				// 28-day previous month it is 28 - 3 + 1 + 0 = 26, so the cells read 26, 27, 28.
				calendar.set(prevYear, prevMonth, daysInPrevMonth
						- trailingSpaces + DAY_OFFSET + i, 0, 0, 0);
				FirstVisibleTimeStemp = calendar.getTimeInMillis() / 1000;
				startdate = calendar.get(Calendar.DATE);
			}
			list.add(String
					.valueOf(daysInPrevMonth - trailingSpaces + DAY_OFFSET + i)
					+ "-GREY"
					+ "-"
					+ getMonthAsString(prevMonth)
					+ "-"
					+ prevYear);
		}

		// Current Month Days
		Calendar calendar1 = Calendar.getInstance();
		for (int i = 1; i <= daysInMonth; i++) {
			// Only the day number is compared, so that number turns BLUE in any month; getView
			// draws the circle only when the shown month and year are the current ones.
			if (i == getCurrentDayOfMonth()) {
				list.add(String.valueOf(i) + "-BLUE" + "-"
						+ getMonthAsString(currentMonth) + "-" + yy);
			} else {
				list.add(String.valueOf(i) + "-WHITE" + "-"
						+ getMonthAsString(currentMonth) + "-" + yy);
			}
		}

		// Leading Month days; the list grows on each pass until it holds full weeks
		int lastLeadingIndex = 0;
		// With 33 cells, 33 % 7 = 5 and one cell is added; 34 % 7 = 6 and a second is added; 35 %
		// 7 = 0 ends the loop with 5 full weeks. A list that already holds whole weeks gets no
		// cells.
		for (int i = 0; i < list.size() % 7; i++) {
			list.add(String.valueOf(i + 1) + "-GREY" + "-"
					+ getMonthAsString(nextMonth) + "-" + nextYear);
			// Stays 0 when no cell is added, so the end stamp then falls on the 1st of the next
			// month.
			lastLeadingIndex = i;
		}

		calendar1.setTimeZone(TimeZone.getTimeZone("UTC"));
		calendar1.set(nextYear, nextMonth, lastLeadingIndex + 1, 0, 0, 0);
		LastVisibleTimeStemp = calendar1.getTimeInMillis() / 1000;
		lastdate = calendar1.get(Calendar.DATE);
	}

	GradientDrawable dotDrawable;

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		View view = row;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) _context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.calender_gridcell, parent, false);
		}
		// cell, gridcell and img_dot are fields overwritten on each call, so they point at the
		// view bound last.
		cell = view;
		gridcell = (CustomTextView) view
				.findViewById(R.id.calendar_day_gridcell);
		img_dot = (ImageView) view.findViewById(R.id.calendar_day_dot);
		// Recycled views keep the dot and background from an earlier position, so both are reset
		// first.
		img_dot.setVisibility(View.INVISIBLE);
		gridcell.setBackground(null);

		// Get a day from the current position
		String[] day_color = list.get(position).split("-");

		String event_date = day_color[0];
		String apply_month = day_color[2];
		String apply_year = day_color[3];
		gridcell.setText(event_date);
		int tepdt = getIndexofMonth(apply_month);
		// Tag is year, 0-based month index and day, so day 5 of March ends in "-2-5".
		view.setTag(apply_year + "-" + tepdt + "-" + event_date);

		String content_desc = days[(position) % 7] + " " + event_date
				+ " Month" + apply_month + " year" + apply_year;

		// Set the Day GridCell
		gridcell.setTextColor(ContextCompat.getColor(_context,
				R.color.default_gray_text));

		if (day_color[1].equals("GREY")) {
			gridcell.setTextColor(ContextCompat.getColor(_context,
					R.color.light_gray_text));
		}
		if ((day_color[1].equals("BLUE"))
				&& (currentMonth == month && currentYear == year)) {

			// The shared circle drawable is filled with the top bar colour and the text switches
			// to the font colour.
			GradientDrawable circle_color = (GradientDrawable) ContextCompat
					.getDrawable(_context, R.drawable.primary_circle_drawable);
			circle_color.setColor(Constants.topBar_Color);
			gridcell.setTextColor(Constants.font_color);
			gridcell.setBackground(circle_color);
			firstChildRow = view;

		}

		if (calendarObj != null) {
			// Any exception here, such as a non-numeric day, is swallowed, and the cell keeps
			// whatever dot state it had reached.
			try {
				// Turns the index back into a 1-based month with zero padding: index 2 and day 5
				// give "03/05/" followed by the year, which is compared case-insensitively with
				// each event start date.
				int month_temp = tepdt + 1;

				String str_month_temp = (month_temp < 10 ? "0" + month_temp : ""
						+ month_temp);

				int updateDate = Integer.parseInt(event_date);

				// Date in the MM/dd/yyyy form used by the events
				String date11 = (str_month_temp + "/"
						+ (updateDate < 10 ? ("0" + Integer.parseInt(event_date))
						: ("" + Integer.parseInt(event_date))) + "/"
						+ Integer.parseInt(day_color[3]));

				for (int i = 0; i < calendarObj.size(); i++) {

					final String _event_startdate = calendarObj.get(i)
							.getEvent_startdate();
					String date = date11;
					if (date.equalsIgnoreCase(_event_startdate)) {
						if ((day_color[1].equals("BLUE"))
								&& (currentMonth == month && currentYear == year)) {
							img_dot.setImageDrawable(dotDrawable);
							img_dot.setVisibility(View.VISIBLE);
						} else {
							img_dot.setImageDrawable(dotDrawable);
							img_dot.setVisibility(View.VISIBLE);
						}
					}
				}

			} catch (Exception ex) {
			}
		}
		// Stores the grid position of the shown month's 1st in a shared constant; neighbour-month
		// 1sts are GREY and skipped.
		if (!day_color[1].equals("GREY") && event_date.equalsIgnoreCase("1")) {
			Constants.Calendar_DatePos = position;
		}

		// A day 1 within the first eight positions can only be the shown month's 1st, because
		// previous-month cells carry late day numbers. The blend takes 80 percent of the font
		// colour for the circle, and the text uses the top bar colour.
		if (Integer.valueOf(event_date) == 1 && (position <= 7)) {
			if (currentMonth != month) {
				GradientDrawable circle_color = (GradientDrawable) ContextCompat
						.getDrawable(_context,
								R.drawable.primary_circle_drawable);
				int bleandColor = ColorUtils.blendARGB(Constants.topBar_Color,
						Constants.font_color, (float) 0.8);

				circle_color.setColor(bleandColor);
				gridcell.setTextColor(Constants.topBar_Color);

				gridcell.setBackground(circle_color);

				firstChildRow = view;
			}
		}

		view.setId(position);
		cell.setContentDescription(content_desc);
		return view;
	}

	public int getCurrentDayOfMonth() {
		return currentDayOfMonth;
	}

	private void setCurrentDayOfMonth(int currentDayOfMonth) {
		this.currentDayOfMonth = currentDayOfMonth;
	}

	public int getCurrentWeekDay() {
		return currentWeekDay;
	}

	public void setCurrentWeekDay(int currentWeekDay) {
		this.currentWeekDay = currentWeekDay;
	}

	/**
	 * Parses the English month name with the MMM pattern, which also accepts full names such as
	 * "March" when parsing, and returns the 0-based Calendar.MONTH. The DecimalFormat round trip
	 * returns the same number. A parse failure returns 0, the January index.
	 */
	public int getIndexofMonth(String month) {

		DecimalFormat double2decimal = new DecimalFormat("00");
		Calendar calendar = Calendar.getInstance();
		int localhour = 0;
		try {
			SimpleDateFormat df = new SimpleDateFormat("MMM", Locale.ENGLISH);
			// parse the string into Date object
			Date gruop_date = df.parse(month);

			calendar.setTime(gruop_date);

			localhour = calendar.get(Calendar.MONTH);
			int st = Integer.parseInt(double2decimal.format(localhour));
			return st;

		} catch (Exception e) {

		}
		return localhour;
	}

	public View getFirstChildRow() {
		return firstChildRow;
	}

	/**
	 * Changes the static day and the shown month and year, then notifies the grid. The list is not
	 * rebuilt, so only the month and year checks in getView see new values.
	 */
	public void setData(int month, int year, int select_current_date) {
		day = select_current_date;
		this.month = month;
		this.year = year;
		 notifyDataSetChanged();
		 notifyDataSetInvalidated();
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

}
