/*
 * Sorts DateRange values by start moment, earliest first, by wrapping each start in a DateHelper
 * and comparing the resulting Date objects.
 */
package ro.dornevik.main.helpers.dates;

import java.io.Serializable;
import java.util.Comparator;

import ro.dornevik.main.data.DateRange;

public class EventDateComparator implements Comparator<DateRange>, Serializable{

	private static final long serialVersionUID = -3499116029017816357L;
	
	
	@Override
	public int compare(DateRange first, DateRange second) {
		DateHelper dh1 = new DateHelper(first.getStartAt());
		DateHelper dh2 = new DateHelper(second.getStartAt());
		return dh1.getDate().compareTo(dh2.getDate());
	}

}
