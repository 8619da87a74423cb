/*
 * Groups date ranges by calendar day into TagList entries. Each group's title is the start day of
 * the month, its subtitle is the month name, and it lists each slot's "start - end" time string.
 * Groups keep the order in which their day first appears, and addSlots can be called again to
 * merge more slots into the existing groups.
 */
package ro.dornevik.main.helpers.parsers;

import java.util.ArrayList;

import ro.dornevik.main.data.DateRange;
import ro.dornevik.main.data.TagList;
import ro.dornevik.main.helpers.dates.DateHelper;

public class ScheduleGrouper {
    private ArrayList<TagList> groups;

    public ScheduleGrouper(ArrayList<DateRange> slots) {
        groups = new ArrayList<>();
        addSlots(slots);
    }

    public void addSlots(ArrayList<DateRange> slots){
        if (slots != null && slots.size() > 0) {
            for (int s = 0; s < slots.size(); s++) {
                DateHelper start = new DateHelper(slots.get(s).getStartAt());
                DateHelper end = new DateHelper(slots.get(s).getEndAt());

                String title = start.getDayOfMonth();
                String sub = start.getMonthName();
                // Only the start date picks the group, so a slot crossing midnight is filed under
                // its start day.
                String value = start.getTimeOfDay() + " - " + end.getTimeOfDay();

                // Matching ignores case on both title and subtitle, and the year is not compared,
                // so the same day and month in different years share one group.
                int index = -1;
                for (int g = 0; g < groups.size(); g++) {
                    TagList tagList = groups.get(g);
                    if (tagList.getTitle().compareToIgnoreCase(title) == 0 && tagList.getSubtitle().compareToIgnoreCase(sub) == 0) {
                        index = g;
                    }
                }

                // For example, slots 10:00-12:00 and 14:00-16:00 on the same day give one group
                // with two values, while a slot on another day starts a new group.
                if (index == -1) {
                    TagList tagList = new TagList();
                    tagList.setTitle(title);
                    tagList.setSubtitle(sub);
                    tagList.addItem(value);
                    groups.add(tagList);
                } else {
                    groups.get(index).addItem(value);
                }
            }
        }
    }

    public ArrayList<TagList> getGroups() {
        return groups;
    }
}
