/*
 * Wraps one Date, made from a Date, from the current moment or from text in yyyy-MM-dd'T'HH:mm:ss
 * form. It turns that Date into text: fixed-pattern pieces such as day, month, year and clock,
 * relative phrases such as today or three days ago taken from the app's string resources, and
 * checks against the current day. Most formatters use the zone captured at construction and return
 * an empty string when no date was parsed. Elapsed-time values come from a chain of truncating
 * divisions of the milliseconds between the stored date and now.
 */
package ro.dornevik.main.helpers.dates;

import android.content.Context;
import android.text.format.DateUtils;

import com.dornevik.android.tablesoccer.R;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.helpers.TextHelper;

@Deprecated
public class DateHelper implements Serializable {
	
	
	private static final long serialVersionUID = 5397081648458594323L;

	/**
	 * The only accepted pattern, which getIsoDateTime also writes with; it has no zone letter, and
	 * parse(String) may stop at the end of the pattern, so a trailing Z like the one appended for
	 * date-only input is not read.
	 */
	private static final String[] dateFormats = {
		"yyyy-MM-dd'T'HH:mm:ss",
	};
	
	private Date date;

	/**
	 * Returns null for null, empty or unmatched text, which leaves the instance without a date.
	 */
	private Date parseDate(String s) {
		if(s == null)
			return null;
		if(s.isEmpty())
			return null;
		
		// Date-only values are taken as the end of that day in the local time zone
		boolean isShortDate = s.length() == 10;
		
		if (isShortDate)
			s += "T23:59:59Z";
		for (String format : dateFormats){
		    try {			        
		    	SimpleDateFormat formatter = new SimpleDateFormat(format);
				// Full timestamps are read as GMT, while padded date-only values use the device
				// zone, so 2024-03-05 becomes 23:59:59 local time on that day.
				formatter.setTimeZone(isShortDate ?
						TimeZone.getDefault():TimeZone.getTimeZone("gmt"));
				Date d = formatter.parse(s);
				return d; 
		    } catch (ParseException pe) { 
		    	// try the next format
		    }
		 }
		return null;		
	}
	
	/**
	 * Captured from the default Calendar at construction and applied by most formatters below; the
	 * two weekday formatters rely on the formatter's own default zone instead.
	 */
	private TimeZone timeZone;
	
	public static long nowSeconds(){
		// Whole seconds since the epoch, truncated.
		return (new Date()).getTime() / 1000l;
	}
	
	/**
	 * A null argument stands for the current moment, so this constructor never leaves date null.
	 */
	public DateHelper(java.util.Date date){
		timeZone = Calendar.getInstance().getTimeZone();
		this.date = (date == null) ? Calendar.getInstance().getTime() : date;
	}
	
	public DateHelper(String date){
		timeZone = Calendar.getInstance().getTimeZone();
		// Unparsable text leaves date null; the string getters then return empty strings, while
		// the elapsed-time methods, which read the date through getCalendar, need a date.
		this.date = parseDate(date);
	}

	public DateHelper() {
		timeZone = Calendar.getInstance().getTimeZone();
		this.date = new Date(System.currentTimeMillis());
	}
	
	public Date getDate() {
		return date;
	}
	
	public boolean isSameDate(DateHelper other){
		if(other == null)
			return false;
		
		// Compares the year, zero-padded day and short month name strings, so two moments on the
		// same calendar day in the captured zone match whatever their clock times.
		return this.getYear().equals(other.getYear()) && this.getDayOfMonth().equals(other.getDayOfMonth()) && this.getShortMonthName().equals(other.getShortMonthName());
	}
	
	public String getWeekdayName() {
		if (date == null) {
			return "";
		}
		SimpleDateFormat formatter = new SimpleDateFormat("EEEE");
		return formatter.format(date);		
	}

	public String getShortWeekdayName() {
		if (date == null) {
			return "";
		}
		SimpleDateFormat formatter = new SimpleDateFormat("EEE");
		return formatter.format(date);		
	}

	public String getDateUs() {
		if (date == null) {
			return "";
		}
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy");
		formatter.setTimeZone(timeZone);
		return formatter.format(date);		
	}
	
	/**
	 * Shows hours:minutes:seconds from one hour upward and minutes:seconds below that, wrapping
	 * minutes and seconds to 0–59: 3,725,000 ms gives 01:02:05 and 65,000 ms gives 01:05. Hours
	 * are not wrapped, so 25 hours shows as 25:00:00.
	 */
	public static String formatDuration(long duration) {
        if (duration >= DateUtils.HOUR_IN_MILLIS)
            return String.format(Locale.ROOT, "%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(duration),
                    TimeUnit.MILLISECONDS.toMinutes(duration) %
                            TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(duration) %
                            TimeUnit.MINUTES.toSeconds(1));
        else
            return String.format(Locale.ROOT, "%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(duration) %
                            TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(duration) %
                            TimeUnit.MINUTES.toSeconds(1));
    }

	public String getFriendlyDate() {
		if (date == null) {
			return "";
		}
		
		Context application = EVAppController.getInstance().getApplicationContext();
		
		// Counts whole 24-hour periods, not calendar days, so 20 hours ago yesterday evening still
		// gives 0 and reads as today; a moment less than a day ahead also truncates to 0.
		long difference = getDaysSince();

		if (difference == 0){
			return  TextHelper.normalize(application.getResources().getString(R.string.today)) + ", " + this.getTimeOfDay();
		}else if (difference == 1){
			return TextHelper.normalize(application.getResources().getString(R.string.yesterday)) +", " + this.getTimeOfDay();
		}else if (difference < 7){			
			return  TextHelper.normalize(this.getWeekdayName()) + ", " + this.getTimeOfDay();	
		}
		return this.getDateTime();
	}
	
	
	public String getTimeAgo() {
		if (date == null) {
			return "";
		}
		
		Context application = EVAppController.getInstance().getApplicationContext();
		
		Calendar now = Calendar.getInstance();
		Calendar day = Calendar.getInstance();
		day.setTime(this.date);
		
		long minutes = this.getMinutesSince();
		long hours = this.getHoursSince();
		long days = this.getDaysSince();
		long weeks = days / 7;
		int difference = now.get(Calendar.YEAR) - day.get(Calendar.YEAR);
		
		// Month gap taken from the year and month fields only, ignoring the day: 20 Jan to 5 Feb
		// gives 1.
		int months = 12 * (difference) + (now.get(Calendar.MONTH)  - day.get(Calendar.MONTH));
		
		// Only a one-month gap is reset this way, and only when the current day has not reached
		// the stored day, so 20 Jan to 5 Feb drops to the weeks branch (2 weeks); gaps of two or
		// more months are never adjusted.
		if (months == 1 && now.get(Calendar.DAY_OF_MONTH) < day.get(Calendar.DAY_OF_MONTH))
			months = 0;
		
		// Units are tried from largest to smallest and the first positive count wins; plural cases
		// fill a localized format string with the count, so 26 months passes 2 to the years_ago
		// string.
		if (months >= 12) {
			difference = months / 12;
			if (difference == 1){
				return application.getResources().getString(R.string.one_year_ago);
			}else{
				Formatter fm = new Formatter();
				fm.format(application.getResources().getString(R.string.years_ago), difference);
				return fm.toString();
			}
		}

		if (months > 0){
			if (months == 1){
				return application.getResources().getString(R.string.one_month_ago);
			} else {
				Formatter fm = new Formatter();
				fm.format(application.getResources().getString(R.string.months_ago), months);
				return fm.toString();				
			}
		}
		
		if (weeks > 0){
			if (weeks == 1){
				return application.getResources().getString(R.string.one_week_ago);
			} else {
				Formatter fm = new Formatter();
				fm.format(application.getResources().getString(R.string.weeks_ago), weeks);
				return fm.toString();
			}
		}

		if (days > 0){
			if (days == 1){
				return application.getResources().getString(R.string.one_day_ago);
			}  else {
				Formatter fm = new Formatter();
				fm.format(application.getResources().getString(R.string.days_ago), days);
				return fm.toString();
			}
		}

		if (hours > 0){
			if (hours == 1){
				return application.getResources().getString(R.string.an_hour_ago);
			} else {
				Formatter fm = new Formatter();
				fm.format(application.getResources().getString(R.string.hours_ago), hours);
				return fm.toString();
			}
		}

		if (minutes > 0){
			if (minutes == 1){
				return application.getResources().getString(R.string.a_minute_ago);
			} else {
				Formatter fm = new Formatter();
				fm.format(application.getResources().getString(R.string.minutes_ago), minutes);
				return fm.toString();
			}
		}

		// Reached when less than a minute has elapsed, or when the date lies ahead so that every
		// count is zero or negative.
		return application.getResources().getString(R.string.just_now);
	}

	public String getDateTime() {
		if (date == null) {
			return "";
		}
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy  HH:mm");
		formatter.setTimeZone(timeZone);		
		return formatter.format(date);		
	}

	public String getDayOfMonth() {
		if (date == null) {
			return "";
		}
		SimpleDateFormat formatter = new SimpleDateFormat("dd");
		formatter.setTimeZone(timeZone);	
		return formatter.format(date);		
	}	
	
	public String getDayWithoutZero() {
		
		String day = getDayOfMonth();
		
		// Strips one leading zero, so 05 becomes 5; the length check lets the empty string for a
		// missing date pass through unchanged.
		if(day.length()>1 && day.charAt(0) == '0'){
			return day.substring(1);
		}
		return day;
	}
	
	public String getTimeOfDay() {
		if (date == null) {
			return "";
		}
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		formatter.setTimeZone(timeZone);
		return formatter.format(date);		
	}

	public String getShortMonthName() {
		if (date == null) {
			return "";
		}
		SimpleDateFormat formatter = new SimpleDateFormat("MMM");
		formatter.setTimeZone(timeZone);
		// Any dots are removed, so a month abbreviation written with a period comes back without
		// it.
		String monthName = formatter.format(date).replace(".", "");
		return monthName;		
	}
	
	public String getMonthNumber() {
		if (date == null) {
			return "";
		}
		SimpleDateFormat formatter = new SimpleDateFormat("MM");
		formatter.setTimeZone(timeZone);
		String monthNumber = formatter.format(date).replace('.', Character.MIN_VALUE);
		return monthNumber;		
	}
	
	public String getMonthName() {
		if (date == null) {
			return "";
		}
		SimpleDateFormat formatter = new SimpleDateFormat("MMMM");
		formatter.setTimeZone(timeZone);
		return formatter.format(date);		
	}

	public String getYear() {
		if (date == null) {
			return "";
		}
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
		formatter.setTimeZone(timeZone);		
		return formatter.format(date);		
	}
	
	public String getIsoDateTime() {
		if (date == null) {
			return "";
		}
		
		// Writes local wall-clock time in the captured zone with no zone marker, whereas parseDate
		// reads full values of this pattern as GMT.
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormats[0]);
		formatter.setTimeZone(timeZone);

		return formatter.format(date);
	}
	
	/**
	 * Each unit divides the one below it, truncating toward zero: 90,061,000 ms gives 90,061 s,
	 * 1,501 min, 25 h and 1 day.
	 */
	public long getDaysSince() {
		return this.getHoursSince() / 24;
	}
	
	public long getHoursSince() {
		return this.getMinutesSince() / 60;
	}
	
	/**
	 * Positive for past dates and negative for future ones; needs a date, since getCalendar passes
	 * it straight to Calendar.setTime.
	 */
	public long getMillisSince() {
		Calendar now = Calendar.getInstance();
		Calendar day = this.getCalendar();
		long miliis = now.getTimeInMillis() - day.getTimeInMillis();
		return miliis;
	}
	
	public long getMinutesSince() {
		return this.getSecondsSince() / 60;
	}
	
	public long getSecondsSince() {
		return this.getMillisSince() / 1000;
	}
	
	public boolean isSameYear(){
		Calendar now = Calendar.getInstance();
		Calendar day = this.getCalendar();
		return now.get(Calendar.YEAR) == day.get(Calendar.YEAR);
	}
	/**
	 * Now plus six days minus the date falls in 0 to 6 days exactly when the date is from the
	 * current moment up to six days ahead; a date one hour ago gives six days plus an hour and
	 * fails.
	 */
	public boolean isWithinWeek() {
		Calendar now = Calendar.getInstance();
		now.add(Calendar.DAY_OF_YEAR, 6);
		Calendar day = this.getCalendar();
		long diff = now.getTimeInMillis() - day.getTimeInMillis();
		return diff >= 0 && diff <= TimeUnit.DAYS.toMillis(6);
	}
	
	public boolean isToday(){
		
		if(date == null){
			return false;
		}

		DateHelper today = new DateHelper();
		// Compares MM-dd-yyyy strings in each instance's captured zone, so only the calendar day
		// counts.
		return this.getDateUs().equals(today.getDateUs());
	}

	public boolean isTomorrow(){
		
		if(date == null){
			return false;
		}

		DateHelper today = new DateHelper();
		GregorianCalendar calendarToday = new GregorianCalendar(TimeZone.getDefault());
		calendarToday.setTime(today.getDate());
		GregorianCalendar calendarToDayDate = new GregorianCalendar(TimeZone.getDefault());
		calendarToDayDate.setTime(this.getDate());
		// Adding to the calendar instead of the day number rolls over year ends, so 31 Dec gives 1
		// Jan of the next year and the year check still matches.
		calendarToday.add(Calendar.DAY_OF_YEAR, 1);
		int todayPlus1  = calendarToday.get(Calendar.DAY_OF_YEAR);
		int constraintDate = calendarToDayDate.get(Calendar.DAY_OF_YEAR);

		return todayPlus1 == constraintDate && calendarToday.get(Calendar.YEAR) == calendarToDayDate.get(Calendar.YEAR);
	}

	public Calendar getCalendar() {
		// A new Calendar in the default zone on every call, so callers can change it without
		// affecting this instance.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}
}
