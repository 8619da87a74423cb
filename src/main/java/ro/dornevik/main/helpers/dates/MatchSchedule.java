/*
 * Describes a span between two DateHelper moments for display. It builds a day-and-month summary
 * and a title ending in the start clock; the title says today or tomorrow when both ends share
 * that calendar day. It also compares the two ends' year, month and day, and measures the distance
 * between them in whole days and in elapsed units. All calendar comparisons go through the
 * DateHelper string getters, so they follow each helper's captured zone.
 */
package ro.dornevik.main.helpers.dates;

import android.content.Context;
import android.content.res.Resources;

import com.dornevik.android.tablesoccer.R;

import java.util.Calendar;
import java.util.Locale;

import ro.dornevik.main.data.DateRange;

public class MatchSchedule{
	
	private DateHelper start,end;
	
	public MatchSchedule(String startAtDate,String endAtDate){
		this.start = new DateHelper(startAtDate);
		this.end = new DateHelper(endAtDate);
	}

	public MatchSchedule(DateRange range){
		this.start = new DateHelper(range.getStartAt());
		this.end = new DateHelper(range.getEndAt());
	}
	
	public MatchSchedule(DateHelper start,DateHelper end){
		this.start = start;
        this.end = end;
	}
	
	/**
	 * Leaves out repeated parts: 05 Mar 18:00 to 07 Mar gives "05 - 07 Mar, 18:00", a single day
	 * gives "05 Mar, 18:00", and different months spell out both dates; years never appear, unlike
	 * in getSummary.
	 */
	private String buildTitle(){
		String title;
		if(start.getShortMonthName().equals(end.getShortMonthName()) && start.getYear().equals(end.getYear())){
			if((start.getDayOfMonth().compareToIgnoreCase(end.getDayOfMonth()) == 0)){
				title = start.getDayOfMonth() + " " + start.getShortMonthName();	
			}else{
				title = start.getDayOfMonth() + " - " + end.getDayOfMonth() + " " + start.getShortMonthName();
			}
		}else{
			title = start.getDayOfMonth() + " " + start.getShortMonthName() + " - " + end.getDayOfMonth() + " " + end.getShortMonthName();
		}
		return title + ", " + getStartClock();
	}
	
	private boolean isSameDay(){
		return start.getDateUs().compareToIgnoreCase(end.getDateUs()) == 0;
	}

	/**
	 * Like the title but without the clock, and when the years differ both dates carry their year:
	 * 30 Dec 2023 to 02 Jan 2024 gives "30 Dec 2023 - 02 Jan 2024".
	 */
	public String getSummary(){
		if(isSameYear()){
			if(isSameMonth()){
					if(start.getDayOfMonth().compareToIgnoreCase(end.getDayOfMonth()) == 0){
						return start.getDayOfMonth() + " " + start.getShortMonthName();
					}else{
						return start.getDayOfMonth() + " - " + end.getDayOfMonth() + " " + start.getShortMonthName();
					}
			}else{
				return start.getDayOfMonth() + " " + start.getShortMonthName() + " - " + end.getDayOfMonth() + " " + end.getShortMonthName();
			}
		}else{
			return start.getDayOfMonth() + " " + start.getShortMonthName() + " " + start.getYear() + " - " + end.getDayOfMonth() + " " + end.getShortMonthName() + " " + end.getYear();
		}
	}
	
	public String getStartClock(){
		return start.getTimeOfDay();
	}
	
	/**
	 * Counts calendar-day boundaries, not 24-hour periods: the day-of-year gap is corrected by
	 * whole year lengths, so 30 Dec 2023 to 02 Jan 2024 gives 2 - 364 + 365 = 3. The second loop
	 * handles an end before the start and gives a negative count.
	 */
	public int getDayDifference(){
		Calendar calendar1 = Calendar.getInstance();
		calendar1.setTime(start.getDate());
		Calendar calendar2 = Calendar.getInstance();
		calendar2.setTime(end.getDate());
		int days = calendar2.get(Calendar.DAY_OF_YEAR) - calendar1.get(Calendar.DAY_OF_YEAR);
		while(calendar1.get(Calendar.YEAR) < calendar2.get(Calendar.YEAR)){
			days += calendar1.getActualMaximum(Calendar.DAY_OF_YEAR);
			calendar1.add(Calendar.YEAR, 1);
		}
		while(calendar1.get(Calendar.YEAR) > calendar2.get(Calendar.YEAR)){
			calendar1.add(Calendar.YEAR, -1);
			days -= calendar1.getActualMaximum(Calendar.DAY_OF_YEAR);
		}
		return days;
	}
	
	public long getHoursBetween(){
		return getMinutesBetween() / 60;
	}

	/**
	 * End minus start, negative when the end comes first; both ends need a date for
	 * Calendar.setTime, and the derived units below truncate toward zero.
	 */
	public long getMillisBetween() {
		Calendar calendar1 = Calendar.getInstance();
		calendar1.setTime(start.getDate());

		Calendar calendar2 = Calendar.getInstance();
		calendar2.setTime(end.getDate());
		return calendar2.getTimeInMillis() - calendar1.getTimeInMillis();		
	}
	
	public long getMinutesBetween(){
		return getSecondsBetween() / 60;
	}

	public long getSecondsBetween() {
		return getMillisBetween() / 1000;
	}

	public DateHelper getEnd() {
		return end;
	}

	public DateHelper getStart() {
		return start;
	}

	/**
	 * Checks only that year, month and day match; the clock times of the two ends are not
	 * compared.
	 */
	public boolean isSameStartTime(){
		return isSameMonth() && start.getDayOfMonth().compareToIgnoreCase(end.getDayOfMonth()) == 0;
	}

	public boolean isSameMonth(){
        return isSameYear() && start.getShortMonthName().compareToIgnoreCase(end.getShortMonthName()) == 0;
    }

	public boolean isSameYear(){
		return start.getYear().compareToIgnoreCase(end.getYear()) == 0;
	}
	
	private String getDayLabel(Context context){
		Resources resources = context.getResources();
		Calendar calendarToday = Calendar.getInstance();
		Calendar calendarSelectedDate = Calendar.getInstance();
		calendarSelectedDate.setTime(start.getDate());
		
		// Both the day of year and the year must match, so the same day number in another year is
		// not today; moving the calendar forward one day covers tomorrow across a year end.
		if(calendarToday.get(Calendar.DAY_OF_YEAR) == calendarSelectedDate.get(Calendar.DAY_OF_YEAR) 
				&& calendarToday.get(Calendar.YEAR) == calendarSelectedDate.get(Calendar.YEAR)){
			return resources.getString(R.string.today);
		}else{
			calendarToday.add(Calendar.DAY_OF_YEAR, 1);
			if(calendarToday.get(Calendar.DAY_OF_YEAR) == calendarSelectedDate.get(Calendar.DAY_OF_YEAR)
					&& calendarToday.get(Calendar.YEAR) == calendarSelectedDate.get(Calendar.YEAR)){
				return resources.getString(R.string.tomorrow);
			} 
		}
		// Null means neither today nor tomorrow, which makes getTitle fall back to buildTitle.
		return null;
	}
	
	public String getTitle(Context context){
		if(isSameDay()){
			String dayLabel = getDayLabel(context);
			if(dayLabel != null){
				// Upper-cases the first character of the resource label with the root locale
				// before adding the start clock; substring(0,1) needs the label to be non-empty.
				return dayLabel.substring(0,1).toUpperCase(Locale.ROOT) + dayLabel.substring(1) + ", " + getStartClock();
			}
		}

		return buildTitle();
	}
}
